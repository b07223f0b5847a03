/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.space;

import javax.baja.sys.BComponent;

/**
 * LoadCallbacks loads the slots of a space's components on demand.  A
 * lazy space fills each component once, on its first loadSlots().
 */
public class LoadCallbacks
{
  public boolean isLazyLoad() { return false; }

  /** Add the slots of the component; nothing to load by default. */
  public void loadSlots(BComponent c)
  {
  }
}
