/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.rdb.hsqldb;

import com.tridium.rdb.jdbc.RdbmsDialect;

import java.sql.Connection;
import java.sql.DriverManager;

import javax.baja.rdb.BRdbms;
import javax.baja.rdb.RdbmsContext;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BHsqlDatabase is an HSQLDB database at a JDBC URL.  Stopping it shuts
 * the database down, so a file database is written out.
 */
public class BHsqlDatabase
  extends BRdbms
{
  public static final Property url = newProperty(0, "jdbc:hsqldb:mem:station", null);

  public String getUrl() { return getString(url); }

  public Connection getConnection() throws Exception
  {
    return DriverManager.getConnection(getUrl(), "SA", "");
  }

  public RdbmsContext getRdbmsContext() { return dialect; }

  public void stopped() throws Exception
  {
    Connection c = getConnection();
    try { c.createStatement().execute("SHUTDOWN"); }
    finally { c.close(); }
  }

  public Type getType() { return TYPE; }

  private static final RdbmsDialect dialect = new RdbmsDialect();

  public static final Type TYPE = Sys.loadType(BHsqlDatabase.class);
}
