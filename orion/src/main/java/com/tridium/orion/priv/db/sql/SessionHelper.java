package com.tridium.orion.priv.db.sql;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.BLocalOrionDatabase;
import com.tridium.orion.BOrionType;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.db.DbOrionSession;
import com.tridium.orion.priv.db.trans.TranslatorFactory;
import com.tridium.orion.sql.BSqlJoin;
import com.tridium.orion.sql.BSqlQuery;
import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.baja.log.Log;
import javax.baja.query.BExtent;
import javax.baja.query.BQuery;
import javax.baja.query.BTypedExtent;
import javax.baja.security.BIProtected;
import javax.baja.security.BPermissions;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Type;

/**
 * This contains code for Performing common Orion session functions.
 * This is so logic does not need to be repeated in the query helper
 * and update helper.
 
 */
public class SessionHelper
{
/////////////////
// Helpers
/////////////////

  static String firstWord(String s)
  {
    // Only a space ends the word, so text without a space is returned whole. For example, "select
    // * from t" gives "select".
    int i = s.indexOf(' ');
    return i == -1 ? s : s.substring(0, i);
  }

//////////////////////////////////////////////////////////////////
// Permissions
//////////////////////////////////////////////////////////////////

  /**
   * Returns the permissions the session has on the given object.
   * Objects that are not protected get all permissions.
   */
  public BPermissions getPermissionsFor(BIOrionObject ob)
  {
    return getPermissionsFor((BObject) ob);
  }

  public BPermissions getPermissionsFor(BObject ob)
  {
    if (ob instanceof BIProtected)
      return ((BIProtected) ob).getPermissions(session);
    return BPermissions.all;
  }

  public boolean canRead(BIOrionObject ob)
  {
    return canRead((BObject) ob);
  }

  public boolean canRead(BObject ob)
  {
    return getPermissionsFor(ob).hasOperatorRead();
  }

  public boolean canWrite(BIOrionObject ob)
  {
    return canWrite((BObject) ob);
  }

  public boolean canWrite(BObject ob)
  {
    return getPermissionsFor(ob).hasOperatorWrite();
  }

  public BPermissions getPermissionsForQuery(BQuery query)
  {
    // A session with no user gets all permissions.
    if (session.getUser() == null)
      return BPermissions.all; // we might be in API mode.

    // Determine the and-ed permission bits of the query.
    int result = BPermissions.all.getMask();

    // Fall back to the database permissions when:
    // 1. The extent is not statically typed
    // 2. Any type cannot be resolved to a DB argument.
    if (query.hasExtent())
    {
      BExtent bext = query.getExtent();
      boolean dbOnly =
        !bext.isTypedExtent();

      // An untyped extent, a non-Orion type, or a type the database does not know falls back to
      // the database's own permissions.
      if (!dbOnly)
      {
        Type[] types = ((BTypedExtent) bext).listTypes();
        for (int i = 0; i < types.length; i++)
        {
          if (!(types[i] instanceof OrionType))
          {
            dbOnly = true;
            break;
          }
          // Since all the types are valid, we can merge the permissions mask.
          BOrionType bType = db.getType((OrionType) types[i]);
          if (bType == null)
          {
            dbOnly = true;
            break;
          }
          result &= getPermissionsFor(bType).getMask();
        }
      }
      if (dbOnly)
        return getPermissionsFor(db); // strictest allowable perm bits.
    }
    // Join tables are checked the same way, and any unknown type again falls back to the database
    // permissions.
    if (query instanceof BSqlQuery)
    {
      BSqlJoin[] joins = ((BSqlQuery) query).getJoins();
      if (joins != null)
      {
        for (int i = 0; i < joins.length; i++)
        {
          Type[] types = joins[i].getJoinTable().listTypes();
          for (int j = 0; j < types.length; j++)
          {
            if (!(types[j] instanceof OrionType))
            {
              return getPermissionsFor(db); // strictest allowable perm bits.
            }
            BOrionType bType = db.getType((OrionType) types[j]);
            if (bType == null)
            {
              return getPermissionsFor(db); // strictest allowable perm bits.
            }
            result &= getPermissionsFor(bType).getMask();
          }
        }
      }
    }


    return BPermissions.make(result);
  }

//////////////////////////////////////////////////////////////////
// Shared code
//////////////////////////////////////////////////////////////////

  /**
   * Common code for executing delete and update.
   */
  public int updateOrDelete(String expecting, String sql)
  {
    // Without admin write nothing is run, and 0 is returned as if no rows were affected.
    if (!getPermissionsFor(db).hasAdminWrite())
      return 0; // user is not valid.

    // The statement's first word must match expecting, for example "DELETE", in any case after
    // trimming.
    if (!firstWord(sql.trim()).toUpperCase().equals(expecting))
      throw new OrionException(
        new StringBuffer("Invalid '").append(expecting).append("' statement: ").append(sql).toString());

    if (log.isTraceOn())
      log.trace(sql);
    try
    {
      Statement st = conn.createStatement();
      try
      {
        return st.executeUpdate(sql);
      }
      finally
      {
        // The statement is closed whether the update succeeds or fails.
        st.close();
      }
    }
    catch (SQLException e)
    {
      throw new OrionException(e);
    }
  }

  /**
   * Common code for executing delete and update.
   */
  public int updateOrDelete(String expecting, String sql, BSimple[] params)
  {
    if (!getPermissionsFor(db).hasAdminWrite())
      return 0; // user is not valid.

    if (!firstWord(sql.trim()).toUpperCase().equals(expecting))
      throw new OrionException(
        new StringBuffer("Invalid '").append(expecting).append("' statement: ").append(sql).toString());

    // Bind the parameters through a PreparedStatement.
    try
    {
      RdbmsPreparedStatement st = session.makeStatement(this.db, conn, sql);
      // JDBC parameters are 1-based, so params[0] binds to the first '?'.
      for (int i = 0; i < params.length; i++)
      {
        TranslatorFactory.make(dialect, params[i])
          .setPreparedStatementValue(st, i+1, params[i], null);
      }
      return st.executeUpdate();
    }
    catch (SQLException e)
    {
      throw new OrionException(e);
    }
  }

  protected void logBQuery(SqlVisitor v)
  {
    if (queryLog.isTraceOn())
    {
      StringBuffer buf = new StringBuffer();
      buf.append(v.getQueryString()).append(" : [");
      BSimple[] params = v.getParameters();
      for (int i = 0; i < params.length; i++)
      {
        if (i > 0)
          buf.append(", ");
        // Show value of parameter before translation to SQL.
        try
        {
          // The encoded form is shown when available, with toString as the fallback if encoding
          // throws.
          buf.append(params[i].encodeToString());
        }
        catch (Exception ex)
        {
          buf.append(params[i].toString());
        }
      }
      buf.append("]\n");
      if (queryLog.isTraceOn())
        queryLog.trace(buf.toString());
    }
  }

/////////////////
// Constructor
/////////////////

  public SessionHelper(DbOrionSession session)
  {
    initLogs();

    this.session = session;
    this.db = (BLocalOrionDatabase) session.getOrionDatabase();
    this.dialect = (RdbmsDialect) this.db.getRdbms().getRdbmsContext();
    // The connection is captured once, and every statement from this helper uses it.
    this.conn = session.getConnection();
  }

  /**
   * Initialize log.
   */
  private final void initLogs()
  {
    this.log = Log.getLog("orion.jdbc");
    this.queryLog = Log.getLog("orion.queryToSql");
  }

/////////////////
// Fields
/////////////////
  protected Log log;
  protected Log queryLog;
  protected final DbOrionSession session;
  protected final BLocalOrionDatabase db;
  protected final RdbmsDialect dialect;
  protected final Connection conn;

}
