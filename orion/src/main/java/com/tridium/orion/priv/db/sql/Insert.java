package com.tridium.orion.priv.db.sql;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.BOrionObject;
import com.tridium.orion.OrionException;
import com.tridium.orion.priv.audit.BOrionAuditWorker;
import com.tridium.orion.priv.db.ColumnDefinition;
import com.tridium.orion.priv.db.DbOrionSession;
import com.tridium.orion.priv.db.TableDefinition;
import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.jdbc.RdbmsResultSet;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.util.Array;
import javax.baja.util.BUuid;
import javax.baja.util.TextUtil;

/**
 * Insert a new record in the database.
 */
public class Insert
  extends SessionHelper
{
  public void insert(BIOrionObject o)
  {
    try
    {
      // A read-only connection is rejected before any hook runs.
      if (conn.isReadOnly())
        throw new OrionException("This is a readonly database context.");

      // The database is set before beforeInsert, so the hook can use it.
      o.setOrionDatabase(db);

      // On a veto nothing is written, nothing is audited and afterInsert does not run.
      if(o.beforeInsert(session))
      {
        doInsert(o);
        // Cleared after the insert, so generated keys and UUIDs written back to the object do not
        // remain marked as modified.
        o.clearAllModified();
        ((BObject)o).fw(702, null, null, null ,null);

        // Inserts are audited only when the session has a user.
        if (o.isAuditable() && session.getUser() != null)
          BOrionAuditWorker.auditCreated(o, session);

        o.afterInsert(session);
      }
      else
      {
        if (log.isTraceOn())
          log.trace("VETOED INSERT: " + o);
      }
    }
    catch (SQLException x)
    {
      throw new OrionException(x);
    }
  }

  /**
   * Insert the object with its keys as they are set, identity included,
   * through the path used when keys are generated locally. The migrator
   * copies rows this way, so that references to them stay valid.
   */
  public void insertWithKeys(BIOrionObject o)
    throws SQLException
  {
    TableDefinition tableDef = TableDefinition.get(db, o.getOrionType());
    // The flag is true, so the identity column is included and bound from the object's current
    // value.
    RdbmsPreparedStatement ps = session.makeStatement(db, conn, buildInsertSql(tableDef, true));
    loadInsertStatement(ps, tableDef, true, o);
    ps.executeUpdate();
  }

//////////////////////////////////////////////////////////////////////////
//Private
//////////////////////////////////////////////////////////////////////////

  private final void doInsert(BIOrionObject o)
    throws SQLException
  {
    // The dialect picks the strategy: 0 fetches a sequence value first, 1 reads generated keys
    // from the statement, and 2 runs an identity lookup query afterwards. Any other value throws.
    int creationMode = dialect.getInsertionMode();
    switch(creationMode)
    {
      case 0 : createViaSequence(o);  break;
      case 1 : createViaIdentity(o);  break;
      case 2 : createViaIdentityLookup(o);  break;

      default : throw new IllegalStateException();
    }
  }

  /**
   * This strategy is for databases which support key generation
   * via IDENTITY columns.  The generated keys are read back from
   * the statement after the insert.
   */
  private final void createViaIdentity(BIOrionObject o)
    throws SQLException
  {
    TableDefinition tableDef = TableDefinition.get(db, o.getOrionType());
    ColumnDefinition idCol = tableDef.getIdentityColumn();

    String sql = buildInsertSql(tableDef, false);

    // Without an identity column, no generated keys are requested.
    int autoKeys = Statement.RETURN_GENERATED_KEYS;
    if (idCol == null) autoKeys = Statement.NO_GENERATED_KEYS;

    RdbmsPreparedStatement ps = session.makeAutoKeyStatement(db, conn, sql, autoKeys);

    // Load insert values
    loadInsertStatement(ps, tableDef, false, o);

    // Execute INSERT
    ps.executeUpdate();

    // Get keys
    retrieveIdentityKeys(ps, idCol, new BIOrionObject[] {o});
  }

  private final void createViaIdentityLookup(BIOrionObject o)
    throws SQLException
  {
    TableDefinition tableDef = TableDefinition.get(db, o.getOrionType());
    ColumnDefinition idCol = tableDef.getIdentityColumn();

    String sql = buildInsertSql(tableDef, false);

    // A plain statement is enough here; the key is read afterwards by a separate query on the same
    // connection, so that query must run after executeUpdate.
    RdbmsPreparedStatement ps = session.makeStatement(db, conn, sql);

    // Load insert values
    loadInsertStatement(ps, tableDef, false, o);

    // Execute
    ps.executeUpdate();

    // Get keys
    retrieveIdentityLookupKeys(dialect, conn, idCol, new BIOrionObject[] {o});
  }

  /**
   * This strategy is for databases which support key generation
   * via SEQUENCE columns.  The key value is explicitly fetched via
   * the database's sequence generator.
   */
  private final void createViaSequence(BIOrionObject o)
    throws SQLException
  {
    TableDefinition tableDef = TableDefinition.get(db, o.getOrionType());
    ColumnDefinition idCol = tableDef.getIdentityColumn();
    // The identity column is included, because its value comes from the sequence before the
    // insert.
    String sql = buildInsertSql(tableDef, true);
    // The sequence key is fetched before the values are bound, so loadInsertStatement binds it
    // with the rest of the row.
    RdbmsPreparedStatement ps = session.makeStatement(db, conn, sql);

    // Generate the primary key by executing a SQL statement directly so
    // that we can set it in the insert data.
    lookupSequenceKey(dialect, conn, tableDef, idCol, o);

    // Load insert values
    loadInsertStatement(ps, tableDef, true, o);

    // Execute INSERT
    ps.executeUpdate();
  }

//////////////////////////////////////////////////////////////////////////
// Statics
//////////////////////////////////////////////////////////////////////////

  /**
   * createViaIdentity() must call this method to fetch the key after
   * the insert.
   */
  public static void retrieveIdentityKeys(RdbmsPreparedStatement ps, ColumnDefinition idCol, BIOrionObject[] objs)
    throws SQLException
  {
    // With no identity column the generated keys are never read and the objects are left
    // unchanged.
    if (idCol == null) return;

    // Grab the key value (if any).
    // If more than one record was inserted, the RS
    // will have multiple rows.
    RdbmsResultSet keys = new RdbmsResultSet(ps.getGeneratedKeys());
    Property p = idCol.getProperty();
    // The first next() moves to row 1; objs[i] then takes row i + 1, so rows must come back in
    // insert order. The results of next() are not checked.
    keys.next();
    for (int i=0;i<objs.length; i++)
    {
      objs[i].set(p, idCol.getTranslator().getResultSetValue(keys, 1, p.getFacets()));
      keys.next();
    }
  }

  /**
   * createViaIdentityLookup() must call this method to fetch the key after
   * the insert.
   */
  public static void retrieveIdentityLookupKeys(RdbmsDialect dialect, Connection conn,
                                          ColumnDefinition idCol, BIOrionObject[] objs)
    throws SQLException
  {
    // With no identity column no lookup query runs.
    if (idCol == null) return;

    // Grab the key value (if any).
    // If more than one record was inserted, the RS
    // will have multiple rows.
    Statement st = conn.createStatement();
    try
    {
      // The lookup text comes from the dialect and must run on the connection that did the insert;
      // rows are assigned to objs in order.
      RdbmsResultSet keys = new RdbmsResultSet(st.executeQuery(dialect.getIdentityLookup()));
      Property p = idCol.getProperty();
      keys.next();
      for (int i=0;i<objs.length; i++)
      {
        objs[i].set(p, idCol.getTranslator().getResultSetValue(keys, 1, p.getFacets()));
        keys.next();
      }
    }
    finally
    {
      st.close();
    }
  }

  /**
   * createViaSequence() must call this method to fetch the next key
   * in the sequence.
   */
  public static void lookupSequenceKey(RdbmsDialect dialect, Connection conn, TableDefinition tableDef,
                                       ColumnDefinition idCol, BIOrionObject o)
    throws SQLException
  {
    // With no identity column no sequence query runs and the object keeps its key.
    if (idCol == null) return;

    // Grab the key value (if any) and set on the object.
    Statement st = conn.createStatement();
    try
    {
      // The dialect builds the sequence query from the table name.
      RdbmsResultSet keys = new RdbmsResultSet(st.executeQuery(dialect.getSequenceLookup(tableDef.getTableName())));
      Property p = idCol.getProperty();
      keys.next();
      // Only the first row is used.
      o.set(p, idCol.getTranslator().getResultSetValue(keys, 1, p.getFacets()));
    }
    finally
    {
      st.close();
    }
  }

  /**
   * This method builds a SQL INSERT statement for the columns
   * of the given table.
   * Values are inserted as "?" so that a PreparedStatement can
   * be used.
   */
  public static String buildInsertSql(TableDefinition def, boolean keysGeneratedLocally)
  {
    ColumnDefinition[] cols = def.getColumns();

    Array colNames  = new Array(String.class);
    Array questions = new Array(String.class);
    for(int i=0;i<cols.length;i++)
    {
      // Identity columns are only included when keys are generated locally.
      if (!BOrionObject.isIdentity(cols[i].getProperty()) || keysGeneratedLocally)
      {
        colNames.add(cols[i].getColumnName());
        questions.add("?");
      }
    }

    // For columns id (identity), name and ts with keysGeneratedLocally false this gives "INSERT
    // INTO t (name,ts) VALUES (?,?)".
    return "INSERT INTO " + def.getTableName() + " (" + TextUtil.join((String[])colNames.trim(), ',') + ") VALUES (" + TextUtil.join((String[])questions.trim(), ',') + ')';
  }

  /**
   * This method binds the values of the object to an INSERT statement.
   */
  public static void loadInsertStatement(RdbmsPreparedStatement ps, TableDefinition def, boolean keysGeneratedLocally, BIOrionObject o)
  {
    // pos advances only for bound columns, so it matches the placeholders of buildInsertSql only
    // when both are called with the same keysGeneratedLocally.
    int pos = 1;
    ColumnDefinition[] cols = def.getColumns();
    for(int i=0;i<cols.length;i++)
    {
      Property p = cols[i].getProperty();
      BValue v = o.get(cols[i].getProperty());

      // A key still holding BUuid.NULL gets a new UUID, which is written back to the object. This
      // happens before the identity skip below, so it applies even to columns that are not bound.
      if (BOrionObject.isKey(p) && v.equals(BUuid.NULL))
      {
        v = BUuid.make();
        o.set(cols[i].getProperty(), v);
      }

      // Have to skip over identity columns
      if (BOrionObject.isIdentity(p) && !keysGeneratedLocally) continue;
      cols[i].getTranslator().setPreparedStatementValue(ps, pos++, v, p.getFacets());
    }
  }

//////////////////////////////////////////////////////////////////////////
// Construction
//////////////////////////////////////////////////////////////////////////

  /**
   * Constructor.
   */
   public Insert(DbOrionSession session)
  {
    super(session);
  }
}
