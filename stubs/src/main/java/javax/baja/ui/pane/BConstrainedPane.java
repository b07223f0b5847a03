/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 * BConstrainedPane holds its content within a minimum size.
 */
public class BConstrainedPane
  extends BWidget
{
  public BConstrainedPane(BWidget content) { add("content", content); }

  public void setMinWidth(double v) { minWidth = v; }

  public void setMinHeight(double v) { minHeight = v; }

  private double minWidth, minHeight;

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BConstrainedPane.class);
}
