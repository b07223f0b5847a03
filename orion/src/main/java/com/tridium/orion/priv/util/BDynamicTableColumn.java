package com.tridium.orion.priv.util;

import com.tridium.bql.filter.BNullFilter;
import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.BOrionObject;
import com.tridium.orion.BOrionSpace;
import com.tridium.orion.BOrionTypeId;
import com.tridium.orion.BRef;
import com.tridium.orion.BTypeDependency;
import com.tridium.orion.OrionType;

import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;

/**
 * BDynamicTableColumn is a component used to model columns present in
 * a dynamic table.
 */
public class BDynamicTableColumn
  extends BComponent
{
////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////

  ////////////////////////////////////////////////////////////////
  // Property "columnName"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the column name.
   * @see #getColumnName
   * @see #setColumnName
   */
  public static final Property columnName = newProperty(Flags.READONLY, "", null);    
  
  public String getColumnName()                                        { return getString(columnName); }
  public void setColumnName(String v)                                { setString(columnName, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "alias"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the alias.
   * @see #getAlias
   * @see #setAlias
   */
  public static final Property alias = newProperty(0, BFormat.DEFAULT, null);    
  
  public BFormat getAlias()                                               { return (BFormat)get(alias); }
  public void setAlias(BFormat v)                                       { set(alias, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "fromType"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the from type.
   * @see #getFromType
   * @see #setFromType
   */
  public static final Property fromType = newProperty(Flags.READONLY, BOrionTypeId.NULL, null);    
  
  public BOrionTypeId getFromType()                                { return (BOrionTypeId)get(fromType); }
  public void setFromType(BOrionTypeId v)                        { set(fromType, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "fromProperty"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the from property.
   * @see #getFromProperty
   * @see #setFromProperty
   */
  public static final Property fromProperty = newProperty(Flags.READONLY, "", null);    
  
  public String getFromProperty()                                     { return getString(fromProperty); }
  public void setFromProperty(String v)                             { setString(fromProperty, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "dependency"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the dependency.
   * @see #getDependency
   * @see #setDependency
   */
  public static final Property dependency = newProperty(Flags.READONLY, BTypeDependency.NULL, BFacets.make(BFacets.make("fieldEditor", "workbench:ToStringFE"), BFacets.make("fieldWidth", 50)));    
  
  public BTypeDependency getDependency()                      { return (BTypeDependency)get(dependency); }
  public void setDependency(BTypeDependency v)              { set(dependency, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "linkedDependency"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the linkedDependency.
   * @see #getLinkedDependency
   * @see #setLinkedDependency
   */
  public static final Property linkedDependency = newProperty(Flags.READONLY, BTypeDependency.NULL, BFacets.make(BFacets.make("fieldEditor", "workbench:ToStringFE"), BFacets.make("fieldWidth", 50)));    
  
  public BTypeDependency getLinkedDependency()              { return (BTypeDependency)get(linkedDependency); }
  public void setLinkedDependency(BTypeDependency v)      { set(linkedDependency, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "hiddenKey"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the hiddenKey.
   * @see #getHiddenKey
   * @see #setHiddenKey
   */
  public static final Property hiddenKey = newProperty(0, false, null);    
  
  /**
   * A hidden key column is left out of getVisibleColumns but stays in the working columns, so it
   * is still selected by the query.
   */
  public boolean getHiddenKey()                                    { return getBoolean(hiddenKey); }
  public void setHiddenKey(boolean v)                            { setBoolean(hiddenKey, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "defaultFilter"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the defaultFilter.
   * @see #getDefaultFilter
   * @see #setDefaultFilter
   */
  public static final Property defaultFilter = newProperty(0, new BNullFilter(), null);    
  
  /**
   * BNullFilter means no default filter; BDynamicTable.hasDefaultFilters treats any other type as
   * one.
   */
  public BValue getDefaultFilter()                                  { return get(defaultFilter); }
  public void setDefaultFilter(BValue v)                          { set(defaultFilter, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDynamicTableColumn.class);

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

  public BDynamicTableColumn() {}

  /**
   * The slots set here are readonly, so they are normally fixed in code rather than in property
   * sheets. This form leaves linkedDependency as NULL.
   */
  public BDynamicTableColumn(String name, String alias, BOrionTypeId type, String property, BTypeDependency dependency)
  {
    setColumnName(name);
    setAlias(BFormat.make(alias));
    setFromType(type);
    setFromProperty(property);
    setDependency(dependency);
  }

  public BDynamicTableColumn(String name, String alias, BOrionTypeId type, String property, BTypeDependency dependency, BTypeDependency linkedDependency)
  {
    setColumnName(name);
    setAlias(BFormat.make(alias));
    setFromType(type);
    setFromProperty(property);
    setDependency(dependency);
    setLinkedDependency(linkedDependency);
  }

////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////

  public BDynamicTable getTable()
  {
    // Fails with ClassCastException if the parent is not a BDynamicTable.
    return (BDynamicTable)getParent();
  }
  
  public boolean isRowKey(BOrionDatabase database)  
  {
    // A column reached through a dependency is never the row key, even if its source property is a
    // key.
    if (!getDependency().isNull())
    {
      return false;
    }
    else
    {
      return BOrionObject.isKey(database.getType(getFromType()).getProperty(getFromProperty()));
    }
  }
  
  /**
   * Same rule as above, but the source type is resolved through its type spec instead of through a
   * database.
   */
  public boolean isRowKey()  
  {
    if (!getDependency().isNull())
    {
      return false;
    }
    else
    {
      return BOrionObject.isKey(((OrionType)getFromType().getTypeSpec().getResolvedType()).getProperty(getFromProperty()));
    }
  }  
    
  /**
   * Can we coalesce with the given type.  Could be either a second related
   * table or just a second reference in the column qualifying dependency or the 
   * targeted property.
   */
  public boolean canCoalesce(BOrionTypeId toType)  
  { 
    //simple case -- current column doesn't depend
    //on another property for its value
    if (getDependency().isNull())
      return false;
    
    //2nd simple case -- the column already comes from the given type
    if (getFromType().equals(toType))
      return false;

    //the dependency targets a ref property on the given type
    if (getDependency().getToTypeId().equals(toType) && ((OrionType)(getDependency().getToTypeId().getTypeSpec().getResolvedType())).getProperty(getDependency().getToProperty()).getType().is(BRef.TYPE))
      return false;
    
    // True only when the column has a dependency, comes from a type other than toType, and its
    // dependency does not target a BRef property on toType.
    return true;                          
  }

  public Property makeDynamicProperty(BOrionDatabase database)  
  {
    if ( getDependency().isNull() )
    {
      return database.getType(getFromType()).getProperty(getFromProperty());
    }
    else
    {
      //when borrowing from another table, create a copy of the property
      Property property = database.getType(getFromType()).getProperty(getFromProperty());
      // The copy keeps name, type and default value, but gets default facets and no flags, so the
      // source property's facets and flags are not carried over.
      return BOrionSpace.createProperty(property.getName(), property.getType(), property.getDefaultValue(), BFacets.DEFAULT, 0);
    }
  }
  
  /**
   * Returns the alias followed by the source type and property.
   */
  @Override
  public String toString(Context cx)
  {
    StringBuffer buf = new StringBuffer(128);
    buf.append(getAlias().format(cx));
    // Gives "alias (fromType.fromProperty)", with the alias formatted in the given context.
    buf.append(" (").append(getFromType()).append('.').append(getFromProperty()).append(")");
    return buf.toString();
  }
  
}
