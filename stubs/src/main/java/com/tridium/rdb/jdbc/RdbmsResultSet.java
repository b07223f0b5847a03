/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.rdb.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * RdbmsResultSet wraps a JDBC ResultSet; it throws no checked exceptions.
 */
public class RdbmsResultSet
{
  public RdbmsResultSet(ResultSet rs) { this.rs = rs; }

  public ResultSet getResultSet() { return rs; }

  public boolean next() { try { return rs.next(); } catch (SQLException e) { throw new RdbmsException(e); } }

  public boolean isNull(int col) { return getObject(col) == null; }

  public Object getObject(int col) { try { return rs.getObject(col); } catch (SQLException e) { throw new RdbmsException(e); } }

  public void close() { try { rs.close(); } catch (SQLException e) { throw new RdbmsException(e); } }

  private final ResultSet rs;
}
