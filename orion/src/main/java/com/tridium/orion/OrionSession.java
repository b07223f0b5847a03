/*
 * Declares the operations of one unit of work on an Orion database: transaction control, DDL,
 * insert, read, update and delete of Orion objects or raw SQL, queries that return cursors, and
 * per-type batch statements. Because it extends Context, a session can be passed wherever a
 * Context is wanted, and the user and facets of its operations come from it. The "mapped" methods
 * take a plain BObject instead of an Orion object.
 */
package com.tridium.orion;

import com.tridium.orion.sql.BSqlUpdate;
import com.tridium.orion.sql.BatchStatement;
import com.tridium.orion.sql.PropertyValue;

import javax.baja.query.BExpression;
import javax.baja.query.BQuery;
import javax.baja.rdb.RdbmsContext;
import javax.baja.rdb.ddl.DdlCommand;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;

/**
 * OrionSession is a unit of work on an Orion database.  It is also
 * the Context of the operations done through it.
 */
public interface OrionSession
  extends Context
{
  public BOrionDatabase getOrionDatabase();

  /**
   * The RDBMS context is what invokeDdl needs, in DbOrionSession, to render a DdlCommand as SQL.
   */
  public RdbmsContext getRdbmsContext();

////////////////////////////////////////////////////////////////
// Transactions
////////////////////////////////////////////////////////////////

  public void setAutoCommit(boolean autoCommit);

  /**
   * In DbOrionSession this reports the JDBC connection's own setting. commit and rollback act on
   * that connection.
   */
  public boolean getAutoCommit();

  public void commit();

  public void rollback();

  /**
   * Once close has run, this returns false; DbOrionSession makes a second close return at once.
   */
  public boolean isOpen();

  public void close();

////////////////////////////////////////////////////////////////
// DDL
////////////////////////////////////////////////////////////////

  public void invokeDdl(DdlCommand ddl);

////////////////////////////////////////////////////////////////
// Insert
////////////////////////////////////////////////////////////////

  public void insert(BIOrionObject object);

  /**
   * Raw-SQL inserts come in a form without parameters and a form with BSimple parameters; updates
   * and deletes follow the same pattern.
   */
  public int insert(String sql);

  public int insert(String sql, BSimple[] params);

  public void mappedInsert(BObject baja);

////////////////////////////////////////////////////////////////
// Read
////////////////////////////////////////////////////////////////

  public boolean exists(BIOrionObject object);

  /**
   * The keys are property/value pairs, as built by PropertyValue.makeKeys when DbOrionSession
   * checks an object.
   */
  public boolean exists(OrionType type, PropertyValue[] keys);

  public BIOrionObject mappedRead(BObject baja);

  public BIOrionObject read(BIOrionObject object);

  /**
   * The read overloads find an object by one simple primary key, by one property/value pair, by
   * several pairs, by SQL, or by a query.
   */
  public BIOrionObject read(OrionType type, BSimple primaryKey);

  public BIOrionObject read(OrionType type, PropertyValue key);

  public BIOrionObject read(OrionType type, PropertyValue[] keys);

  public BIOrionObject read(OrionType type, String sql);

  public BIOrionObject read(OrionType type, String sql, BSimple[] params);

  public BIOrionObject read(BQuery query);

////////////////////////////////////////////////////////////////
// Update
////////////////////////////////////////////////////////////////

  public int update(BSqlUpdate update);

  public int update(String sql);

  public int update(String sql, BSimple[] params);

  public void update(BIOrionObject object);

  public void update(BIOrionObject object, boolean updateAll);

  public void mappedUpdate(BObject baja);

  /**
   * In DbOrionSession, persist updates every property when the keys already exist, and inserts
   * otherwise.
   */
  public void persist(BIOrionObject object);

////////////////////////////////////////////////////////////////
// Delete
////////////////////////////////////////////////////////////////

  public int delete(OrionType type, BExpression where);

  public int delete(String sql);

  public int delete(String sql, BSimple[] params);

  /**
   * mappedDelete reports success as a boolean, while the SQL and expression deletes return an int.
   */
  public boolean mappedDelete(BObject baja);

  public boolean delete(BIOrionObject object);

////////////////////////////////////////////////////////////////
// Select
////////////////////////////////////////////////////////////////

  public OrionCursor select(BQuery query);

  public OrionCursor select(OrionType type, String sql);

  public OrionCursor select(OrionType type, String sql, BSimple[] params);

  public OrionCursor select(OrionType type, PropertyValue key);

  public OrionCursor select(OrionType type, PropertyValue[] keys);

  /**
   * scan takes only a type, while linkedScan also takes an object and a source and target type.
   */
  public OrionCursor scan(OrionType type);

  public OrionCursor linkedScan(BIOrionObject object, OrionType source, OrionType target);

////////////////////////////////////////////////////////////////
// Batches
////////////////////////////////////////////////////////////////

  public BatchStatement batchInsert(OrionType type);

  /**
   * Each batch statement is bound to one type, given when the batch is made.
   */
  public BatchStatement batchUpdate(OrionType type);

  public BatchStatement batchPersist(OrionType type);

  public BatchStatement batchDelete(OrionType type);
}
