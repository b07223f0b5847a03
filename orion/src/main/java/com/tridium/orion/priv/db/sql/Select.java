package com.tridium.orion.priv.db.sql;

import com.tridium.orion.OrionCursor;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.db.DbCursor;
import com.tridium.orion.priv.db.DbOrionSession;
import com.tridium.orion.priv.db.EmptyOrionCursor;
import com.tridium.orion.priv.db.QueryResolveCursor;
import com.tridium.orion.priv.db.TableDefinition;
import com.tridium.orion.sql.BSqlQuery;
import com.tridium.orion.sql.PropertyValue;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;

import java.sql.SQLException;

import javax.baja.query.BQuery;
import javax.baja.sys.BSimple;

/**
 * Base service for all SQL statements which query
 * the database and return a cursor.
 */
public class Select
  extends Fetch
{
  /**
   * Query the database and return a cursor to the
   * result set.  Without operator read permission,
   * an empty cursor is returned.
   */
  public OrionCursor select(BQuery query)
  {
    // The visitor still runs without read permission, so the empty cursor has the right result
    // type.
    if (!getPermissionsForQuery(query).hasOperatorRead())
    {
      AutoResolveVisitor v = new AutoResolveVisitor(db, this);
      v.visit(query);
      OrionType type = v.getResultType();
      return new EmptyOrionCursor(session, type);
    }

    // Only one base extent is accepted. BSqlQuery joins are the way to combine tables.
    if (query.getExtent().list().length > 1)
      throw new OrionException("Orion does not support BQuerys with multiple base extents. Use BSqlQuery and add join statements.");

    // Setup the visitor
    AutoResolveVisitor v = new AutoResolveVisitor(db, this);

    // Perform the "translation".
    v.visit(query);

    logBQuery(v);

    OrionCursor resolveCursor;
    try
    {
      resolveCursor = new QueryResolveCursor(session, v, makeQueryResultSet(v.getQueryString(), v.getParameters()));
    }
    catch(SQLException e)
    { throw new OrionException(e); }

    // check to see if we need to paginate
    if (query instanceof BSqlQuery)
    {
      BSqlQuery sqlQuery = (BSqlQuery)query;
      // When the database can page natively, the visitor has already wrapped the SQL. Otherwise
      // paging is done over the cursor.
      if (sqlQuery.hasPage() && !v.dbSupportsPagination())
        resolveCursor = new PaginatedCursor(resolveCursor, sqlQuery.getPage());
    }

    return resolveCursor;
  }

  /**
   * Query the database using the given type and SQL
   * that may include '?' value parameters (for prepared
   * statements).
   */
  public OrionCursor select(OrionType type, String sql, BSimple[] values)
  {
    // Dynamic types require admin read even for a valid SELECT.
    if (type.isDynamic() && !db.getPermissions(session).hasAdminRead())
      throw new OrionException("Admin permissions required.");

    // Raw SQL is accepted only when its first word is SELECT, in any case.
    if(!firstWord(sql.trim()).toUpperCase().equals("SELECT"))
     throw new OrionException("Invalid SELECT statement: "+sql);

    try
    {
      return new DbCursor(session, type, makeQueryResultSet(sql, values), true, true);
    }
    catch(SQLException e)
    {
      throw new OrionException(e);
    }
  }
  
  /**
   * select(OrionType type, PropertyValue propertyValue)
   */
  public OrionCursor select(OrionType type, PropertyValue value)
  {
    return select(type, new PropertyValue[] {value});
  }
    
  /**
   * Fetch a cursor of records using the given PropertyValue mapping.
   */
  public OrionCursor select(OrionType type, PropertyValue[] properties)
  {
    // The prepared statement is handed to the cursor along with its result set.
    OrionCursor result = null;
    TableDefinition tableDef = TableDefinition.get(db, type);

    try
    {
      String sql = buildPreparedSelect(tableDef, properties);
      RdbmsPreparedStatement ps = session.makeStatement(db, conn, sql);
      loadPreparedSelect(tableDef, properties, ps);
      result = new DbCursor(session, type, ps.executeQuery(), false, false);
    }
    catch(SQLException e)
    {
      throw new OrionException(e);
    }
    
    return result;
  }

  public Select(DbOrionSession session)
  {
    super(session);
  }
}
