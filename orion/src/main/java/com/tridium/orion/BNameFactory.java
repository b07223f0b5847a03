/*
 * Supplies the default rules that turn an Orion type and its properties into SQL table, column,
 * constraint and index names, cutting constraint and index names to fit the limits of the backing
 * rdbms's RdbmsDialect. BLocalOrionDatabase uses a BNameFactory agent found on an app or on the
 * database, or else the shared INSTANCE, so a subclass can override these methods to change the
 * naming.
 */
package com.tridium.orion;

import com.tridium.rdb.jdbc.RdbmsDialect;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNameFactory
  extends BComponent
{
////////////////////////////////////////////////////////////////////////////
// API
////////////////////////////////////////////////////////////////////////////

  public String getTableName(BOrionDatabase dc, OrionType type)
  {
    // For example, module foo and type Bar give the table name foo_Bar.
    return new StringBuffer()
      .append(type.getModule().getModuleName())
      .append('_')
      .append(type.getTypeName())
      .toString();
  }

  public String getColumnName(BOrionDatabase dc, OrionType type, Property property)
  {
    return property.getName();
  }
  
  public String getConstraintName(BOrionDatabase dc, OrionType type, Property p, String suffix, boolean primaryKey)
  {
    String table = getTableName(dc, type);
    String name = primaryKey ? "" : getColumnName(dc, type, p);
    RdbmsDialect dialect = (RdbmsDialect)dc.getRdbms().getRdbmsContext();
    int length = dialect.getMaxConstraintName() - suffix.length();
    int tableLength = table.length();
    int nameLength = name.length();
    // When table plus name exceed the limit minus the suffix, any part longer than half that
    // budget is cut to half; with a limit of 30 and suffix _FK the budget is 27 and half is 13, so
    // orion_MyLongTypeName (20) becomes orion_MyLongT and someColumn (10) stays, giving 26
    // characters. Primary-key names use only table and suffix.
    if (tableLength + nameLength > length)
    {
      int half = length / 2;
      if (tableLength > half) table = table.substring(0, half);
      if (nameLength > half) name = name.substring(0, half);
    }     
    return new StringBuffer().append(table).append(name).append(suffix).toString();
  }

  public String getIndexName(BOrionDatabase dc, OrionType type, Property p)
  {
    String table = getTableName(dc, type);
    String column = getColumnName(dc, type, p);
    RdbmsDialect dialect = (RdbmsDialect)dc.getRdbms().getRdbmsContext();
    int length = dialect.getMaxIndexName();
    int tableLength = table.length();
    int columnLength = column.length();
    // The halving works as in getConstraintName, but no suffix is added and the limit is the
    // dialect's maximum index-name length.
    if (tableLength + columnLength > length)
    {
      int half = length / 2;
      if (tableLength > half) table = table.substring(0, half);
      if (columnLength > half) column = column.substring(0, half);
    }     
    return new StringBuffer().append(table).append(column).toString();
  }

////////////////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNameFactory.class);
  
  /**
   * Shared default factory, returned whenever no single NameFactory agent is found.
   */
  public static BNameFactory INSTANCE = new BNameFactory();
}
