package com.tridium.orion.priv.db.sql;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.BLocalOrionDatabase;
import com.tridium.orion.priv.db.ColumnDefinition;
import com.tridium.orion.priv.db.DbOrionSession;
import com.tridium.orion.priv.db.TableDefinition;
import com.tridium.orion.priv.db.trans.TranslatorFactory;
import com.tridium.orion.sql.PropertyValue;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.jdbc.RdbmsResultSet;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Property;

/**
 * Base of the helpers that read records: builds the SELECTs and
 * materializes rows as Orion objects.
 */
public class Fetch
  extends SessionHelper
{
//////////////////////////////////////////////////////////////////////////
// SQL
//////////////////////////////////////////////////////////////////////////

  /**
   * SELECT of the table-qualified columns FROM the table.
   */
  public StringBuffer makeSqlForType(TableDefinition td)
  {
    StringBuffer sql = new StringBuffer("SELECT ");
    ColumnDefinition[] cols = td.getColumns();
    for (int i = 0; i < cols.length; ++i)
    {
      if (i > 0) sql.append(", ");
      // Columns are qualified with the table name so they stay unambiguous when joins are
      // appended, as LinkedScan does; columns a and b of t give "SELECT t.a, t.b FROM t".
      sql.append(td.getTableName()).append('.').append(cols[i].getColumnName());
    }
    return sql.append(" FROM ").append(td.getTableName());
  }

  /**
   * The SELECT of the type with a WHERE on each property value.
   */
  public String buildPreparedSelect(TableDefinition td, PropertyValue[] values)
  {
    StringBuffer sql = makeSqlForType(td);
    for (int i = 0; i < values.length; ++i)
    {
      // The first value opens the WHERE and the rest are ANDed; with no values there is no WHERE
      // and every row is selected.
      sql.append(i == 0 ? " WHERE " : " AND ");
      sql.append('(').append(td.getTableName()).append('.')
         .append(td.getColumn(values[i].getProperty()).getColumnName()).append(" = ?)");
    }
    return sql.toString();
  }

  /**
   * Bind the property values to a statement of buildPreparedSelect.
   */
  public void loadPreparedSelect(TableDefinition td, PropertyValue[] values, RdbmsPreparedStatement ps)
  {
    for (int i = 0; i < values.length; ++i)
    {
      Property p = values[i].getProperty();
      // Positions i + 1 follow the placeholder order of buildPreparedSelect for the same values
      // array.
      td.getColumn(p).getTranslator().setPreparedStatementValue(ps, i + 1, values[i].getValue(), p.getFacets());
    }
  }

//////////////////////////////////////////////////////////////////////////
// Fetching
//////////////////////////////////////////////////////////////////////////

  /**
   * Select the record with the property values and materialize it,
   * into obj when one is given; null when there is none.
   */
  public BIOrionObject prepareAndFetchRecord(BLocalOrionDatabase db, Connection conn, BIOrionObject obj,
                                             TableDefinition td, PropertyValue[] values)
    throws SQLException
  {
    String sql = buildPreparedSelect(td, values);
    if (log.isTraceOn())
      log.trace(sql);
    RdbmsPreparedStatement ps = session.makeStatement(db, conn, sql);
    loadPreparedSelect(td, values, ps);
    return fetchRecord(obj, td, ps.executeQuery());
  }

  /**
   * Materialize the first row of the result set, into obj when one
   * is given; null when there is no row.
   */
  public BIOrionObject fetchRecord(BIOrionObject obj, TableDefinition td, ResultSet rs)
    throws SQLException
  {
    try
    {
      // Only the first row is read; any further rows are ignored.
      if (!rs.next()) return null;
      // With no object given, a fresh instance of the table's type is filled.
      if (obj == null) obj = (BIOrionObject)td.getOrionType().getInstance();
      // Columns are located by name here, so the result need not follow getColumns order.
      setPropertyValues(td, obj, new RdbmsResultSet(rs), true);
      obj.setOrionDatabase(db);
      ((BObject)obj).fw(702, null, null, null, null);
      return obj;
    }
    finally
    {
      // The result set is closed on every path, the no-row return included.
      rs.close();
    }
  }

  /**
   * Set the object's properties from the current row: by position,
   * or by column name for raw SQL.  SQL NULLs are flagged null.
   */
  public void setPropertyValues(TableDefinition td, BIOrionObject obj, RdbmsResultSet rs, boolean isRawSql)
  {
    ColumnDefinition[] cols = td.getColumns();
    for (int i = 0; i < cols.length; ++i)
    {
      Property p = cols[i].getProperty();
      // By position, the result columns must come in getColumns order, as makeSqlForType writes
      // them.
      int index = i + 1;
      if (isRawSql)
      {
        // A column missing from a raw result is skipped, and the property keeps its current value
        // and null flag.
        try { index = rs.getResultSet().findColumn(cols[i].getColumnName()); }
        catch (SQLException e) { continue; }
      }
      boolean isNull = rs.isNull(index);
      ((BObject)obj).fw(704, p, Boolean.valueOf(isNull), null, null);
      // An SQL NULL sets the property to its default value.
      obj.set(p, isNull ? p.getDefaultValue() : cols[i].getTranslator().getResultSetValue(rs, index, p.getFacets()));
    }
    // The loaded values are cleared of their modified state, so they do not count as changes.
    obj.clearAllModified();
  }

  /**
   * Run a query, with '?' parameters when params is not null.
   */
  public ResultSet makeQueryResultSet(String sql, BSimple[] params)
    throws SQLException
  {
    if (log.isTraceOn())
      log.trace(sql);
    if (params == null)
      return conn.createStatement().executeQuery(sql);

    RdbmsPreparedStatement ps = session.makeStatement(db, conn, sql);
    for (int i = 0; i < params.length; i++)
      TranslatorFactory.make(dialect, params[i]).setPreparedStatementValue(ps, i + 1, params[i], null);
    return ps.executeQuery();
  }

  public Fetch(DbOrionSession session)
  {
    super(session);
  }
}
