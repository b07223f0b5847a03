/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.rdb.jdbc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * RdbmsPreparedStatement wraps a JDBC PreparedStatement; it throws no
 * checked exceptions.
 */
public class RdbmsPreparedStatement
{
  public RdbmsPreparedStatement(PreparedStatement ps) { this.ps = ps; }

  public int executeUpdate() { try { return ps.executeUpdate(); } catch (SQLException e) { throw new RdbmsException(e); } }

  public ResultSet executeQuery() { try { return ps.executeQuery(); } catch (SQLException e) { throw new RdbmsException(e); } }

  public void addBatch() { try { ps.addBatch(); } catch (SQLException e) { throw new RdbmsException(e); } }

  public int[] executeBatch() { try { return ps.executeBatch(); } catch (SQLException e) { throw new RdbmsException(e); } }

  public ResultSet getGeneratedKeys() { try { return ps.getGeneratedKeys(); } catch (SQLException e) { throw new RdbmsException(e); } }

  public void setNull(int i, int sqlType) { try { ps.setNull(i, sqlType); } catch (SQLException e) { throw new RdbmsException(e); } }

  public void setObject(int i, Object v) { try { ps.setObject(i, v); } catch (SQLException e) { throw new RdbmsException(e); } }

  private final PreparedStatement ps;
}
