/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui;

import javax.baja.gx.Graphics;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BLink;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.util.Array;

/**
 * BWidget is a component of the widget tree: its child widgets are its
 * children.  It keeps its state and links and draws nothing.
 */
public class BWidget
  extends BComponent
{
  public static final Property enabled = newProperty(0, true, null);

  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

  /** The Workbench shell made last, or null when no UI runs. */
  public static BWidget getApplication() { return application; }

////////////////////////////////////////////////////////////////
// Tree
////////////////////////////////////////////////////////////////

  public BWidget getParentWidget() { return getParent() instanceof BWidget ? (BWidget)getParent() : null; }

  public BWidget[] getChildWidgets() { return (BWidget[])getChildren(BWidget.class); }

  /** The root of this widget's tree: the shell when the widget is in one. */
  public BWidget getShell()
  {
    BWidget w = this;
    while (w.getParentWidget() != null) w = w.getParentWidget();
    return w;
  }

  /** Put the widget in the named child slot, adding the slot when missing. */
  protected final void setChild(String name, BWidget w)
  {
    if (get(name) == null) add(name, w);
    else set(name, w);
  }

////////////////////////////////////////////////////////////////
// Links and events
////////////////////////////////////////////////////////////////

  /** Link a topic or action of the source to an action of this widget. */
  public BLink linkTo(BWidget source, Slot sourceSlot, Slot targetSlot)
  {
    BLink link = new BLink(this, sourceSlot, targetSlot);
    if (source.links == null) source.links = new Array(BLink.class);
    source.links.add(link);
    return link;
  }

  /** Fire a topic to the actions linked to it. */
  public void fire(Topic topic, BValue event, Context cx) { propagate(topic, event, cx); }

  /** Invoke the action, then the actions linked to it. */
  public BValue invoke(Action a, BValue arg, Context cx)
  {
    BValue r = super.invoke(a, arg, cx);
    propagate(a, arg, cx);
    return r;
  }

  private void propagate(Slot slot, BValue arg, Context cx)
  {
    for (int i = 0; links != null && i < links.size(); ++i)
    {
      BLink link = (BLink)links.get(i);
      if (link.getSourceSlot() == slot) link.activate(arg, cx);
    }
  }

////////////////////////////////////////////////////////////////
// Layout and paint (nothing is drawn)
////////////////////////////////////////////////////////////////

  public void computePreferredSize() { }

  public void setPreferredSize(double w, double h)
  {
    prefWidth = w;
    prefHeight = h;
  }

  public double getPreferredWidth() { return prefWidth; }

  public double getPreferredHeight() { return prefHeight; }

  public void setBounds(double x, double y, double w, double h)
  {
    width = w;
    height = h;
  }

  public double getWidth() { return width; }

  public double getHeight() { return height; }

  public void doLayout(BWidget[] kids) { }

  public void relayout() { }

  public void repaint() { }

  public void paint(Graphics g) { }

  public void paintChildren(Graphics g) { }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }

  /** Set by the Workbench shell when it is made. */
  protected static BWidget application;

  private Array links;
  private double prefWidth, prefHeight, width, height;

  public static final Type TYPE = Sys.loadType(BWidget.class);
}
