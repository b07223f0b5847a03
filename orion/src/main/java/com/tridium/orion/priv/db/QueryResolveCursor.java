package com.tridium.orion.priv.db;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.BRef;
import com.tridium.orion.priv.db.sql.AutoResolveVisitor;

import java.sql.ResultSet;

import javax.baja.sys.BObject;
import javax.baja.sys.Property;

/**
 * The cursor over the result type of a query: each row's references
 * with the autoResolve facet come back resolved to their targets.
 */
public class QueryResolveCursor
  extends DbCursor
{
  public BObject get()
  {
    BObject obj = super.get();
    // Without a table definition the row comes back as read and no reference is resolved.
    if (tableDef == null) return obj;
    ColumnDefinition[] cols = tableDef.getColumns();
    for (int i = 0; i < cols.length; ++i)
    {
      // Only columns with the autoResolve facet are touched; every other reference stays
      // unresolved.
      if (!cols[i].isAutoResolve()) continue;
      Property p = cols[i].getProperty();
      BRef ref = (BRef)((BIOrionObject)obj).get(p);
      // Unbound references are left as they are; each bound one costs its own read through the
      // session.
      if (ref.isBound())
        ref.resolve(getSession().read(ref.getTargetOrionType(getSession()), ref.getId()));
    }
    return obj;
  }

  public QueryResolveCursor(DbOrionSession session, AutoResolveVisitor v, ResultSet rs)
  {
    super(session, v.getResultType(), rs, true, false);
  }
}
