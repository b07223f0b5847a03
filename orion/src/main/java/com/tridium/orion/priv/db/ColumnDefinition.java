/*
 * Pairs one Orion property with the translator that converts its values and the column name the
 * database assigns to it for a given type. All three are fixed in the constructor and never change
 * afterward.
 */
package com.tridium.orion.priv.db;

import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.BOrionObject;
import com.tridium.orion.BRef;
import com.tridium.orion.OrionType;
import com.tridium.rdb.jdbc.trans.BColumnTranslator;

import javax.baja.sys.Property;

/**
 * Internal definition of an Orion property to RDBMS column.
 *
 */
public class ColumnDefinition
{
  public Property getProperty() { return property; }

  public BColumnTranslator getTranslator() { return translator; }

  public String getColumnName() { return name; }

  /**
   * True only for a BRef property that BOrionObject also reports as auto-resolve; any other
   * property type gives false.
   */
  public boolean isAutoResolve()
  {
    if (property.getType() == BRef.TYPE && BOrionObject.isAutoResolve(property))
      return true;
    else
      return false;
  }

  public ColumnDefinition(BOrionDatabase db, OrionType type, Property property, BColumnTranslator translator)
  {
    this.property   = property;
    this.translator = translator;
    // The name depends on both the type and the property, so the same property can map to
    // different columns for different types.
    this.name       = db.getColumnName(type, property);
  }

  private Property property;
  private BColumnTranslator translator;
  private String name;
}
