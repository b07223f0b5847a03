/*
 * Executes a DDL string on the session's connection through a plain JDBC Statement, tracing the
 * text first when trace logging is on.
 */
package com.tridium.orion.priv.db.sql;

import com.tridium.orion.OrionException;
import com.tridium.orion.priv.db.DbOrionSession;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs DDL statements.
 */
public class Ddl
  extends SessionHelper
{
  /**
   * Execute the DDL text.
   */
  public void invokeDdl(String sql)
  {
    if (log.isTraceOn())
      log.trace(sql);
    try
    {
      Statement st = conn.createStatement();
      try
      {
        st.execute(sql);
      }
      finally
      {
        // Closing in finally releases the statement whether execute succeeds or throws.
        st.close();
      }
    }
    catch (SQLException e)
    {
      throw new OrionException(sql, e);
    }
  }

  public Ddl(DbOrionSession session)
  {
    super(session);
  }
}
