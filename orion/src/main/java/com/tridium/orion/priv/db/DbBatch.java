/*
 * Holds a list of objects of one Orion type, queued by add, for a subclass to write in a single
 * execute call. The constructor captures the session's database, dialect, connection and the table
 * definition for the type, so every subclass works against the same connection and table. The
 * chunk size is shared state that subclasses read to decide how many queued rows go into each JDBC
 * batch.
 */
package com.tridium.orion.priv.db;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.BLocalOrionDatabase;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionType;
import com.tridium.orion.sql.BatchStatement;
import com.tridium.rdb.jdbc.RdbmsDialect;

import java.sql.Connection;

import javax.baja.log.Log;
import javax.baja.util.Array;

public abstract class DbBatch
  implements BatchStatement
{
  public void add(BIOrionObject obj)
  {
    // Compared with equals, so a subtype or any other type is rejected and the batch always
    // targets one table.
    OrionType t = obj.getOrionType();
    if (!t.equals(type))
      throw new OrionException("Type mismatch: object type (" + t + ")  is not the same as the batch type (" + type + ").");

    arr.add(obj);
  }

  public BIOrionObject get(int index) { return (BIOrionObject)arr.get(index); }

  /**
   * Return the size of the batch.
   */
  public int size() { return arr.size(); }

  /**
   * Clear the contents of the batch.  It is not usually necessary to
   * call clear unless you are using the same batch object multiple
   * times -- say to create multiple batches with one "add" loop.
   */
  public void clear() { arr.clear(); }

  /**
   * Get the type this statement works on.
   */
  public OrionType getOrionType() { return type; }

  /**
   * {@inheritDoc}
   */
  public void setChunkSize(int chunkSize)
  {
    // Zero is allowed; in the subclasses it means a single batch holding every queued object.
    if (chunkSize < 0)
    {
      throw new OrionException("Invalid chunkSize of '" + chunkSize + "'.  "
        + "The chunkSize must be >= 0.");
    }
    this.chunkSize = chunkSize;
  }

  /**
   * {@inheritDoc}
   */
  public int getChunkSize() { return chunkSize; }

  ////////////////////////////////////////////////////////////////
  // Attributes
  ////////////////////////////////////////////////////////////////
  protected Log log;
  
  ////////////////////////////////////////////////////////////////
  // Fields
  //
  ////////////////////////////////////////////////////////////////

  protected final DbOrionSession session;
  protected final BLocalOrionDatabase db;
  protected final RdbmsDialect dialect;
  protected final Connection conn;
  protected final OrionType type;
  protected final Array arr;
  protected final TableDefinition tableDef;
  /**
   * Starts at 0, so a new batch sends all its rows at once until setChunkSize is called.
   */
  protected int chunkSize;



  ////////////////////////////////////////////////////////////////
  // Initialization
  ////////////////////////////////////////////////////////////////
  private final void initFields()
  {
    log = Log.getLog("orion.jdbc"); 

  }
  public DbBatch(DbOrionSession session, OrionType type)
  {
    // Runs before the final fields are assigned so the log is ready by the time the constructor
    // returns.
    initFields();

    this.session   = session;
    this.db        = (BLocalOrionDatabase)session.getOrionDatabase();
    this.dialect   = (RdbmsDialect)db.getRdbms().getRdbmsContext();
    this.conn      = session.getConnection();
    this.type      = type;
    // The list is created for the type's class, so later slices of it can be turned into arrays of
    // the queued objects.
    this.arr       = new Array(type.getTypeClass());
    this.tableDef  = TableDefinition.get(db, type);
  }

}
