/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.rdb.ddl;

import javax.baja.rdb.RdbmsContext;

/**
 * CreateIndex makes an index on columns of a table.
 */
public class CreateIndex
  extends DdlCommand
{
  public CreateIndex(String name, String table, String[] cols, boolean unique, boolean[] descending)
  {
    this.name = name;
    this.table = table;
    this.cols = cols;
    this.unique = unique;
    this.descending = descending;
  }

  public String getDdl(RdbmsContext cx)
  {
    StringBuffer s = new StringBuffer("CREATE ").append(unique ? "UNIQUE " : "").append("INDEX ").append(name).append(" ON ").append(table).append(" (");
    for (int i = 0; i < cols.length; ++i)
      s.append(i == 0 ? "" : ", ").append(cols[i]).append(descending != null && descending[i] ? " DESC" : "");
    return s.append(')').toString();
  }

  private final String name;
  private final String table;
  private final String[] cols;
  private final boolean unique;
  private final boolean[] descending;
}
