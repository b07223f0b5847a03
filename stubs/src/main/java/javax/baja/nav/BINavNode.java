/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.nav;

import javax.baja.naming.BOrd;
import javax.baja.sys.BInterface;

/**
 * BINavNode is a node of the navigation tree.
 */
public interface BINavNode
  extends BInterface
{
  /** The ord that navigates to the node. */
  public BOrd getNavOrd();
}
