package com.tridium.orion.priv.db.sql;

import com.tridium.orion.BLocalOrionDatabase;
import com.tridium.orion.sql.BExtentProjection;

import javax.baja.query.BQuery;

/**
 * The SelectVisitor of Select: a query without a projection of its own
 * selects the persistent properties of its extent, whose auto-resolve
 * references the QueryResolveCursor then resolves.
 */
public class AutoResolveVisitor
  extends SelectVisitor
{
  public void visit(BQuery query)
  {
    if (!query.hasProjection())
    {
      // The query is copied before the projection is added, so the caller's query is left
      // unchanged.
      query = (BQuery)query.newCopy();
      query.select(new BExtentProjection());
    }
    super.visit(query);
  }

  public AutoResolveVisitor(BLocalOrionDatabase db, Select select)
  {
    super(db);
  }
}
