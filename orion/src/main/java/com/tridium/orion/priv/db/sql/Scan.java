package com.tridium.orion.priv.db.sql;

import com.tridium.orion.OrionCursor;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.db.DbCursor;
import com.tridium.orion.priv.db.DbOrionSession;
import com.tridium.orion.priv.db.TableDefinition;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Scan fetches all rows from the database for a given type.
 */
public class Scan
  extends Fetch
{
  /**
   * Fetch all rows from the database for the given
   * type.
   */
  public OrionCursor scan(OrionType type)
  {
    String sql = makeSqlForType(TableDefinition.get(db, type)).toString();
    if (log.isTraceOn())
      log.trace(sql);

    try
    {
      Statement st = conn.createStatement();
      try
      {
        // On success the cursor keeps the open statement, because closing a statement closes its
        // result set.
        return new DbCursor(session, type, st.executeQuery(sql), false, false);
      }
      catch(SQLException e)
      {
        // The statement is closed only when the query fails, so it does not leak.
        st.close();
        throw e;
      }
    }
    catch(SQLException e)
    {
      throw new OrionException(e);
    }
  }
  
   public Scan(DbOrionSession session)
  {
    super(session);
  }
}
