package com.tridium.orion.sql;

import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.OrionType;

import javax.baja.query.expression.BFieldExpression;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/** 
 * A BSqlField is an expression representing a property of an extent type.
 * 
 */
public final class BSqlField extends BFieldExpression
{

////////////////////////////////////////////////////////////////
// extent
////////////////////////////////////////////////////////////////

/**
 * TypeSpec specifying the type that owns the referenced property.
 */
public static final Property extent = newProperty(0, BTypeSpec.DEFAULT, null);

/** Get the extent property. */
public final BTypeSpec getExtent() { return (BTypeSpec)get(extent); }

/** Set the extent property. */
public final void setExtent(BTypeSpec v) { set(extent, v, null); }

////////////////////////////////////////////////////////////////
// extentAlias
////////////////////////////////////////////////////////////////

/**
 * The alias of the extent that owns the referenced property.
 */
public static final Property extentAlias = newProperty(0, "", null);

/** Get the extentAlias property. */
public final String getExtentAlias() { return getString(extentAlias); }

/** Set the extentAlias property. */
public final void setExtentAlias(String v) { setString(extentAlias, v, null); }

////////////////////////////////////////////////////////////////
// propertyName
////////////////////////////////////////////////////////////////

/**
 * The name of the referenced property.
 */
public static final Property propertyName = newProperty(0, "", null);

/** Get the propertyName property. */
public final String getPropertyName() { return getString(propertyName); }

/** Set the propertyName property. */
public final void setPropertyName(String v) { setString(propertyName, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

/** Get the Type for the BSqlField class. */
public final Type getType() { return TYPE; }

/** The Type for the BSqlField class. */
public static final Type TYPE = Sys.loadType(BSqlField.class);

////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

/** Construct a BSqlField. */
public BSqlField() {}

//////////////////////////////////////////////////////////////////////////
// Convenience Constructors
//////////////////////////////////////////////////////////////////////////

  public BSqlField(BTypeSpec extent, String propertyName) {
    // The alias stays empty, so getTableAlias falls back to the table name.
    setExtent(extent);
    setPropertyName(propertyName);
  }
  
  public BSqlField(OrionType type, String propertyName) {
    this(type.getTypeSpec(), propertyName);
  }
  
  public BSqlField(OrionType type, Property property) {
    this(type.getTypeSpec(), property.getName());
  }
  
  public BSqlField(BSqlExtent extent, String propertyName) {
    // Stores the base extent's type spec, while the alias is taken from the given extent.
    setExtent(extent.getBaseExtent());
    setExtentAlias(extent.getExtentAlias());
    setPropertyName(propertyName);    
  }

  public BSqlField(BSqlExtent extent, Property property) {
    this(extent, property.getName());
  }
  
//////////////////////////////////////////////////////////////////////////
// Utilities
//////////////////////////////////////////////////////////////////////////

  /** Get the OrionType of the extent that owns this field. */
  public final OrionType getExtentType() {
    // Throws ClassCastException if the extent resolves to a type that is not an OrionType.
    return (OrionType)getExtent().getResolvedType();
  }
  
  /** Get the field name, which is the property name. */
  public final String getField() {
    return getPropertyName();
  }
  
  /** 
   * Set the alias of the owning extent; null clears it.
   * @return this
   */
  public final BSqlField alias(String alias) {
    // Empty string is the unaliased marker, so null is stored as "".
    if (alias == null) setExtentAlias("");
    else setExtentAlias(alias);
    return this;
  }
  
  /**
   * Builds "alias.column". For example, alias "h" and a property mapped to column "TS" give
   * "h.TS". If the extent type has no such property, the raw property name is used as the column.
   */
  public final String getAliasedField(BOrionDatabase db) {
    StringBuffer sb = new StringBuffer();
    Property p = getExtentType().getProperty(getPropertyName());
    sb.append(getTableAlias(db)).append('.').append(p == null ? getPropertyName() : db.getColumnName(getExtentType(), p));
    return sb.toString();
  }
  
  /** 
   * Get the alias of the table represented by the field.  If the table has not been 
   * explicitly aliased then the database table name is returned as the alias.
   */
  public final String getTableAlias(BOrionDatabase db) {
    // An empty alias means the table is referenced by its database table name.
    return getExtentAlias().equals("")?db.getTableName(getExtentType()):getExtentAlias();
  }

  /** Test whether the owning extent is aliased. */
  public final boolean isExtentAliased() { return !getExtentAlias().equals(""); }
}
