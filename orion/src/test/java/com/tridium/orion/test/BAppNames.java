package com.tridium.orion.test;

import com.tridium.orion.BNameFactory;
import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.OrionType;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A name factory of the tests, an agent on NamedApp: tables and columns get an "a".
 */
public class BAppNames
  extends BNameFactory
{
  /**
   * Item gives the table aItem, and the property name gives the column aname.
   */
  public String getTableName(BOrionDatabase db, OrionType t) { return "a" + t.getTypeName(); }

  public String getColumnName(BOrionDatabase db, OrionType t, Property p) { return "a" + p.getName(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAppNames.class);
}
