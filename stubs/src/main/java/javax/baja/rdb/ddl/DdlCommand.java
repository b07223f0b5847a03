/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.rdb.ddl;

import javax.baja.rdb.RdbmsContext;

/**
 * DdlCommand is a schema statement rendered in the SQL of an RDBMS.
 */
public abstract class DdlCommand
{
  public abstract String getDdl(RdbmsContext cx);

  public String toString() { return getDdl(null); }
}
