/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;

/**
 * BGridPane lays its children out in rows of a number of columns.
 */
public class BGridPane
  extends BWidget
{
  public BGridPane(int columns) { this.columns = columns; }

  public void setColumnGap(double v) { columnGap = v; }

  public void setHalign(BHalign v) { halign = v; }

  public void setColumnAlign(BHalign v) { columnAlign = v; }

  public void setUniformColumnWidth(boolean v) { uniformColumnWidth = v; }

  public void setStretchColumn(int v) { stretchColumn = v; }

  private final int columns;
  private double columnGap;
  private BHalign halign, columnAlign;
  private boolean uniformColumnWidth;
  private int stretchColumn = -1;

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BGridPane.class);
}
