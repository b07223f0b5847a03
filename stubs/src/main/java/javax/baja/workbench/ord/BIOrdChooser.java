/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.workbench.ord;

import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.ui.BWidget;

/**
 * BIOrdChooser lets the user choose an ord.
 */
public interface BIOrdChooser
{
  /** Choose an ord from the base, starting at the ord; null when cancelled. */
  public BOrd openChooser(BWidget parent, BObject base, BOrd ord, Context cx);
}
