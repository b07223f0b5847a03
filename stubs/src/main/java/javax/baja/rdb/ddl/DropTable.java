/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.rdb.ddl;

import javax.baja.rdb.RdbmsContext;

/**
 * DropTable removes a table.
 */
public class DropTable
  extends DdlCommand
{
  public DropTable(String name) { this.name = name; }

  public String getDdl(RdbmsContext cx) { return "DROP TABLE " + name + " CASCADE"; }

  private final String name;
}
