/*
 * Updates every queued object's row in one execute call. After all beforeUpdate hooks pass, one
 * prepared UPDATE built from the table definition is bound per object. Rows are sent in chunked
 * JDBC batches when the dialect supports them, or as single updates otherwise. afterUpdate then
 * runs on each object and the list is cleared.
 */
package com.tridium.orion.priv.db;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.db.sql.Update;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;

import java.sql.SQLException;

public class DbBatchUpdate
  extends DbBatch
{
  public DbBatchUpdate(DbOrionSession session, OrionType type)
  {
    super(session, type);
    initFields();
  }

  public void execute()
  {
    if (arr.size() == 0) return;

    for(int i=0; i<arr.size(); i++)
    {
      BIOrionObject obj = (BIOrionObject)arr.get(i);
      // One veto skips every row, runs no afterUpdate and leaves the batch full.
      if (!obj.beforeUpdate(session))
      {
        if (log.isTraceOn())
          log.trace("VETOED BATCH UPDATE: index " + i + ", object " + obj);
        return;
      }
    }

    try
    {
      if (prep == null)
      {
        // Built once, without looking at any object, and reused on later execute calls, so every
        // row is written with the same column list.
        String sql = Update.buildUpdateSql(tableDef, type, true, null);
        prep = session.makeStatement(db, conn, sql);
      }

      if (dialect.supportsBatchUpdate())
      {
        // handle chunking
        int chunkSize = getChunkSize();
        int chunkCount = 0;

        for(int i=0; i<arr.size(); i++)
        {
          BIOrionObject obj = (BIOrionObject)arr.get(i);
          Update.loadUpdateStatement(prep, tableDef, type, true, obj);
          prep.addBatch();

          chunkCount++;
          // With chunk size 4 and 10 objects, batches run after the 4th and 8th objects, and the
          // final send below carries the last 2.
          if ((chunkSize > 0) && (chunkCount >= chunkSize))
          {
            prep.executeBatch();
            chunkCount = 0;
          }
        }

        if ((chunkSize == 0) || (chunkCount > 0))
          prep.executeBatch();
      }
      else
      {
        for(int i=0; i<arr.size(); i++)
        {
          BIOrionObject obj = (BIOrionObject)arr.get(i);
          Update.loadUpdateStatement(prep, tableDef, type, true, obj);
          prep.executeUpdate();
        }

      }
    }
    catch(SQLException e)
    {
      // Any SQL failure leaves the objects queued, since the clear below is not reached.
      throw new OrionException(e);
    }

    for(int i=0; i<arr.size(); i++)
    {
      BIOrionObject obj = (BIOrionObject)arr.get(i);
      obj.afterUpdate(session);
    }

    clear();
  }

  ////////////////////////////////////////////////////////////////
  // Fields
  //
  ////////////////////////////////////////////////////////////////

  RdbmsPreparedStatement prep;


  ////////////////////////////////////////////////////////////////
  // Initialization
  ////////////////////////////////////////////////////////////////
  private final void initFields()
  {
    this.prep = null;
  }

}
