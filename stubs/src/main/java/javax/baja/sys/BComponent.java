/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

import com.tridium.sys.schema.ComponentSlotMap;
import com.tridium.sys.schema.PropertyImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.baja.category.BCategoryMask;
import javax.baja.naming.BOrd;
import javax.baja.nav.BINavNode;
import javax.baja.nav.BNavRoot;
import javax.baja.nav.NavEvent;
import javax.baja.security.BIProtected;
import javax.baja.security.BPermissions;
import javax.baja.space.BComponentSpace;
import javax.baja.user.BUser;
import javax.baja.util.IFuture;

/**
 * BComponent is a complex with dynamic slots, a place in a space,
 * a running state, actions, permissions and categories.
 */
public class BComponent
  extends BComplex
  implements BIProtected, BINavNode
{
  public boolean isComponent() { return true; }

////////////////////////////////////////////////////////////////
// Dynamic slots
////////////////////////////////////////////////////////////////

  public Property add(String name, BValue value) { return add(name, value, 0, BFacets.NULL, null); }

  public Property add(String name, BValue value, Context cx) { return add(name, value, 0, BFacets.NULL, cx); }

  public Property add(String name, BValue value, int flags) { return add(name, value, flags, BFacets.NULL, null); }

  /**
   * Add a dynamic property; a null name picks one from the value's type.
   */
  public Property add(String name, BValue value, int flags, BFacets facets, Context cx)
  {
    if (name == null)
    {
      String base = value.getType().getTypeName();
      name = base;
      for (int i = 1; getSlot(name) != null; ++i) name = base + i;
    }
    // A duplicate name throws IllegalArgumentException in this stub, unlike Niagara, which throws
    // DuplicateSlotException.
    if (getSlot(name) != null) throw new IllegalArgumentException("Duplicate name: " + name);
    Property p = addEntry(new PropertyImpl(name, value, flags, facets), value, flags, facets);
    if (value instanceof BComponent)
    {
      BComponent c = (BComponent)value;
      if (space != null) c.slotMap.mount(space, null, null);
      if (running) c.startTree();
    }
    added(p, cx);
    return p;
  }

  public void remove(Property p) { remove(p.getName()); }

  public void remove(Property p, Context cx) { remove(p.getName()); }

  /** Move a dynamic property after the others. */
  public void reorderToBottom(Property p) { reorderToBottom(p, null); }

  public void reorderToBottom(Property p, Context cx) { moveToBottom(p); }

  /** Remove the child value. */
  public void remove(BComplex child) { remove(child.getPropertyInParent()); }

  /**
   * Removing here only stops and unmounts a child component and drops the slot, with no removed
   * callback and no context, unlike Niagara, which reports each removal to the component.
   */
  public void remove(String name)
  {
    BValue v = get(name);
    if (v instanceof BComponent)
    {
      BComponent c = (BComponent)v;
      if (c.running) c.stopTree();
      if (c.space != null) c.slotMap.unmount();
    }
    removeEntry(name);
  }

  public void removeAll()
  {
    Property[] p = getDynamicPropertiesArray();
    for (int i = 0; i < p.length; ++i) remove(p[i]);
  }

  public void added(Property p, Context cx) { }

  /** Have a lazy space load this component's slots, once; returns this. */
  public BComponent loadSlots()
  {
    if (space != null && !slotsLoaded && space.getLoadCallbacks().isLazyLoad())
    {
      slotsLoaded = true;
      space.getLoadCallbacks().loadSlots(this);
    }
    return this;
  }

  /** Lease the component: its slots are loaded. */
  public void lease() { loadSlots(); }

  /** Lease this component and, while depth is above 1, its children to depth - 1. */
  public void lease(int depth)
  {
    // Leasing here only loads the slots, unlike Niagara, where a lease also keeps the component
    // subscribed for a time.
    lease();
    BComponent[] kids = getChildComponents();
    for (int i = 0; depth > 1 && i < kids.length; ++i) kids[i].lease(depth - 1);
  }

  public BComponent[] getChildComponents() { return (BComponent[])getChildren(BComponent.class); }

  public Object[] getChildren(Class cls)
  {
    ArrayList l = new ArrayList();
    SlotCursor c = getProperties();
    while (c.next(cls)) l.add(c.get());
    return l.toArray((Object[])java.lang.reflect.Array.newInstance(cls, l.size()));
  }

////////////////////////////////////////////////////////////////
// Space
////////////////////////////////////////////////////////////////

  public BComponentSpace getComponentSpace() { return space; }

  public javax.baja.space.BSpace getSpace() { return space; }

  public boolean isMounted() { return space != null; }

  public Object getHandle() { return handle; }

  public String getSlotPath()
  {
    if (getParent() == null) return "/";
    String p = ((BComponent)getParent()).getSlotPath();
    return (p.endsWith("/") ? p : p + "/") + getName();
  }

  public BOrd getOrdInSession() { return BOrd.make("slot:" + getSlotPath()); }

  public BOrd getNavOrd()
  {
    if (space == null) return null;
    return BOrd.make(space.getNavOrd(), getOrdInSession());
  }

  public BOrd getAbsoluteOrd()
  {
    if (space == null) return getOrdInSession();
    return BOrd.make(space.getAbsoluteOrd(), getOrdInSession());
  }

  /** The child components. */
  public BINavNode[] getNavChildren() { return getChildComponents(); }

  public String getNavDisplayName(Context cx) { return getName(); }

  public Object fw(int id, Object a, Object b, Object c, Object d)
  {
    if (id == 1) return slotMap;
    return super.fw(id, a, b, c, d);
  }

////////////////////////////////////////////////////////////////
// Lifecycle
////////////////////////////////////////////////////////////////

  public boolean isRunning() { return running; }

  public void started() throws Exception { }

  public void stopped() throws Exception { }

  /** Called on each component once the station has started. */
  public void stationStarted() throws Exception { }

  public void atSteadyState() throws Exception { }

  /** Start this component and its descendants. */
  public final void startTree()
  {
    running = true;
    try { started(); }
    catch (Exception e) { e.printStackTrace(); }
    BComponent[] kids = getChildComponents();
    for (int i = 0; i < kids.length; ++i) kids[i].startTree();
  }

  /** Stop this component and its descendants. */
  public final void stopTree()
  {
    BComponent[] kids = getChildComponents();
    for (int i = 0; i < kids.length; ++i) kids[i].stopTree();
    running = false;
    try { stopped(); }
    catch (Exception e) { e.printStackTrace(); }
  }

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  /**
   * Invoke an action: asynchronous actions are posted, the others
   * run at once.
   */
  public BValue invoke(Action a, BValue arg, Context cx)
  {
    if ((getFlags(a) & Flags.ASYNC) != 0)
    {
      post(a, arg, cx);
      return null;
    }
    return doInvoke(a, arg, cx);
  }

  public IFuture post(Action a, BValue arg, Context cx)
  {
    // Posting runs the action at once on the calling thread and returns null, unlike Niagara,
    // which queues it to run later.
    doInvoke(a, arg, cx);
    return null;
  }

  /** Dispatch to doName(...) by reflection. */
  public BValue doInvoke(Action a, BValue arg, Context cx)
  {
    String name = "do" + Character.toUpperCase(a.getName().charAt(0)) + a.getName().substring(1);
    Method[] m = getClass().getMethods();
    for (int i = 0; i < m.length; ++i)
    {
      if (!m[i].getName().equals(name)) continue;
      Class[] p = m[i].getParameterTypes();
      Object[] args;
      if (p.length == 0) args = new Object[0];
      else if (p.length == 1 && p[0] == Context.class) args = new Object[] { cx };
      else if (p.length == 1) args = new Object[] { arg };
      else args = new Object[] { arg, cx };
      try { return (BValue)m[i].invoke(this, args); }
      catch (java.lang.reflect.InvocationTargetException e)
      {
        Throwable t = e.getTargetException();
        if (t instanceof RuntimeException) throw (RuntimeException)t;
        throw new BajaRuntimeException(t);
      }
      catch (Exception e) { throw new BajaRuntimeException(e); }
    }
    throw new IllegalStateException("No method " + name + " on " + getType());
  }

////////////////////////////////////////////////////////////////
// Security
////////////////////////////////////////////////////////////////

  public BPermissions getPermissions(Context cx)
  {
    BUser user = cx == null ? null : cx.getUser();
    if (user == null) return BPermissions.all;
    return user.getPermissionsFor(this);
  }

  public boolean canRead(javax.baja.naming.OrdTarget t) { return t.getPermissionsForTarget().hasOperatorRead(); }

  public boolean canWrite(javax.baja.naming.OrdTarget t) { return t.getPermissionsForTarget().hasOperatorWrite(); }

  public boolean canInvoke(javax.baja.naming.OrdTarget t) { return t.getPermissionsForTarget().hasOperatorInvoke(); }

  public BCategoryMask getCategoryMask() { return categoryMask; }

  /** Set the mask; a mounted component tells the nav listeners (event 6, the mask as child name). */
  public void setCategoryMask(BCategoryMask mask, Context cx)
  {
    categoryMask = mask;
    if (space != null) BNavRoot.INSTANCE.fireNavEvent(new NavEvent(6, this, mask.encodeToString()));
  }

  /** The mask in force: the own one, else the parent's. */
  public BCategoryMask getAppliedCategoryMask()
  {
    if (!categoryMask.isNull()) return categoryMask;
    if (getParent() instanceof BComponent) return ((BComponent)getParent()).getAppliedCategoryMask();
    return BCategoryMask.NULL;
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  /** Mount state, kept by the component's slot map. */
  public final void mounted(BComponentSpace space, Object handle)
  {
    this.space = space;
    this.handle = handle;
  }

  public Type getType() { return TYPE; }

  private final ComponentSlotMap slotMap = new ComponentSlotMap(this);
  private BComponentSpace space;
  private Object handle;
  private boolean running;
  private boolean slotsLoaded;
  private BCategoryMask categoryMask = BCategoryMask.NULL;

  public static final Type TYPE = Sys.loadType(BComponent.class);
}
