/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.nav;

import java.util.ArrayList;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BNavRoot is the root of the navigation tree; it keeps the NavListeners.
 */
public class BNavRoot
  extends BObject
{
  public static final BNavRoot INSTANCE = new BNavRoot();

  public synchronized void addNavListener(NavListener l) { listeners.add(l); }

  public synchronized void removeNavListener(NavListener l) { listeners.remove(l); }

  /** Tell each listener of the event. */
  public void fireNavEvent(NavEvent e)
  {
    Object[] l;
    synchronized (this) { l = listeners.toArray(); }
    for (int i = 0; i < l.length; ++i) ((NavListener)l[i]).navEvent(e);
  }

  public Type getType() { return TYPE; }

  private final ArrayList listeners = new ArrayList();

  public static final Type TYPE = Sys.loadType(BNavRoot.class);
}
