/*
 * Inserts every queued object and, where the database generates keys, writes those keys back onto
 * the objects. After every beforeInsert hook passes, execute picks one of three paths from the
 * dialect's insertion mode. The sequence path fetches a key before each row, the identity path
 * reads generated keys from the statement, and the lookup path queries keys over the connection
 * after rows are written. Each path caches its prepared statement in prep and sends rows in chunks
 * when the dialect supports batch inserts, or one at a time otherwise. Modified flags are cleared
 * and afterInsert runs only once all rows succeed.
 */
package com.tridium.orion.priv.db;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.db.sql.Insert;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;

import java.sql.SQLException;
import java.sql.Statement;

public class DbBatchInsert
  extends DbBatch
{
  public DbBatchInsert(DbOrionSession session, OrionType type)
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
      // A single veto returns before any row is written and leaves every object queued.
      if (!obj.beforeInsert(session))
      {
        if (log.isTraceOn())
          log.trace("VETOED BATCH INSERT: index " + i + ", object " + obj);
        return;
      }
    }

    try
    {
      // insertion modes: 0 = sequence, 1 = identity, 2 = identity lookup
      switch(dialect.getInsertionMode())
      {
        case 0:   executeSequence(); break;
        case 1:   executeIdentity(); break;
        case 2:   executeIdentityLookup(); break;
        // An unknown mode fails with IllegalStateException, which is not wrapped in
        // OrionException.
        default: throw new IllegalStateException();
      }
    }
    catch(SQLException e)
    {
      throw new OrionException(e);
    }

    for(int i=0; i<arr.size(); i++)
    {
      BIOrionObject obj = (BIOrionObject)arr.get(i);
      // Cleared before afterInsert, so the hook sees the object with no pending changes.
      obj.clearAllModified();
      obj.afterInsert(session);
    }

    clear();
  }

  private final void executeIdentity()
    throws SQLException
  {
    ColumnDefinition identityCol = tableDef.getIdentityColumn();

    if (prep == null)
    {
      String sql = Insert.buildInsertSql(tableDef, false);
      // Generated keys are requested only when the table has an identity column.
      int autoKeys = (identityCol == null) ? Statement.NO_GENERATED_KEYS : Statement.RETURN_GENERATED_KEYS;
      prep = session.makeAutoKeyStatement(db, conn, sql, autoKeys);
    }

    if (dialect.supportsBatchInsert())
    {
      // handle chunking
      int chunkSize = getChunkSize();
      int chunkCount = 0;
      int sliceStart = 0;
      int sliceEnd = 0;

      for(int i=0; i<arr.size(); i++)
      {
        BIOrionObject obj = (BIOrionObject)arr.get(i);
        Insert.loadInsertStatement(prep, tableDef, false, obj);
        prep.addBatch();

        chunkCount++;
        // sliceEnd counts the objects bound so far, so sliceStart to sliceEnd covers exactly the
        // rows in the batch about to run.
        sliceEnd++;
        if ((chunkSize > 0) && (chunkCount >= chunkSize))
        {
          prep.executeBatch();
          // Keys are read right after each chunk so they line up, in order, with that chunk's
          // objects; with chunk size 2 and 5 objects the slices are 0 to 2, 2 to 4, then 4 to 5.
          BIOrionObject[] slice = (BIOrionObject[])arr.slice(sliceStart, sliceEnd).trim();
          Insert.retrieveIdentityKeys(prep, identityCol, slice);
          chunkCount = 0;
          sliceStart = sliceEnd;
        }
      }

      if ((chunkSize == 0) || (chunkCount > 0))
      {
        prep.executeBatch();
        BIOrionObject[] slice = (BIOrionObject[])arr.slice(sliceStart, sliceEnd).trim();
        Insert.retrieveIdentityKeys(prep, identityCol, slice);
      }
    }
    else
    {
      for(int i=0; i<arr.size(); i++)
      {
        BIOrionObject obj = (BIOrionObject)arr.get(i);
        Insert.loadInsertStatement(prep, tableDef, false, obj);
        prep.executeUpdate();
        // Without batch support, each row's generated keys are read right after its own update.
        Insert.retrieveIdentityKeys(prep, identityCol, new BIOrionObject[] { obj });
      }
    }
  }

  private final void executeIdentityLookup()
    throws SQLException
  {
    ColumnDefinition identityCol = tableDef.getIdentityColumn();

    if (prep == null)
    {
      String sql = Insert.buildInsertSql(tableDef, false);
      // A plain statement is used here because the keys are fetched afterward through the
      // connection, not from the statement.
      prep = session.makeStatement(db, conn, sql);
    }

    if (dialect.supportsBatchInsert())
    {
      // handle chunking
      int chunkSize = getChunkSize();
      int chunkCount = 0;
      int sliceStart = 0;
      int sliceEnd = 0;

      for(int i=0; i<arr.size(); i++)
      {
        BIOrionObject obj = (BIOrionObject)arr.get(i);
        Insert.loadInsertStatement(prep, tableDef, false, obj);
        prep.addBatch();

        chunkCount++;
        sliceEnd++;
        if ((chunkSize > 0) && (chunkCount >= chunkSize))
        {
          prep.executeBatch();
          BIOrionObject[] slice = (BIOrionObject[])arr.slice(sliceStart, sliceEnd).trim();
          // The chunk's keys are looked up before the next chunk is bound, and matched to the
          // slice of objects just written.
          Insert.retrieveIdentityLookupKeys(dialect, conn, identityCol, slice);
          chunkCount = 0;
          sliceStart = sliceEnd;
        }
      }

      if ((chunkSize == 0) || (chunkCount > 0))
      {
        prep.executeBatch();
        BIOrionObject[] slice = (BIOrionObject[])arr.slice(sliceStart, sliceEnd).trim();
        Insert.retrieveIdentityLookupKeys(dialect, conn, identityCol, slice);
      }
    }
    else
    {
      for(int i=0; i<arr.size(); i++)
      {
        BIOrionObject obj = (BIOrionObject)arr.get(i);
        Insert.loadInsertStatement(prep, tableDef, false, obj);
        prep.executeUpdate();
        Insert.retrieveIdentityLookupKeys(dialect, conn, identityCol, new BIOrionObject[] { obj });
      }
    }
  }


  private final void executeSequence()
    throws SQLException
  {
    ColumnDefinition identityCol = tableDef.getIdentityColumn();

    if (prep == null)
    {
      // Built with the same true flag that loadInsertStatement receives below, so the SQL and its
      // bound parameters agree.
      String sql = Insert.buildInsertSql(tableDef, true);
      prep = session.makeStatement(db, conn, sql);
    }

    if (dialect.supportsBatchInsert())
    {
      // handle chunking
      int chunkSize = getChunkSize();
      int chunkCount = 0 ;

      for(int i=0; i<arr.size(); i++)
      {
        BIOrionObject obj = (BIOrionObject)arr.get(i);
        // Each object gets its key from the sequence before it is bound, so nothing has to be read
        // back after the batch runs.
        Insert.lookupSequenceKey(dialect, conn, tableDef, identityCol, obj);
        Insert.loadInsertStatement(prep, tableDef, true, obj);
        prep.addBatch();

        chunkCount++;
        if ((chunkSize > 0) && (chunkCount >= chunkSize))
        {
          prep.executeBatch();
          chunkCount = 0;
        }
      }

      if ((chunkSize == 0) || (chunkCount > 0))
      {
        prep.executeBatch();
      }
    }
    else
    {
      for(int i=0; i<arr.size(); i++)
      {
        BIOrionObject obj = (BIOrionObject)arr.get(i);
        Insert.lookupSequenceKey(dialect, conn, tableDef, identityCol, obj);
        Insert.loadInsertStatement(prep, tableDef, true, obj);
        prep.executeUpdate();
      }
    }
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
