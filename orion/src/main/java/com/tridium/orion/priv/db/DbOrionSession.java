/*
 * Implements OrionSession over a single JDBC connection, taken from the database's RDBMS when the
 * session is built. Each data operation makes a new helper (Insert, Read, Update, Delete, Select,
 * Scan, LinkedScan, Ddl or SessionHelper) around this session and passes the call on, so helpers
 * reach the connection and database through its getters. The Context methods pass through to the
 * wrapped context, or fall back to system defaults when it is null. close marks the session
 * closed, unregisters it from the shared session manager, closes the connection and always reports
 * to the database.
 */
package com.tridium.orion.priv.db;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.BLocalOrionDatabase;
import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.OrionCursor;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionSession;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.db.sql.Ddl;
import com.tridium.orion.priv.db.sql.Delete;
import com.tridium.orion.priv.db.sql.Insert;
import com.tridium.orion.priv.db.sql.LinkedScan;
import com.tridium.orion.priv.db.sql.Read;
import com.tridium.orion.priv.db.sql.Scan;
import com.tridium.orion.priv.db.sql.Select;
import com.tridium.orion.priv.db.sql.SessionHelper;
import com.tridium.orion.priv.db.sql.Update;
import com.tridium.orion.priv.util.MapHelper;
import com.tridium.orion.priv.util.OrionSessionManager;
import com.tridium.orion.sql.BSqlUpdate;
import com.tridium.orion.sql.BatchStatement;
import com.tridium.orion.sql.PropertyValue;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;

import java.sql.Connection;
import java.sql.SQLException;

import javax.baja.query.BExpression;
import javax.baja.query.BQuery;
import javax.baja.rdb.RdbmsContext;
import javax.baja.rdb.ddl.DdlCommand;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;

/**
 * DbOrionSession is a session on a local Orion database: one JDBC
 * connection, autocommit on by default.  Each operation hands on to
 * the helper of the same name.
 */
public class DbOrionSession
  implements OrionSession
{
////////////////////////////////////////////////////////////////
// Database
////////////////////////////////////////////////////////////////

  public BOrionDatabase getOrionDatabase() { return db; }

  /**
   * Returns the same database as getOrionDatabase, typed as BOrionDatabase.
   */
  public BOrionDatabase getDb() { return db; }

  public Connection getConnection() { return conn; }

  /**
   * Fetched from the database's RDBMS on every call; invokeDdl uses it to render the DDL command.
   */
  public RdbmsContext getRdbmsContext() { return db.getRdbms().getRdbmsContext(); }

  /**
   * The statement is prepared on the connection passed in, which need not be this session's.
   */
  public RdbmsPreparedStatement makeStatement(BLocalOrionDatabase db, Connection conn, String sql)
    throws SQLException
  {
    return new RdbmsPreparedStatement(conn.prepareStatement(sql));
  }

  /**
   * @param autoKeys Statement.RETURN_GENERATED_KEYS or NO_GENERATED_KEYS
   */
  public RdbmsPreparedStatement makeAutoKeyStatement(BLocalOrionDatabase db, Connection conn, String sql, int autoKeys)
    throws SQLException
  {
    // autoKeys is passed straight to Connection.prepareStatement(sql, int), so generated keys are
    // available only when RETURN_GENERATED_KEYS is given.
    return new RdbmsPreparedStatement(conn.prepareStatement(sql, autoKeys));
  }

////////////////////////////////////////////////////////////////
// Transactions
////////////////////////////////////////////////////////////////

  public void setAutoCommit(boolean autoCommit)
  {
    // SQLException is wrapped in the unchecked OrionException; the next three transaction methods
    // do the same.
    try { conn.setAutoCommit(autoCommit); }
    catch (SQLException e) { throw new OrionException(e); }
  }

  public boolean getAutoCommit()
  {
    try { return conn.getAutoCommit(); }
    catch (SQLException e) { throw new OrionException(e); }
  }

  public void commit()
  {
    try { conn.commit(); }
    catch (SQLException e) { throw new OrionException(e); }
  }

  public void rollback()
  {
    try { conn.rollback(); }
    catch (SQLException e) { throw new OrionException(e); }
  }

  public boolean isOpen() { return open; }

  public void close()
  {
    // The flag is cleared first, so any later call returns here, even if the first close threw.
    if (!open) return;
    open = false;
    // The session manager is told before the connection closes.
    spy.closeSpy(this);
    // sessionClosed runs in the finally block, so the database hears of the close even when
    // conn.close throws; the wrapped OrionException then still propagates.
    try { conn.close(); }
    catch (SQLException e) { throw new OrionException(e); }
    finally { db.sessionClosed(this); }
  }

////////////////////////////////////////////////////////////////
// DDL
////////////////////////////////////////////////////////////////

  public void invokeDdl(DdlCommand cmd) { new Ddl(this).invokeDdl(cmd.getDdl(getRdbmsContext())); }

////////////////////////////////////////////////////////////////
// Insert
////////////////////////////////////////////////////////////////

  public void insert(BIOrionObject object) { new Insert(this).insert(object); }

  /**
   * The "INSERT" label and the SQL go to SessionHelper.updateOrDelete, the same method
   * update(String) uses with "UPDATE", and its int is returned unchanged.
   */
  public int insert(String sql) { return new SessionHelper(this).updateOrDelete("INSERT", sql); }

  public int insert(String sql, BSimple[] params) { return new SessionHelper(this).updateOrDelete("INSERT", sql, params); }

  /**
   * After mapping, the object takes the same path as a direct insert(BIOrionObject).
   */
  public void mappedInsert(BObject baja) { insert(mapHelper.mapForInsert(baja)); }

////////////////////////////////////////////////////////////////
// Read
////////////////////////////////////////////////////////////////

  public boolean exists(BIOrionObject object) { return exists(object.getOrionType(), PropertyValue.makeKeys(object)); }

  /**
   * exists(BIOrionObject) ends here too, with keys built from the object by
   * PropertyValue.makeKeys.
   */
  public boolean exists(OrionType type, PropertyValue[] keys) { return new Read(this).exists(type, keys); }

  public BIOrionObject mappedRead(BObject baja)
  {
    BIOrionObject object = mapHelper.mapForRead(baja);
    // Returns the mapped object itself, not read's result, and returns null when read returns
    // null.
    if (read(object) == null) return null;
    return object;
  }

  public BIOrionObject read(BIOrionObject object) { return new Read(this).read(object); }

  public BIOrionObject read(OrionType type, BSimple key) { return new Read(this).read(type, key); }

  public BIOrionObject read(OrionType type, PropertyValue key) { return new Read(this).read(type, key); }

  public BIOrionObject read(OrionType type, PropertyValue[] keys) { return new Read(this).read(type, keys); }

  /**
   * The parameterless SQL form passes null params to the same Read method as the overload below.
   */
  public BIOrionObject read(OrionType type, String sql) { return new Read(this).read(type, sql, null); }

  public BIOrionObject read(OrionType type, String sql, BSimple[] params) { return new Read(this).read(type, sql, params); }

  public BIOrionObject read(BQuery query) { return new Read(this).read(query); }

////////////////////////////////////////////////////////////////
// Update
////////////////////////////////////////////////////////////////

  public int update(BSqlUpdate update) { return new Update(this).update(update); }

  /**
   * Shares SessionHelper.updateOrDelete with the raw inserts; only the label differs.
   */
  public int update(String sql) { return new SessionHelper(this).updateOrDelete("UPDATE", sql); }

  public int update(String sql, BSimple[] params) { return new SessionHelper(this).updateOrDelete("UPDATE", sql, params); }

  public void update(BIOrionObject object) { new Update(this).update(object); }

  public void update(BIOrionObject object, boolean updateAll) { new Update(this).update(object, updateAll); }

  public void mappedUpdate(BObject baja) { update(mapHelper.mapForUpdate(baja)); }

  public void persist(BIOrionObject object)
  {
    // Two steps: an exists query, then either a full update (updateAll true, every property
    // written) or an insert.
    if (exists(object)) update(object, true);
    else insert(object);
  }

////////////////////////////////////////////////////////////////
// Delete
////////////////////////////////////////////////////////////////

  public int delete(OrionType type, BExpression where) { return new Delete(this).delete(type, where); }

  /**
   * Raw-SQL deletes use the Delete helper rather than SessionHelper, unlike raw inserts and
   * updates.
   */
  public int delete(String sql) { return new Delete(this).delete(sql); }

  public int delete(String sql, BSimple[] params) { return new Delete(this).delete(sql, params); }

  /**
   * The mapped object is deleted through delete(BIOrionObject), and its boolean is returned.
   */
  public boolean mappedDelete(BObject baja) { return delete(mapHelper.mapForDelete(baja)); }

  public boolean delete(BIOrionObject object) { return new Delete(this).delete(object); }

////////////////////////////////////////////////////////////////
// Select
////////////////////////////////////////////////////////////////

  public OrionCursor select(BQuery query) { return new Select(this).select(query); }

  /**
   * The parameterless SQL select passes null params, as the raw read does.
   */
  public OrionCursor select(OrionType type, String sql) { return new Select(this).select(type, sql, null); }

  public OrionCursor select(OrionType type, String sql, BSimple[] params) { return new Select(this).select(type, sql, params); }

  public OrionCursor select(OrionType type, PropertyValue key) { return new Select(this).select(type, key); }

  public OrionCursor select(OrionType type, PropertyValue[] keys) { return new Select(this).select(type, keys); }

  public OrionCursor scan(OrionType type) { return new Scan(this).scan(type); }

  public OrionCursor linkedScan(BIOrionObject object, OrionType source, OrionType target)
  {
    return new LinkedScan(this).linkedScan(object, source, target);
  }

////////////////////////////////////////////////////////////////
// Batches
////////////////////////////////////////////////////////////////

  public BatchStatement batchInsert(OrionType type) { return new DbBatchInsert(this, type); }

  /**
   * Each batch object is built around this session and the given type.
   */
  public BatchStatement batchUpdate(OrionType type) { return new DbBatchUpdate(this, type); }

  public BatchStatement batchPersist(OrionType type) { return new DbBatchPersist(this, type); }

  public BatchStatement batchDelete(OrionType type) { return new DbBatchDelete(this, type); }

////////////////////////////////////////////////////////////////
// Context
////////////////////////////////////////////////////////////////

  public Context getBase() { return context; }
  /**
   * With no context, the language is the system language, facets are BFacets.DEFAULT, and getFacet
   * and getUser return null.
   */
  public String getLanguage() { return context != null ? context.getLanguage() : Sys.getLanguage(); }
  public BFacets getFacets() { return context != null ? context.getFacets() : BFacets.DEFAULT; }
  public BObject getFacet(String name) { return context != null ? context.getFacet(name) : null; }
  public BUser getUser() { return context != null ? context.getUser() : null; }

////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

  /**
   * Open a session on the database; the context may be null.
   */
  public DbOrionSession(BLocalOrionDatabase db, Context context)
  {
    // The fields are set before connecting. If getConnection throws, the OrionException names the
    // database id, and the session is never registered with the manager.
    this.db = db;
    this.context = context;
    this.mapHelper = new MapHelper();
    try
    {
      this.conn = db.getRdbms().getConnection();
    }
    catch (Exception e)
    {
      throw new OrionException("Cannot connect to " + db.getId(), e);
    }
    // The session is registered only after a connection was obtained, which pairs it with the
    // closeSpy call in close.
    spy.openSpy(this);
  }

  private BLocalOrionDatabase db;
  private Context context;
  private Connection conn;
  private MapHelper mapHelper;
  /**
   * Starts true; only close sets it to false.
   */
  private boolean open = true;
  /**
   * Static, so a single manager is shared by every DbOrionSession.
   */
  private static final OrionSessionManager spy = new OrionSessionManager();
}
