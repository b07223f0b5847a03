/*
 * Writes each queued object as an update when a row with its keys already exists, and as an insert
 * otherwise. execute runs one prepared select per object and sorts the objects into an internal
 * update batch and insert batch. It then runs the updates before the inserts and clears all three
 * lists.
 */
package com.tridium.orion.priv.db;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.db.sql.Fetch;
import com.tridium.orion.sql.PropertyValue;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DbBatchPersist
  extends DbBatch
{
  public DbBatchPersist(DbOrionSession session, OrionType type)
  {
    super(session, type);
    this.fetch       = new Fetch(session);
    // The sub-batches keep their own chunk size of 0; setChunkSize on this batch does not reach
    // them.
    this.batchUpdate = new DbBatchUpdate(session, type);
    this.batchInsert = new DbBatchInsert(session, type);
  }

  public void execute()
  {
    if (arr.size() == 0) return;

    TableDefinition tableDef = TableDefinition.get(db, type);

    try
    {
      // The select is built from the first object's keys, so every queued object must have the
      // same key columns.
      PropertyValue[] protoKeys = PropertyValue.makeKeys((BIOrionObject)arr.get(0));
      String sql = fetch.buildPreparedSelect(tableDef, protoKeys);
      RdbmsPreparedStatement prep = session.makeStatement(db, conn, sql);

      for(int i=0; i<arr.size(); i++)
      {
        BIOrionObject obj = (BIOrionObject)arr.get(i);

        PropertyValue[] keys = PropertyValue.makeKeys(obj);
        fetch.loadPreparedSelect(tableDef, keys, prep);
        ResultSet rs = prep.executeQuery();
        // Only whether a row exists matters; its contents are not read.
        if (rs.next())
          batchUpdate.add(obj);
        else
          batchInsert.add(obj);
      }

      batchUpdate.execute();
      batchInsert.execute();
      // A veto inside a sub-batch returns without clearing it, so these calls drop such objects
      // rather than carry them into the next execute.
      batchUpdate.clear();
      batchInsert.clear();
      clear();
    }
    catch(SQLException e)
    {
      throw new OrionException(e);
    }
  }

  ////////////////////////////////////////////////////////////////
  // Fields
  //
  ////////////////////////////////////////////////////////////////

  private final Fetch fetch;
  private final DbBatchUpdate batchUpdate;
  private final DbBatchInsert batchInsert;


}
