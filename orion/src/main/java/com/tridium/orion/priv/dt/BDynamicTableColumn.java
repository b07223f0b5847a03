package com.tridium.orion.priv.dt;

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
 * BDynamicTableColumn represents one column in a BDynamicTable
 *
 */
public class BDynamicTableColumn
  extends BComponent
{
/////////////////////////////////////////////////////////////////////////
// Property "columnName"
/////////////////////////////////////////////////////////////////////////

  public String getColumnName() { return getString(columnName); }
  public void setColumnName(String v) { setString(columnName, v, null); }
/**
 * The actual name of the column.  This value is
 * unique within a BDynamicTable object.
 */
  public static final Property columnName = newProperty(Flags.READONLY,"",null);

/////////////////////////////////////////////////////////////////////////
// Property "alias"
/////////////////////////////////////////////////////////////////////////

  public BFormat getAlias() { return (BFormat)get(alias); }
  public void setAlias(BFormat v) { set(alias,v,null); }
/**
 * The alias is the formatted display name for the column.
 *
 */
  public static final Property alias = newProperty(0,BFormat.DEFAULT,null);

/////////////////////////////////////////////////////////////////////////
// Property "fromType"
/////////////////////////////////////////////////////////////////////////

  public BOrionTypeId getFromType() { return (BOrionTypeId)get(fromType); }
  public void setFromType(BOrionTypeId v) { set(fromType,v,null); }
/**
 * The OrionType that this column extracts
 *
 */
  public static final Property fromType = newProperty(Flags.READONLY,BOrionTypeId.NULL,null);

/////////////////////////////////////////////////////////////////////////
// Property "fromProperty"
/////////////////////////////////////////////////////////////////////////

  public String getFromProperty() { return getString(fromProperty); }
  public void setFromProperty(String v) { setString(fromProperty, v, null); }
/**
 * The properties name this column extracts
 *
 */
  public static final Property fromProperty = newProperty(Flags.READONLY,"",null);

/////////////////////////////////////////////////////////////////////////
// Property "dependency"
/////////////////////////////////////////////////////////////////////////

  public BTypeDependency getDependency() { return (BTypeDependency)get(dependency); }
  public void setDependency(BTypeDependency v) { set(dependency,v,null); }
/**
 * The BTypeDependency that links the fromType to the
 * BDynamicTableColumn's actual rowType.  This explains how
 * we traverse the OrionTypeGraph in order to extract the
 * desired data from the requested fromType and property.
 *
 */
  public static final Property dependency =
    newProperty(Flags.READONLY,BTypeDependency.NULL,BFacets.make(BFacets.make("fieldEditor","workbench:ToStringFE"),BFacets.make("fieldWidth",50)));
  
/////////////////////////////////////////////////////////////////////////
// Property "linkedDependency"
/////////////////////////////////////////////////////////////////////////

  public BTypeDependency getLinkedDependency() { return (BTypeDependency)get(linkedDependency); }
  public void setLinkedDependency(BTypeDependency v) { set(linkedDependency,v,null); }
/**
 * The BTypeDependency for the linked type.
 *
 */
  public static final Property linkedDependency =
    newProperty(Flags.READONLY,BTypeDependency.NULL,BFacets.make(BFacets.make("fieldEditor","workbench:ToStringFE"),BFacets.make("fieldWidth",50)));

/////////////////////////////////////////////////////////////////////////
// Property "hiddenKey"
/////////////////////////////////////////////////////////////////////////

  public boolean getHiddenKey() { return getBoolean(hiddenKey); }
  public void setHiddenKey(boolean v) { setBoolean(hiddenKey, v, null); }
/**
 * Set to true if the column is required for querying, but should
 * not actually be displayed.  The intent of this is to always
 * include the key in every query.
 *
 */
  public static final Property hiddenKey = newProperty(0,false,null);

/////////////////////////////////////////////////////////////////////////
// Property "defaultFilter"
/////////////////////////////////////////////////////////////////////////

  public BValue getDefaultFilter() { return get(defaultFilter); }
  public void setDefaultFilter(BValue v) { set(defaultFilter,v,null); }

  /**
   * A BNullFilter means the column has no default filter; BDynamicTable.hasDefaultFilters tests
   * only the value's type.
   */
  public static final Property defaultFilter = newProperty(0,new BNullFilter(),null);
  
//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDynamicTableColumn.class);

//////////////////////////////////////////////////////////////////
// Constructor(s)
//////////////////////////////////////////////////////////////////

  public BDynamicTableColumn()
  {
  }

  /**
   * This constructor leaves linkedDependency at BTypeDependency.NULL.
   */
  public BDynamicTableColumn(String columnName, String displayName, BOrionTypeId fromType,
    String fromProperty, BTypeDependency dependency)
  {
    setColumnName(columnName);
    setAlias(BFormat.make(displayName));
    setFromType(fromType);
    setFromProperty(fromProperty);
    setDependency(dependency);
  }  

  public BDynamicTableColumn(String columnName, String displayName, BOrionTypeId fromType,
    String fromProperty, BTypeDependency dependency, BTypeDependency linkedDependency)
  {
    setColumnName(columnName);
    setAlias(BFormat.make(displayName));
    setFromType(fromType);
    setFromProperty(fromProperty);
    setDependency(dependency);
    setLinkedDependency(linkedDependency);
  } 


////////////////////////////////////////////////////////////////
// BDynamicTableColumn
////////////////////////////////////////////////////////////////

/**
 * Convenience method to get the parent BDynamicTable
 * 
 */
  public BDynamicTable getTable()
  {
    // An unparented column returns null here. A parent of any other type throws
    // ClassCastException.
    return (BDynamicTable)getParent();
  }

  public boolean isRowKey(BOrionDatabase db)
  {
    // Only a column read directly from the row type, with no dependency, can be the row key.
    if (!getDependency().isNull())
    {
      return false;
    }

    return BOrionObject.isKey(db.getType(getFromType()).getProperty(getFromProperty()));
  } 
 
  public boolean isRowKey()
  {
    if (!getDependency().isNull())
    {
      return false;
    }

    // Resolves the type from the type spec instead of asking a database, for callers that have
    // none.
    return BOrionObject.isKey(((OrionType)getFromType().getTypeSpec().getResolvedType()).getProperty(getFromProperty()));
  }
 
   
 /**
  * Can we safely coalesce the rows for this column?
  * Columns without a dependency, columns read from the row type itself
  * and columns whose dependency points at a ref property of the row type
  * are not coalesced.
  * 
  */
  public boolean canCoalesce(BOrionTypeId rowType)
  {
    if (getDependency().isNull())
    {
      return false;
    }
    
    if (getFromType().equals(rowType))
    {
      return false;
    }

    // A join into the row type on a BRef property is not coalesced; dependencies into other types
    // never reach this test.
    if (getDependency().getToTypeId().equals(rowType) &&
        ((OrionType)getDependency().getToTypeId().getTypeSpec().getResolvedType()).
          getProperty(getDependency().getToProperty()).getType().is(BRef.TYPE))
    {
      return false;
    }
 
    return true;
  }
  
  public Property makeDynamicProperty(BOrionDatabase db)
  {
    if (getDependency().isNull())
    {
      // Without a dependency, the property of the source type is returned unchanged.
      return db.getType(
        getFromType()).getProperty(getFromProperty());
    }
    else
    {
      Property p = db.getType(getFromType()).getProperty(getFromProperty());

      // A joined column gets a new property with the same name, type and default, but with default
      // facets and no flags.
      return BOrionSpace.createProperty(
        p.getName(),
        p.getType(),
        p.getDefaultValue(),
        BFacets.DEFAULT,
        0);
    }
  }


////////////////////////////////////////////////////////////////
// Object
////////////////////////////////////////////////////////////////

  public String toString(Context cx)
  { 
    StringBuffer sb = new StringBuffer(128);
    // For example, an alias formatting to "Name" with fromProperty "name" gives "Name (" +
    // fromType + ".name)".
    sb.append(getAlias().format(cx));
    sb.append(" (").append(getFromType()).append('.').append(getFromProperty()).append(")");
    return sb.toString();
  }
 
}
