/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.rdb.ddl;

import javax.baja.rdb.RdbmsContext;

/**
 * AlterColumn changes the type of a column to its new definition.
 */
public class AlterColumn
  extends DdlCommand
{
  public AlterColumn(String table, Column column)
  {
    this.table = table;
    this.column = column;
  }

  public String getDdl(RdbmsContext cx)
  {
    return "ALTER TABLE " + table + " ALTER COLUMN " + column.getName() + " SET DATA TYPE " + column.getSqlType();
  }

  private final String table;
  private final Column column;
}
