package com.tridium.orion.priv.ui;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 * BEqualPane lays out all children at equal width and at the
 * full height of the pane.
 */

public class BEqualPane
  extends javax.baja.ui.BWidget
{
  ////////////////////////////////////////////////////////////////
  // Property
  ////////////////////////////////////////////////////////////////
  
  public static final Property gap = newProperty(0, 5.0, null);
  
  public double getGap() { return getDouble(gap); }
  public void setGap(double v) { setDouble(gap, v, null); }

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////
  
  public static final Type TYPE = Sys.loadType(BEqualPane.class);
  public Type getType() { return TYPE; }

  ////////////////////////////////////////////////////////////////
  // Layout
  ////////////////////////////////////////////////////////////////
  
  public void computePreferredSize()
  {
    // lets make a column correspond to 10 pixels
    BWidget[] children = getChildWidgets();
    // Each child counts as 10 pixels wide, plus the gaps between children. For example, 3 children
    // with gap 5 give 3*10 + 2*5 = 40 by 10.
    setPreferredSize((10*children.length + getGap()*(children.length-1)), 10);
  }

  /**
   * Lays out the children side by side at equal width.
   */
  public void doLayout(BWidget[] children)
  {
    double aw = getWidth();
    double ah = getHeight();

    // Each child gets an equal share of the width left after the gaps. For example, 200 wide, 3
    // children and gap 5 give (200 - 10) / 3 = 63.33.
    double w = (aw - (getGap()*(children.length-1))) / (children.length);

    double cumX = 0;
    for (int i=0; i<children.length; i++)
    {
      BWidget c = children[i];
      c.setBounds(cumX, 0, w, ah);
      cumX += w + getGap();
    }
  }
}
