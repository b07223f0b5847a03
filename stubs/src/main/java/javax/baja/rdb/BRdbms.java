/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.rdb;

import java.sql.Connection;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BRdbms is a relational database reached through JDBC.
 */
public abstract class BRdbms
  extends BComponent
{
  /** A new JDBC connection, autocommit on. */
  public abstract Connection getConnection() throws Exception;

  public abstract RdbmsContext getRdbmsContext();

  public static final Type TYPE = Sys.loadType(BRdbms.class);
}
