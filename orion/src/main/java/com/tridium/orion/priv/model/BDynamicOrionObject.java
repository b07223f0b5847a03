/*
 * Holds the values of an Orion object whose properties come from the OrionType given to its
 * constructor, not from compiled slots. Values sit in a map keyed by property name, and each entry
 * also has a modified flag. set marks an entry modified and init does not; get falls back to the
 * property's default when there is no entry. A separate set of names records which properties are
 * null, changed only through fw with ORION_SET_NULL_PROPERTY. Permissions come from the attached
 * database when one is set, and every lifecycle hook lets the operation go ahead.
 */
package com.tridium.orion.priv.model;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.BOrionObject;
import com.tridium.orion.BOrionScheme;
import com.tridium.orion.BOrionSpace;
import com.tridium.orion.Index;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionSession;
import com.tridium.orion.OrionType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.registry.TypeInfo;
import javax.baja.security.BIProtected;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDynamicOrionObject extends BObject implements BIOrionObject, BIProtected
{
  public static final Type TYPE;
  /**
   * Slot id handled by {@link #fw} to set a property's null flag.
   * @see #isNull
   */
  public static final int ORION_SET_NULL_PROPERTY = 704;
  /**
   * Assigned once in the constructor; it supplies the property lists for get(String), copyFrom and
   * toDisplayString, and the type id that getAgents uses.
   */
  private OrionType orionType;

  private static final Index[] NO_INDEXES = new Index[0];

  /**
   * Per-property record held in properties. modified starts false and changes only through
   * setValue or setModified, so a value loaded through initValue is not reported as modified.
   */
  private class Prop
  {
    public void initValue(BValue value)
    {
      this.value = value;
    }

    public void setValue(BValue value)
    {
      this.value = value;
      modified = true;
    }

    public BValue getValue()
    {
      return value;
    }

    public void setModified(boolean newModified)
    {
      modified = newModified;
    }

    public boolean isModified()
    {
      return modified;
    }

    private void initDefaults()
    {
      modified = false;
    }

    public Prop(Property property)
    {
      initDefaults();
      this.property = property;
    }

    Property property;
    BValue value;
    boolean modified;
  }

  @Override
  public OrionType getOrionType()
  {
    return orionType;
  }

  @Override
  public BOrionSpace getOrionSpace()
  {
    // Dereferences db, so setOrionDatabase must be called before this.
    return db.getOrionSpace();
  }

  @Override
  public BOrionDatabase getOrionDatabase()
  {
    return db;
  }

  @Override
  public void setOrionDatabase(BOrionDatabase db)
  {
    this.db = db;
  }

  @Override
  public Object getHandle()
  {
    return null;
  }

  @Override
  public BOrd getNavOrd()
  {
    return BOrd.NULL;
  }

  @Override
  public BOrd getOrdInSpace()
  {
    return BOrd.NULL;
  }

  @Override
  public Index[] getIndexes()
  {
    return NO_INDEXES;
  }

  @Override
  public final boolean isAuditable()
  {
    return false;
  }

  @Override
  public final String getObjectAuditString(Context cx)
  {
    // Audit text for the whole object is its key values, encoded by BOrionScheme.
    return BOrionScheme.encodeKeysToString(this);
  }

  @Override
  public final String getPropertyAuditString(Property p, BValue oldValue, Context cx)
  {
    // Property audit text is only the old value rendered in the given context; the property is not
    // named in it.
    return oldValue.toString(cx);
  }

  // Utility functions

  public void setOrionSession(OrionSession session)
  {
    this.session = session;
  }

  public OrionSession getOrionSession()
  {
    return session;
  }

  // Property set and get
  @Override
  public void init(Property p, BValue value)
  {
    // Creates the entry on first use so later init or set calls on the same name reuse it.
    // initValue leaves the flag as it was, so a new entry stays unmodified and an already modified
    // entry stays modified.
    Prop prop = ((Prop)properties.get(p.getName()));
    if (prop == null)
    {
      prop = new Prop(p);
      properties.put(p.getName(), prop);
    }
    prop.initValue(value);
  }

  @Override
  public void set(Property p, BValue value)
  {
    // Same lookup-or-create as init, but setValue sets the flag that isModified(Property) later
    // reports.
    Prop prop = ((Prop)properties.get(p.getName()));
    if (prop == null)
    {
      prop = new Prop(p);
      properties.put(p.getName(), prop);
    }
    prop.setValue(value);
  }

  @Override
  public BFacets getSlotFacets(Slot slot)
  {
    return slot.getFacets();
  }

  @Override
  public String getDisplayName(Slot slot, Context cx)
  {
    return slot.getDefaultDisplayName(cx);
  }

  @Override
  public BValue get(Property p)
  {
    // Entries are keyed by name, so any Property with a stored name finds that entry. With no
    // entry, the property's own default is returned; for a DynamicOrionProperty that is a copy of
    // its default.
    Prop val = ((Prop)properties.get(p.getName()));
    if (val == null)
    {
      return p.getDefaultValue();
    }
    else
    {
      return val.getValue();
    }
  }

  @Override
  public BValue get(String property)
  {
    // The name must exist in the type: getProperty returns null for an unknown name, and
    // get(Property) then calls getName on it.
    return get(getOrionType().getProperty(property));
  }

  @Override
  public void copyFrom(BIOrionObject object)
  {
    // Types are compared by reference, so both objects must share one OrionType instance. Every
    // value goes through set, so each property of the type ends up marked modified, including
    // properties the source only had as defaults.
    if (getOrionType() != object.getOrionType())
    {
      throw new OrionException("Type mismatch: " + object.getOrionType() + " != " + getOrionType() );
    }
    Property[] properties = getOrionType().getProperties();
    for( int i=0; i<properties.length; ++i )
    {
      set(properties[i], object.get(properties[i]) );
    }
  }

  @Override
  public void setModified(Property p, boolean newModified)
  {
    // Changes only entries that already exist; a property never passed to init or set stays
    // unmodified.
    synchronized (properties)
    {
      Prop val = ((Prop)properties.get(p.getName()));
      if(val != null)
      {
        val.setModified(newModified);
      }
    }
  }

  @Override
  public boolean isModified()
  {
    throw new OrionException("Not implemented.");
  }

  @Override
  public boolean isModified(Property p)
  {
    synchronized (properties)
    {
      Prop val = ((Prop)properties.get(p.getName()));
      if(val == null)
      {
        return false;
      }
      else
      {
        return val.isModified();
      }
    }
  }

  @Override
  public void clearAllModified()
  {
    synchronized (properties)
    {
      // Clears only the flags; stored values are kept.
      Iterator i = properties.values().iterator();
      while (i.hasNext())
      {
        Prop p = (Prop)i.next();
        p.setModified(false);
      }
    }
  }

  @Override
  public String toDisplayString(Context cx)
  {
    // Joins the display-id properties, falling back to the key properties. For example, display
    // ids a=1 and b=2 give "1, 2". With no display id and keys x=5, y=7 it gives "5, 7". With
    // neither it gives an empty string.
    OrionType type = getOrionType();
    Property[] props = type.getProperties();
    boolean displayed = false;

    StringBuffer sb = new StringBuffer(64);
    for (int i = 0; i < props.length; i++)
    {
      if (BOrionObject.isDisplayId(props[i]))
      {
        if (displayed) sb.append(", ");
        sb.append(get(props[i]).toString(cx));
        displayed = true;
      }
    }

    if (!displayed)
    {
      props = type.getKey();
      for (int i = 0; i < props.length; i++)
      {
        if (i != 0) sb.append(", ");
        sb.append(get(props[i]).toString(cx));
      }
    }
    return sb.toString();
  }

  @Override
  public boolean equivalent(Object obj)
  {
    return BOrionObject.equivalent(this, (BIOrionObject)obj);
  }

  @Override
  public Type getType() { return TYPE; }

  @Override
  public javax.baja.security.BPermissions getPermissions(Context context)
  {
    BOrionDatabase orionDatabase = getOrionDatabase();

    // With no database attached, every permission is granted.
    if (orionDatabase == null)
    {
      return javax.baja.security.BPermissions.all;
    }
    else
    {
      return orionDatabase.getPermissions(context);
    }
  }

  @Override
  public boolean canRead(OrdTarget target)
  {
    // The target must resolve to this exact object, or IllegalStateException is thrown; only then
    // are the target's permissions checked.
    if (target.get() != this)
    {
      throw new IllegalStateException();
    }

    // read permission bit
    return target.getPermissionsForTarget().has(javax.baja.security.BPermissions.OPERATOR_READ);
  }

  @Override
  public boolean canWrite(OrdTarget target)
  {
    if (target.get() != this)
    {
      throw new IllegalStateException();
    }

    // write permission bit
    return target.getPermissionsForTarget().has(javax.baja.security.BPermissions.OPERATOR_WRITE);
  }

  @Override
  public boolean canInvoke(OrdTarget target)
  {
    return false;
  }

  @Override
  public javax.baja.category.BCategoryMask getCategoryMask()
  {
    return javax.baja.category.BCategoryMask.NULL;
  }

  @Override
  public javax.baja.category.BCategoryMask getAppliedCategoryMask()
  {
    return javax.baja.category.BCategoryMask.NULL;
  }

  @Override
  public javax.baja.agent.AgentList getAgents(Context cx)
  {
    // The result of super is discarded. The list returned is the registry's agents for
    // BIOrionObject, with the agents specific to this object's Orion type appended after them.
    super.getAgents(cx);

    TypeInfo info = orionType.getOrionTypeId().getTypeSpec().getTypeInfo();

    javax.baja.agent.AgentList specific = Sys.getRegistry().getSpecificAgents(info);
    javax.baja.agent.AgentList all = Sys.getRegistry().getAgents(BIOrionObject.TYPE.getTypeInfo());

    for (int i = 0, n = specific.size(); i < n; i++)
    {
      all.add(specific.get(i));
    }
    return all;
  }

  // Event handling

  @Override
  public boolean beforeInsert(OrionSession session)
  {
    // Each before hook returns true so insert, update and delete go ahead; the after hooks do
    // nothing.
    return true;
  }

  @Override
  public void afterInsert(OrionSession session)
  {
  }

  @Override
  public boolean beforeUpdate(OrionSession session)
  {
    return true;
  }

  @Override
  public void afterUpdate(OrionSession session)
  {
  }

  @Override
  public boolean beforeDelete(OrionSession session)
  {
    return true;
  }

  @Override
  public void afterDelete(OrionSession session)
  {
  }

  // isNull extensions

  public boolean isNull(Property p)
  {
    // Null flags are kept apart from the values, so a property can be flagged null while still
    // holding a value, and get does not check them.
    return (nulls.contains(p.getName()));
  }

  private final void setNull(Property p, boolean n)
  {
    if (n)
      nulls.add(p.getName());
    else
      nulls.remove(p.getName());
  }

  /**
   * Handles {@link #ORION_SET_NULL_PROPERTY} by updating the property's null flag.
   *
   * @see #isNull
   */
  @Override
  public Object fw(int slot, Object a, Object b, Object c, Object d)
  {
    // For ORION_SET_NULL_PROPERTY, a must be the Property and b a Boolean: true adds its name to
    // nulls and false removes it. Other slot ids go to super.
    switch (slot)
    {
      case ORION_SET_NULL_PROPERTY:
        setNull((Property)a, ((Boolean)b).booleanValue());
        return null;
    }
    return super.fw(slot, a, b, c, d);
  }

  /**
   * Property name to Prop; see init and set.
   */
  private Map properties;
  /**
   * Names of properties currently flagged null; see isNull.
   */
  private Set nulls;
  private OrionSession session;
  private BOrionDatabase db;

  private final void initCollections()
  {
    properties = new HashMap();
    nulls = new HashSet();
  }

  /**
   * Constructor.
   */
  public BDynamicOrionObject(OrionType type)
  {
    // Both collections are created before anything else so get, set and isNull work on a new
    // object.
    initCollections();

    orionType = type;
  }

  static
  {
    TYPE = Sys.loadType(BDynamicOrionObject.class);
  }
}
