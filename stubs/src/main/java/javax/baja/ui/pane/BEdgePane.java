/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 * BEdgePane holds a top, a center and a bottom widget.
 */
public class BEdgePane
  extends BWidget
{
  public void setTop(BWidget w) { setChild("top", w); }

  public void setCenter(BWidget w) { setChild("center", w); }

  public void setBottom(BWidget w) { setChild("bottom", w); }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BEdgePane.class);
}
