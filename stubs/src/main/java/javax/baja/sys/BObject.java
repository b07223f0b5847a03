/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

import javax.baja.agent.AgentList;

/**
 * BObject is the root of every baja value.
 */
public abstract class BObject
{
  public abstract Type getType();

  public boolean isComponent() { return false; }

  public BComponent asComponent() { return (BComponent)this; }

  public BSimple asSimple() { return (BSimple)this; }

  public BIcon getIcon() { return BIcon.std("object.png"); }

  /** The agents registered on this object's type and its super types. */
  public AgentList getAgents(Context cx)
  {
    return Sys.getRegistry().getAgents(getType().getTypeInfo());
  }

  public AgentList getAgents() { return getAgents(null); }

  public String toString(Context cx) { return getType().getTypeSpec().toString(); }

  public String toString() { return toString(null); }

  public boolean equivalent(Object obj) { return equals(obj); }

  /** The value as a cell of a data table: the value itself. */
  public BObject toDataValue() { return this; }

  /** Framework access. */
  public Object fw(int id, Object a, Object b, Object c, Object d) { return null; }

  public Object fw(int id) { return fw(id, null, null, null, null); }

  public static final Type TYPE = Sys.loadType(BObject.class);
}
