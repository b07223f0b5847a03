/*
 * Walks a JDBC result set and turns each row into an Orion object of one type, skipping rows the
 * session's user may not read. next and its variants move the cursor and build each row's object
 * through get in order to check permissions. get maps columns through the table definition with
 * Fetch; when no definition is found, it reads them by position using translators made from the
 * properties' default values. Each object returned is tied to this cursor's database.
 */
package com.tridium.orion.priv.db;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.BLocalOrionDatabase;
import com.tridium.orion.OrionCursor;
import com.tridium.orion.OrionSession;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.db.sql.Fetch;
import com.tridium.orion.priv.db.trans.TranslatorFactory;
import com.tridium.orion.priv.util.CursorUtil;
import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsResultSet;
import com.tridium.rdb.jdbc.trans.BColumnTranslator;

import java.sql.ResultSet;

import javax.baja.security.BIProtected;
import javax.baja.security.BPermissions;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;

public class DbCursor
  implements OrionCursor
{
  public OrionSession getSession() { return session; }

  public OrionType getOrionType() { return type; }

  public BIOrionObject[] toArray()
  {
    return CursorUtil.toArray(this);
  }

  public void close() { dbRs.close(); }

  public Context getContext() { return session; }

  public boolean next()
  {
    // Without a user no permission check is done and every row is returned.
    boolean hasUser = (getContext().getUser() != null);

    if (!hasUser)
      return dbRs.next();
    else
    {
      while(dbRs.next())
      {
        // Each candidate row is built into an object just to read its permissions, so a caller
        // that then calls get builds it a second time.
        BPermissions p = getPermissionsFor((BIOrionObject)get());

        // The flag from the constructor picks the read right needed: admin read when true,
        // operator read otherwise.
        if (adminRequired)
        {
          if (p.hasAdminRead())
            return true;
        }
        else
        {
          if (p.hasOperatorRead())
            return true;
        }
      }

      return false;
    }
  }

  public boolean nextComponent()
  {
    do
    {
      // Permission filtering in next still applies, so only readable components are returned.
      if (!next())
        return false;
    } while (!get().isComponent());

    return true;
  }

  public boolean next(Class cls)
  {
    // Only rows that are readable and an instance of cls stop the loop.
    while (next())
      if (cls.isInstance(get()))
        return true;

    return false;
  }

  public BObject get()
  {
    BIOrionObject obj = (BIOrionObject)type.getInstance();
    if (tableDef == null)
    {
      // Columns are read by position here: the property at index i maps to column i+1, since JDBC
      // columns start at 1.
      Property[] props = type.getProperties();
      for(int i=0; i<props.length; i++)
      {
        Property prop = props[i];

        BValue defaultValue = prop.getDefaultValue();
        // The translator is chosen from the property's default value, so the column is decoded as
        // that value's type.
        BColumnTranslator trans = TranslatorFactory.make(dialect, defaultValue);

        if (dbRs.isNull(i+1))
        {
          // mark the property as null, then fall back to its default value
          ((BObject)obj).fw(704, prop, Boolean.TRUE, null, null);
          obj.set(prop, prop.getDefaultValue());
        }
        else
        {
          BValue value = trans.getResultSetValue(dbRs, i+1, prop.getFacets());
          obj.set(prop, value);
        }
      }

      // Values just loaded from the database are not treated as pending changes.
      obj.clearAllModified();
    }
    else
    {
      fetcher.setPropertyValues(tableDef, obj, dbRs, isRawSql);
    }

    obj.setOrionDatabase(db);
    ((BObject)obj).fw(702, null, null, null, null);
    return (BObject)obj;
  }

  public BPermissions getPermissionsFor(BIOrionObject obj)
  {
    // Objects that are not BIProtected get every permission.
    return (obj instanceof BIProtected) ? ((BIProtected)obj).getPermissions(session) : BPermissions.all;
  }

  public boolean canRead(BIOrionObject obj)
  {
    BPermissions p = getPermissionsFor(obj);
    return p.hasOperatorRead();
  }

  public boolean canWrite(BIOrionObject obj)
  {
    BPermissions p = getPermissionsFor(obj);
    return p.hasOperatorWrite();
  }
  public ResultSet getUnderylingResultSet() { return dbRs.getResultSet(); }

  ////////////////////////////////////////////////////////////////
  // Fields
  ////////////////////////////////////////////////////////////////

  protected TableDefinition tableDef;
  private DbOrionSession session;
  private BLocalOrionDatabase db;
  private RdbmsDialect dialect;
  private OrionType type;
  private RdbmsResultSet dbRs;
  private Fetch fetcher;
  private boolean isRawSql;
  private boolean adminRequired;

  ////////////////////////////////////////////////////////////////
  // Initialization
  ////////////////////////////////////////////////////////////////

  private void initFields()
  {
    adminRequired = false;
  }
  /**
   * @param rs        JDBC result set
   * @param adminRequired admin vs operator read permission required?
   */
  public DbCursor(DbOrionSession session, OrionType type, ResultSet rs,boolean adminRequired)
  {
    // Delegates with isRawSql set to false.
    this(session, type, rs, false,adminRequired);
  }

  /**
   * @param rs        JDBC result set
   * @param isRawSql  whether rs comes from a raw SQL query
   * @param adminRequired admin vs operator read permission required?
   */
  public DbCursor(DbOrionSession session, OrionType type, ResultSet rs, boolean isRawSql,boolean adminRequired)
  {
    initFields();
    this.session = session;
    this.db = (BLocalOrionDatabase)session.getDb();
    this.dialect = (RdbmsDialect)db.getRdbms().getRdbmsContext();
    this.type = type;
    this.dbRs = new RdbmsResultSet(rs);
    this.fetcher = new Fetch(session);
    this.isRawSql = isRawSql;
    this.adminRequired = adminRequired;

    // The result may be null, in which case get uses the positional path.
    this.tableDef = (TableDefinition)db.fw(701, type, null, null, null);
  }

}
