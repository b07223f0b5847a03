/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.rdb.ddl;

import java.util.ArrayList;

import javax.baja.rdb.RdbmsContext;

/**
 * CreateTable makes a table with its columns and constraints.
 */
public class CreateTable
  extends DdlCommand
{
  public CreateTable(String name) { this.name = name; }

  public void addColumn(Column c) { columns.add(c); }

  public Column[] getColumns() { return (Column[])columns.toArray(new Column[columns.size()]); }

  public void setPrimaryKey(String constraint, String[] cols) { constraints.add("CONSTRAINT " + constraint + " PRIMARY KEY (" + String.join(", ", cols) + ')'); }

  public void addUnique(String constraint, String[] cols) { constraints.add("CONSTRAINT " + constraint + " UNIQUE (" + String.join(", ", cols) + ')'); }

  public void addForeignKey(String constraint, String col, String refTable, String refCol, BOnDelete onDelete)
  {
    constraints.add("CONSTRAINT " + constraint + " FOREIGN KEY (" + col + ") REFERENCES " + refTable + " (" + refCol + ") ON DELETE " + onDelete.toSql());
  }

  public String getDdl(RdbmsContext cx)
  {
    StringBuffer s = new StringBuffer("CREATE TABLE ").append(name).append(" (");
    for (int i = 0; i < columns.size(); ++i) s.append(i == 0 ? "" : ", ").append(((Column)columns.get(i)).getDdl(cx));
    for (int i = 0; i < constraints.size(); ++i) s.append(", ").append(constraints.get(i));
    return s.append(')').toString();
  }

  private final String name;
  private final ArrayList columns = new ArrayList();
  private final ArrayList constraints = new ArrayList();
}
