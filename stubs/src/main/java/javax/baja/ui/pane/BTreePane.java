/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 * BTreePane scrolls a tree.
 */
public class BTreePane
  extends BWidget
{
  public BTreePane(BWidget tree) { add("tree", tree); }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BTreePane.class);
}
