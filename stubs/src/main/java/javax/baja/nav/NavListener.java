/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.nav;

/**
 * NavListener is told of changes in the navigation tree.
 */
public interface NavListener
{
  public void navEvent(NavEvent event);
}
