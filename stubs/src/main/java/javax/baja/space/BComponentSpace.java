/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.space;

import com.tridium.sys.schema.ComponentSlotMap;

import java.util.HashMap;

import javax.baja.naming.BOrd;
import javax.baja.sync.SyncBuffer;
import javax.baja.sync.Transaction;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.LexiconText;

/**
 * BComponentSpace is a space of mounted components, found by handle.
 */
public class BComponentSpace
  extends BSpace
{
  public BComponentSpace(String name, LexiconText lexText, BOrd ordInHost) { super(name, lexText, ordInHost); }

  public BComponent getRootComponent() { return root; }

  /** Set and mount the root component. */
  public void setRootComponent(BComponent root)
  {
    this.root = root;
    ((ComponentSlotMap)root.fw(1)).mount(this, null, null);
  }

  public int getComponentCount() { synchronized (handles) { return handles.size(); } }

  public BComponent[] getAllComponents()
  {
    synchronized (handles) { return (BComponent[])handles.values().toArray(new BComponent[handles.size()]); }
  }

  public BComponent findByHandle(Object handle, boolean createIfMissing)
  {
    synchronized (handles) { return (BComponent)handles.get(handle); }
  }

  public boolean isMixinSpace() { return true; }

  /** How the space loads its components' slots; not lazily by default. */
  public LoadCallbacks getLoadCallbacks() { return LOAD_NONE; }

  public Transaction newTransaction(Context cx) { return new Transaction(this, cx) {}; }

  public SyncBuffer makeSyncBuffer(boolean upload) { return new SyncBuffer(this, upload); }

  /** The next free handle. */
  public synchronized Object nextHandle() { return Integer.toHexString(++lastHandle); }

  /** Called with the slot map of each component mounted. */
  protected synchronized void mount(Object data)
  {
    BComponent c = ((ComponentSlotMap)data).getInstance();
    synchronized (handles) { handles.put(c.getHandle(), c); }
  }

  /** Called with the slot map of each component unmounted. */
  protected synchronized void unmount(Object data)
  {
    BComponent c = ((ComponentSlotMap)data).getInstance();
    synchronized (handles) { handles.remove(c.getHandle()); }
  }

  public Object fw(int id, Object a, Object b, Object c, Object d)
  {
    if (id == 2) { mount(a); return null; }
    if (id == 3) { unmount(a); return null; }
    return super.fw(id, a, b, c, d);
  }

  public Type getType() { return TYPE; }

  private BComponent root;
  private int lastHandle;
  private final HashMap handles = new HashMap();
  private static final LoadCallbacks LOAD_NONE = new LoadCallbacks();

  public static final Type TYPE = Sys.loadType(BComponentSpace.class);
}
