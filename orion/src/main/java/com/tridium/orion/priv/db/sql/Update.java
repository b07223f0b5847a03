package com.tridium.orion.priv.db.sql;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.BLocalOrionDatabase;
import com.tridium.orion.BOrionObject;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.audit.BOrionAuditWorker;
import com.tridium.orion.priv.db.ColumnDefinition;
import com.tridium.orion.priv.db.DbOrionSession;
import com.tridium.orion.priv.db.TableDefinition;
import com.tridium.orion.sql.BSqlExtent;
import com.tridium.orion.sql.BSqlField;
import com.tridium.orion.sql.BSqlUpdate;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;

import java.sql.SQLException;

import javax.baja.query.expression.BFieldExpression;
import javax.baja.query.util.Exprs;
import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BVector;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.util.BTypeSpec;

/**
 * Responsible for executing UPDATE statements.
 *
 */
public class Update
  extends SessionHelper
{

///////////////////////////////////////////////////////////
// Operations
///////////////////////////////////////////////////////////

  /**
   * Execute an SQL update operation based on the BSqlUpdate passed.
   *
   * @param  update   BSqlUpdate instance that specifies which table is
   *                  to be updated, along with the key/value pairs of
   *                  fields to update, and a conditional BIExpression
   *                  to define update criteria.
   * @return  Number of records updated.
   */
  public int update(BSqlUpdate update)
  {
    UpdateVisitor updVisitor = new UpdateVisitor(this.db);
    updVisitor.visit(update);
    logBQuery(updVisitor);
    // The visitor's parameters bind the '?' markers of SET and WHERE, in text order.
    return updateOrDelete(
        "UPDATE",
        updVisitor.getQueryString(),
        updVisitor.getParameters()
        );
  }

  /**
   * Default update call. If the object has modified non-key properties,
   * a query is issued to update the database row represented by the
   * <i>obj</i> object. This method is shortcut to the two-parameter
   * update method with the force flag set to false.
   *
   * @param   obj     Object to update.
   */
  public void update(BIOrionObject obj)
  {
    update(obj, false);
  }

  /**
   * Flexible update call. If the object may be written and has modified
   * non-key properties, or if the force parameter is set, a query is
   * issued to update the database row represented by the <i>obj</i>
   * object. The beforeUpdate method will be called, followed by the
   * update operation, auditing, clearAllModified on the object, and then
   * the afterUpdate method.
   *
   * @param  obj      Object to update.
   * @param  force    If true, forces update query to be issued regardless
   *                  of the object's modified state.
   */
  public void update(BIOrionObject obj, boolean force)
  {
    // An object that may not be written is skipped silently: beforeUpdate is not called and its
    // modified state is left as is.
    if (!canWrite(obj))
    {
      return;
    }

    // force bypasses needsUpdate, so a modified key is then caught only inside doUpdate.
    if (force || needsUpdate(obj))
    {
      // A false result vetoes the write, and the object keeps its modified flags.
      if (obj.beforeUpdate(this.session))
      {
        doUpdate(obj, force);
        // Auditing reads isModified, so it must run before clearAllModified below. It is skipped
        // when the session has no user. With force, every non-key property is audited whether it
        // changed or not.
        if (obj.isAuditable() && (session.getUser() != null))
        {
          Property[] props = obj.getOrionType().getProperties();
          for (int i = 0; i < props.length; i++)
          {
            if (!BOrionObject.isKey(props[i]) &&
                (force || obj.isModified(props[i])) &&
                !Flags.isNoAudit((BComplex)obj, props[i]))
            {
              // Audit each updated non-key property.
              BOrionAuditWorker.auditModified(obj, props[i], this.session);
            }
          }
        }
        // The flags are cleared only after doUpdate returns; if it throws, they stay set.
        obj.clearAllModified();
        ((BObject)obj).fw(702, null, null, null, null);
        // afterUpdate runs last, after the flags are cleared.
        obj.afterUpdate(this.session);
      }
      else if (log.isTraceOn())
      {
        log.trace("VETOED UPDATE: " + obj);
      }
    }
  }

/////////////////////////////////////////////////////////////////////////
// Private Methods
/////////////////////////////////////////////////////////////////////////

  /**
   * Determine if properties have been modified. Query is required if a
   * non-key property is modified. Throws an exception if a key property
   * is modified.
   *
   * @param   obj     Object to be tested for at least one modified
   *                  non-key property.
   * @return  True if update is necessary, otherwise false.
   */
  private final boolean needsUpdate(BIOrionObject obj)
  {
    // Properties are checked in order, and the method returns at the first modified non-key
    // property, so keys listed after it are not checked here.
    Property[] props = obj.getOrionType().getProperties();
    for (int i = 0; i < props.length; i++)
      if (BOrionObject.isKey(props[i]))
      {
        if (obj.isModified(props[i]))
          throw new OrionException("Keys cannot be modified");
      }
      else
      {
        if (obj.isModified(props[i]))
          return true;
      }
    return false;
  }

  /**
   * Issue an update query for the row represented by the given object.
   *
   * @param  obj      Object whose row is updated.
   * @param  force    If true, all non-key properties are written, not
   *                  only the modified ones.
   * @return  Number of rows affected by the statement. Will always be <c>
   *          1</c>.
   * @throws  OrionException  if an illegal attempt is made to update
   *                          a key field, or if the row count is not 1.
   */
  private final int doUpdate(BIOrionObject obj, boolean force)
  {
    OrionType t = obj.getOrionType();
    TableDefinition tableDef = TableDefinition.get(db, t);
    // The key check is repeated here because needsUpdate may return before reaching every key, and
    // force skips needsUpdate entirely.
    Property[] props = t.getProperties();

    // Throw exception is an attempt to update a key field is made.
    for (int i = 0; i < props.length; i++)
      if (BOrionObject.isKey(props[i]) && obj.isModified(props[i]))
        throw new OrionException("Keys cannot be modified");

    // Build the SQL string using the building method below.
    String sqlString = buildUpdateSql(tableDef, t, force, obj);

    // Make, load, and execute the SQL statement.
    try
    {
      // Placeholders must be filled in the order buildUpdateSql wrote them. loadUpdateStatement
      // walks the same property order and then the same key order.
      RdbmsPreparedStatement prep = session.makeStatement(db, conn, sqlString);
      loadUpdateStatement(prep, tableDef, t, force, obj);
      int rows = prep.executeUpdate();
      // Any row count other than 1 fails, including 0 when no row matches the key values.
      if (rows != 1)
        throw new OrionException("Unexpected row count during update: " + rows);
      return rows;
    }
    catch (SQLException e)
    {
      // SQLExceptions are wrapped so callers see only OrionException.
      throw new OrionException(e);
    }
  }

  /**
   * Build the update query against the given table for all modified
   * non-key columns of the given object. The logic of the force flag
   * mirrors the usage of the flag in the doUpdate method.
   *
   * @param   tableDef  TableDefinition instance of the object's rdb
   *                    table.
   * @param   t         Type of object being updated. Every keyed-
   *                    property of the table is included in the WHERE
   *                    clause.
   * @param   force     If true, all non-key properties will be included
   *                    in the field list of the built SQL string,
   *                    regardless of their modified state.
   * @param   obj       Object being updated.
   * @return  String containing the update SQL statement.
   */
  public static String buildUpdateSql(TableDefinition tableDef,
                                       OrionType t,
                                       boolean force,
                                       BIOrionObject obj)
  {
    Property[] props = t.getProperties();
    Property[] keys = t.getKey();

    StringBuffer update = new StringBuffer();

    update.append("UPDATE ").append(tableDef.getTableName()).append(" SET ");
    // Exclude non-modified properties from our update query
    int colNums = 0;
    // Example: with non-key properties A, B and C, where only A and C are modified, this builds
    // "UPDATE T SET A = ?, C = ? WHERE (K = ?)".
    for (int i = 0; i < props.length; i++)
    {
      if (!BOrionObject.isKey(props[i]) && (force || obj.isModified(props[i])))
      {
        // colNums counts emitted columns, not properties, so commas fall only between emitted
        // columns.
        if (colNums++ > 0)
          update.append(", ");
        update.append(tableDef.getColumn(props[i]).getColumnName()).append(" = ?");
      }
    }

    update.append(" WHERE ");

    // Add keyed-properties to WHERE clause
    for (int i = 0; i < keys.length; i++)
    {
      // Every key column is matched and the conditions are joined by AND, e.g. "(K1 = ?) AND (K2 =
      // ?)".
      if (i > 0)
        update.append(" AND ");
      update.append("(");
      update.append(tableDef.getColumn(keys[i]).getColumnName());
      update.append(" = ?)");
    }

    return update.toString();
  }

  /**
   * Load a PreparedStatement built by buildUpdateSql with the column
   * values of the given object. The non-key columns are set first (all of
   * them if force is set, otherwise only the modified ones), followed by
   * the key columns used in the WHERE clause.
   *
   * @param   prep      RdbmsPreparedStatement to be loaded with column
   *                    values.
   * @param   tableDef  Table definition object to which the prepared
   *                    statement is linked.
   * @param   t         Type of object being updated.
   * @param   force     If true, all non-key columns are set regardless
   *                    of their modified state.
   * @param   obj       Object being updated - mapped to columns in
   *                    table.
   */
  public static void loadUpdateStatement(RdbmsPreparedStatement prep,
                                            TableDefinition tableDef,
                                            OrionType t,
                                            boolean force,
                                            BIOrionObject obj)
  {
    Property[] props = t.getProperties();
    Property[] keys = t.getKey();

    // JDBC parameter indexes start at 1, and c advances once per placeholder. In the
    // buildUpdateSql example, A gets 1, C gets 2 and the key gets 3.
    int c = 1;
    ColumnDefinition[] colDefs = tableDef.getColumns();

    // Since the column entries are synchronous with the property list,
    // we can lookup the column definition by the index of the
    // corresponding property.

    for (int i = 0; i < props.length; i++)
    {
      // Non-keyed properties are set if modified or if the update
      // is forced.
      if (!BOrionObject.isKey(props[i]) &&
           (force || obj.isModified(props[i])))
      {
        // Get value of object's property and have the translator set
        // the prepared statement
        ColumnDefinition col = colDefs[i];
        // This uses the same selection test as buildUpdateSql. If the two tests ever differ,
        // values bind to the wrong columns.
        col.getTranslator().setPreparedStatementValue(
            prep,
            c++,
            obj.get(props[i]),
            props[i].getFacets() );
      }
    }
    // Key columns are paired with keys[i] by position, so getKeyColumns must list them in the same
    // order as getKey.
    ColumnDefinition[] colKeyDefs = tableDef.getKeyColumns();
    for (int i = 0; i < colKeyDefs.length; i++)
    {
      // Key properties are included every time in the update.
      ColumnDefinition col = colKeyDefs[i];
      col.getTranslator().setPreparedStatementValue(
          prep,
          c++,
          obj.get(keys[i]),
          col.getProperty().getFacets() );
    }
  }

/////////////////////////////////////////////////////////////////////////
// Constructors
/////////////////////////////////////////////////////////////////////////

  public Update(DbOrionSession session)
  {
    super(session);
  }

/////////////////////////////////////////////////////////////////////////
// Inner Classes
/////////////////////////////////////////////////////////////////////////

  /**
   * Specialized SqlVisitor that specializes in UPDATE statement
   * generation.
   */
  public static class UpdateVisitor
      extends SqlVisitor
  {

///////////////////////////////////////////////////////////
// Visit Methods
///////////////////////////////////////////////////////////

    public void visit(BSqlUpdate update)
    {
      initialize();
      // The helper is built with no query. Field references in this visitor go through the
      // visit(BFieldExpression) override below, which does not use helper.
      this.helper = new SqlHelper(this.db, null);

      // Require an updateTable.

      if (update.getUpdateTable().equals(BTypeSpec.DEFAULT))
        throw new OrionException("Cannot update. updateTable is not set.");

      // Column names in SET and WHERE are looked up on this type.
      type = db.getType(update.getUpdateTable()).getOrionType();

      // Create extents.
      queryText.append("UPDATE ");
      // The extent carries no alias, so the table name is written bare.
      visit(new BSqlExtent(update.getUpdateTable()));

      // Create the UPDATE expression.
      queryText.append("SET ");
      try
      {
        // While this is on, values in SET and WHERE become '?' parameters. The finally block turns
        // it off even if visiting throws, so later visits inline literals again.
        setUseParameterSubstitution(true);
        visit(update.getUpdateMap());

        // Apply filter expression
        if (update.hasCondition())
        {
          queryText.append("WHERE ");
          visit(update.getCondition());
        }
      }
      finally
      {
        setUseParameterSubstitution(false);
      }
    }

    /**
     * Append the field name without a table prefix.
     */
    public void visit(BFieldExpression expr)
    {
      // No table prefix is written, since the statement names a single table after UPDATE.
      queryText.append(resolveFieldName(expr));
    }

    /**
     * Extract the unqualified field name from the passed expression node.
     * If the passed expression is simply a BFieldExpression, then the
     * value returned by the getField method will be retrieved and
     * returned, as the column name of the type's property of that name
     * where there is one. If the passed expression is a BSqlField, then the value
     * returned by the getAliasedField method will be retrieved and
     * returned.
     *
     * @param   field   BFieldExpression expression whose field will be
     *                  extracted.
     * @return  String containing the field name provided by the
     *          appropriate method (getField &amp; getAliasedField) of
     *          the passed expression node.
     */
    private final String resolveFieldName(BFieldExpression field)
    {
      if (field instanceof BSqlField)
        return ((BSqlField)field).getAliasedField(db);
      // When the type has no property of that name, the raw field name is used.
      Property p = type.getProperty(field.getField());
      return p == null ? field.getField() : db.getColumnName(type, p);
    }

    /**
     * Visit an update map, appending "name = value" for each BSimple
     * property of the vector.
     *
     * @param   vec   Vector of simple objects to visit.
     */
    protected void visit(BVector vec)
    {
      SlotCursor cursor = vec.getSlots();
      // Only BSimple slots are visited, and i counts visited slots, so a comma goes before every
      // entry but the first. For example, slots a=1 and b=2 give "A = ?, B = ? " with parameters 1
      // then 2.
      for (int i = 0; cursor.next(BSimple.class); ++i)
      {
        if (i > 0)
          queryText.append(", ");
        Property p = type.getProperty(cursor.property().getName());
        queryText.append(p == null ? cursor.property().getName() : db.getColumnName(type, p)).append(" = ");
        // With substitution on, this appends '?' and records the value, unless the value is NULL.
        visit(Exprs.simple(cursor.get().asSimple()));
      }
      queryText.append(' ');
    }

///////////////////////////////////////////////////////////
// Inner Constructors
///////////////////////////////////////////////////////////

    public UpdateVisitor(BLocalOrionDatabase db)
    {
      super(db);
    }

    /** The type whose rows are updated or deleted. */
    OrionType type;
  }
}
