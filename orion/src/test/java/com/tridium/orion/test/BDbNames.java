package com.tridium.orion.test;

import com.tridium.orion.BNameFactory;
import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.OrionType;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A name factory of the tests, an agent on every LocalOrionDatabase: while on,
 * tables get a "d" and a tail to 127 characters, columns a "d"; while off, the default names.
 */
public class BDbNames
  extends BNameFactory
{
  /**
   * Static, so setting it renames tables and columns for every database at once.
   */
  public static boolean on;

  public String getTableName(BOrionDatabase db, OrionType t)
  {
    // Always exactly 127 characters. For Item this is "dItem_" followed by 121 x's.
    return on ? ("d" + t.getTypeName() + "_" + "x".repeat(127)).substring(0, 127) : super.getTableName(db, t);
  }

  public String getColumnName(BOrionDatabase db, OrionType t, Property p) { return on ? "d" + p.getName() : p.getName(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDbNames.class);
}
