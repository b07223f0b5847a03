/*
 * Builds the ALTER COLUMN command for one property of an Orion type. It generates the full
 * create-table DDL for that type and reuses the matching column definition.
 */
package com.tridium.orion.util;

import com.tridium.orion.BLocalOrionDatabase;
import com.tridium.orion.OrionType;
import com.tridium.orion.sql.TableBuilder;

import javax.baja.rdb.ddl.AlterColumn;
import javax.baja.rdb.ddl.Column;
import javax.baja.rdb.ddl.CreateTable;
import javax.baja.rdb.ddl.DdlCommand;
import javax.baja.sys.Property;

public abstract class SchemaUpgradeUtil
{
  public static AlterColumn alterColumn(OrionType ot, Property p, BLocalOrionDatabase bdb)
  {
    TableBuilder tb = new TableBuilder(bdb, ot);
    DdlCommand[] cmds = tb.createTable();

    for (int i = 0; i < cmds.length; i++)
    {
      if (cmds[i] instanceof CreateTable)
      {
        CreateTable ct = (CreateTable)cmds[i];
        Column[] cols = ct.getColumns();

        for (int j = 0; j < cols.length; j++)
        {
          // Matches on the database's column name for the property rather than the property name.
          // The first match in the first CreateTable that has one is returned.
          if (cols[j].getName().equals(bdb.getColumnName(ot, p)))
            return new AlterColumn(tb.getTableName(), cols[j]);
        }
      }
    }
    // Returned when no CreateTable command has a column with that name, so callers must handle
    // null.
    return null;
  }
}
