package com.tridium.orion;

import javax.baja.naming.BOrd;
import javax.baja.rdb.BRdbms;
import javax.baja.space.BSpace;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;
import javax.baja.util.BTypeSpec;

/**
 * BOrionDatabase holds the OrionType hierarchy for a particular BRdbms.
 */
public abstract class BOrionDatabase
  extends BComponent
  implements BIOrionDatabaseObject
{  
/*+ ------------------------------------------------------------ +*/
/*+                 ----- BIOrionDatabaseObject -----            +*/
/*+ ------------------------------------------------------------ +*/

////////////////////////////////////////////////////////////////
// BIOrionDatabaseObject
////////////////////////////////////////////////////////////////
  
  /**
   * @return this.
   */
  public BOrionDatabase getOrionDatabase()
  {
    return this;
  }
  
  /**
   * @return a naviagtion ord corresponding to this instance.
   */
  public BOrd getNavOrd()
  {
    // Null when this database is not in a space.
    BSpace space = getSpace();
    if (space == null) return null;
    return BOrd.make(space.getNavOrd(), getOrdInSpace()).normalize();
  }

  /**
   * @return the handle ord.
   */
  public Object getHandle()  
  { 
    // The handle, getHandleOrd and getOrdInSession all resolve to this database's ord within the
    // Orion space.
    return getHandleOrd();
  }
  
  /**
   * @return the bql expression relative to the Orion
   * space that uniquely identifies this component.
   */
  public BOrd getHandleOrd()
  {
    return getOrdInSpace();
  }
  
  /**
   * @return a component lookup relative to the current session.
   */
  public BOrd getOrdInSession()
  {
    return getOrdInSpace();
  }
  
  /**
   * @return the ord of this database within its Orion space.
   */
  public BOrd getOrdInSpace()
  {
    return BOrionScheme.getOrdInSpace(this);
  }
  
  /**
   * @return an empty string.
   */
  public String getNavDescription(Context cx)
  {
    return "";
  }
  
////////////////////////////////////////////////////////////////
// Name Factory
////////////////////////////////////////////////////////////////

  public abstract BNameFactory getNameFactory(OrionType type);

  /**
   * @return  table name for a supplied OrionType.
   */
  public String getTableName(OrionType type)
  {
    // All four naming methods delegate to the factory chosen for the type. In BLocalOrionDatabase,
    // an unregistered non-dynamic type throws IllegalStateException.
    return getNameFactory(type).getTableName(this, type);
  }
  
  /**
   * @return  column name for a supplied OrionType and Property.
   */
  public String getColumnName(OrionType type, Property prop)
  {
    return getNameFactory(type).getColumnName(this, type, prop);
  }

  /**
   * @return constraint name for a supplied parameters.
   */
  public String getConstraintName(OrionType type, Property prop, String suffix, boolean primaryKey)
  {
    return getNameFactory(type).getConstraintName(this, type, prop, suffix, primaryKey);
  }

  /**
   * @return  index name for a supplied OrionType and Property.
   */
  public String getIndexName(OrionType type, Property prop)
  {
    return getNameFactory(type).getIndexName(this, type, prop);
  }
    
////////////////////////////////////////////////////////////////
// Registration
////////////////////////////////////////////////////////////////

  public boolean isRegistered(BIOrionApp app)
  {
    // The base class does not track apps; a subclass that registers apps overrides this.
    throw new UnsupportedOperationException();
  }  
  
/*+ ------------------------------------------------------------ +*/
/*+                    ----- BOrionDatabase -----                 +*/
/*+ ------------------------------------------------------------ +*/
 
////////////////////////////////////////////////////////////////
// Model
////////////////////////////////////////////////////////////////
 
  public abstract String getId();
  
  public abstract BRdbms getRdbms();
  
  public abstract BOrionSpace getOrionSpace();
  
  /**
   * Only direct child properties of type BOrionModule are returned.
   */
  public BOrionModule[] getModules()
  {
    Array array = new Array(BOrionModule.class, 16);
    for(SlotCursor z = getProperties(); z.next(BOrionModule.class);)
      array.add(z.get());

    return (BOrionModule[])array.trim();
  }

  public BOrionModule getModule(String name)
  {
    // Null when no child has that name. A child of that name that is not a BOrionModule fails the
    // cast.
    return (BOrionModule)get(name);
  }

  public abstract BOrionType[] getTypes();

  public abstract BOrionType getType(BTypeSpec spec);
  
  public abstract OrionType getType(BOrionTypeId typeId);

  public BOrionType getType(OrionType type)
  {
    // Null when the module or the type is not present.
    BOrionModule module = getModule(type.getModule().getModuleName());
    if (module == null) return null;
    return module.getType(type.getTypeName());
  }

  public abstract BTypeDependency[] getDependentTypes(OrionType type);

////////////////////////////////////////////////////////////////
// Session 
////////////////////////////////////////////////////////////////

  public abstract OrionSession createSession(Context cx);

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrionDatabase.class);

////////////////////////////////////////////////////////////////
// Icon 
////////////////////////////////////////////////////////////////
  
  public BIcon getIcon() { return icon; }
  /**
   * Shared icon for all Orion database components.
   */
  private static final BIcon icon = BIcon.make("module://orion/rc/orion.png");
}
