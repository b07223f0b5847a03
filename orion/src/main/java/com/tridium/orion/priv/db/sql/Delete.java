package com.tridium.orion.priv.db.sql;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.BLocalOrionDatabase;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.audit.BOrionAuditWorker;
import com.tridium.orion.priv.db.DbOrionSession;
import com.tridium.orion.priv.db.TableDefinition;
import com.tridium.orion.sql.PropertyValue;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;

import java.sql.SQLException;

import javax.baja.query.BExpression;
import javax.baja.sys.BSimple;
import javax.baja.sys.Property;

/**
 * Responsible for executing DELETE statements.
 */
public class Delete
  extends SessionHelper
{
///////////////////////////////////////////////////////////
// Operations
///////////////////////////////////////////////////////////

  /**
   * Delete the row of the object: beforeDelete can veto, afterDelete
   * runs when it went.
   *
   * @return true when a row was deleted.
   */
  public boolean delete(BIOrionObject obj)
  {
    // An object that cannot be written returns false before beforeDelete runs, so no hook fires.
    if (!canWrite(obj))
      return false;

    // A veto returns false without touching the database.
    if (!obj.beforeDelete(session))
    {
      if (log.isTraceOn())
        log.trace("VETOED DELETE: " + obj);
      return false;
    }

    OrionType type = obj.getOrionType();
    TableDefinition tableDef = TableDefinition.get(db, type);
    PropertyValue[] keys = PropertyValue.makeKeys(obj);
    if (keys.length == 0) // an association has no key: match every column
      keys = PropertyValue.make(obj, type.getPersistentProperties());
    try
    {
      RdbmsPreparedStatement ps = session.makeStatement(db, conn, buildDeleteSql(tableDef, type, keys));
      loadDeleteStatement(ps, tableDef, type, keys);
      // When no row matched, false comes back and neither the audit nor afterDelete runs.
      if (ps.executeUpdate() == 0)
        return false;
    }
    catch (SQLException e)
    {
      throw new OrionException(e);
    }

    // Deletes are audited only when the session has a user.
    if (obj.isAuditable() && session.getUser() != null)
      BOrionAuditWorker.auditDeleted(obj, session);

    // afterDelete runs only once the row is gone and any audit is written.
    obj.afterDelete(session);
    return true;
  }

  /**
   * Delete the rows of the type that match the expression.
   *
   * @return the number of rows deleted.
   */
  public int delete(OrionType type, BExpression where)
  {
    DeleteVisitor v = new DeleteVisitor(db);
    v.visit(type, where);
    logBQuery(v);
    return updateOrDelete("DELETE", v.getQueryString(), v.getParameters());
  }

  /**
   * Execute a raw DELETE statement.
   */
  public int delete(String sql)
  {
    return updateOrDelete("DELETE", sql);
  }

  /**
   * Execute a raw DELETE statement with '?' parameters.
   */
  public int delete(String sql, BSimple[] params)
  {
    return updateOrDelete("DELETE", sql, params);
  }

///////////////////////////////////////////////////////////
// Statics
///////////////////////////////////////////////////////////

  /**
   * DELETE FROM table WHERE (k = ?) AND ... for the key properties.
   */
  public static String buildDeleteSql(TableDefinition tableDef, OrionType t, PropertyValue[] keys)
  {
    // With keys a and b this gives "DELETE FROM t WHERE (a = ?) AND (b = ?)", using the table's
    // column names.
    StringBuffer sql = new StringBuffer("DELETE FROM ").append(tableDef.getTableName()).append(" WHERE ");
    for (int i = 0; i < keys.length; i++)
    {
      if (i > 0)
        sql.append(" AND ");
      sql.append('(').append(tableDef.getColumn(keys[i].getProperty()).getColumnName()).append(" = ?)");
    }
    return sql.toString();
  }

  /**
   * Bind the key values to a statement of buildDeleteSql.
   */
  public static void loadDeleteStatement(RdbmsPreparedStatement ps, TableDefinition tableDef, OrionType t, PropertyValue[] keys)
  {
    for (int i = 0; i < keys.length; i++)
    {
      Property p = keys[i].getProperty();
      // Parameters are 1-based and bound in key order, matching the placeholders of
      // buildDeleteSql.
      tableDef.getColumn(p).getTranslator().setPreparedStatementValue(ps, i + 1, keys[i].getValue(), p.getFacets());
    }
  }

  public Delete(DbOrionSession session)
  {
    super(session);
  }

///////////////////////////////////////////////////////////
// Inner Classes
///////////////////////////////////////////////////////////

  /**
   * Writes DELETE FROM table WHERE expression.
   */
  static class DeleteVisitor
    extends Update.UpdateVisitor
  {
    void visit(OrionType type, BExpression where)
    {
      initialize();
      this.type = type;
      queryText.append("DELETE FROM ").append(db.getTableName(type)).append(' ');
      // A null expression leaves no WHERE clause, so every row of the type's table is deleted.
      if (where == null) return;
      queryText.append("WHERE ");
      // Parameter substitution is turned on only for the WHERE part.
      setUseParameterSubstitution(true);
      visit(where);
    }

    DeleteVisitor(BLocalOrionDatabase db)
    {
      super(db);
    }
  }
}
