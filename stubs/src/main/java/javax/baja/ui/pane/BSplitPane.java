/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BOrientation;

/**
 * BSplitPane splits two widgets at a percent.
 */
public class BSplitPane
  extends BWidget
{
  public BSplitPane(BOrientation orientation, double percent)
  {
    this.orientation = orientation;
    this.percent = percent;
  }

  public void setWidget1(BWidget w) { setChild("widget1", w); }

  public void setWidget2(BWidget w) { setChild("widget2", w); }

  private final BOrientation orientation;
  private final double percent;

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BSplitPane.class);
}
