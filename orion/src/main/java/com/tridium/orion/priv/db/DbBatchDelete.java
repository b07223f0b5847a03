/*
 * Deletes every queued object by key in one execute call. Each object's beforeDelete hook runs
 * first. One prepared DELETE is then bound per object and sent in JDBC batches or as single
 * updates, depending on the dialect. afterDelete runs on each object only after all rows are gone.
 */
package com.tridium.orion.priv.db;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.db.sql.Delete;
import com.tridium.orion.sql.PropertyValue;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;

import java.sql.SQLException;

public class DbBatchDelete
  extends DbBatch
{
  public DbBatchDelete(DbOrionSession session, OrionType type)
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
      // One veto stops the whole batch: nothing is deleted, no afterDelete runs and the queued
      // objects stay in the list.
      if (!obj.beforeDelete(session))
      {
        if (log.isTraceOn())
          log.trace("VETOED BATCH DELETE: index " + i + ", object " + obj);
        return;
      }
    }

    try
    {
      // The statement is built once from the first object's key set and reused on later execute
      // calls, so every queued object must yield keys for the same columns.
      if (prep == null)
      {
        BIOrionObject obj = (BIOrionObject)arr.get(0);
        String sql = Delete.buildDeleteSql(tableDef, type, PropertyValue.makeKeys(obj));
        prep = session.makeStatement(db, conn, sql);
      }

      if (dialect.supportsBatchDelete())
      {
        // handle chunking
        int chunkSize = getChunkSize();
        int chunkCount = 0;

        for(int i=0; i<arr.size(); i++)
        {
          BIOrionObject obj = (BIOrionObject)arr.get(i);
          Delete.loadDeleteStatement(prep, tableDef, type, PropertyValue.makeKeys(obj));
          prep.addBatch();

          chunkCount++;
          // With chunk size 3 and 7 objects, batches run after the 3rd and 6th objects, and the
          // final send below carries the 7th.
          if ((chunkSize > 0) && (chunkCount >= chunkSize))
          {
            prep.executeBatch();
            chunkCount = 0;
          }
        }

        // Skipped when a full chunk was just sent, as with 6 objects and size 3; with size 0 this
        // is the only send and carries every object.
        if ((chunkSize == 0) || (chunkCount > 0))
          prep.executeBatch();
      }
      else
      {
        for(int i=0; i<arr.size(); i++)
        {
          BIOrionObject obj = (BIOrionObject)arr.get(i);
          Delete.loadDeleteStatement(prep, tableDef, type, PropertyValue.makeKeys(obj));
          prep.executeUpdate();
        }

      }
    }
    catch(SQLException e)
    {
      throw new OrionException(e);
    }

    for(int i=0; i<arr.size(); i++)
    {
      BIOrionObject obj = (BIOrionObject)arr.get(i);
      obj.afterDelete(session);
    }

    // Reached only on success; when an exception is thrown the list keeps its objects.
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
