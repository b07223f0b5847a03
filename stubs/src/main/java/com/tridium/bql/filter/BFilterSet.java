/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.bql.filter;

import javax.baja.query.BExpression;
import javax.baja.query.util.ExpressionBuilder;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BFilterSet holds the filter entries of a table's columns as children.
 */
public class BFilterSet
  extends BComponent
{
  public boolean anyActive()
  {
    BFilterEntry[] e = (BFilterEntry[])getChildren(BFilterEntry.class);
    for (int i = 0; i < e.length; ++i) if (e[i].getActive()) return true;
    return false;
  }

  /** The predicates of the active entries and-ed together, or null. */
  public BExpression getQueryPredicate()
  {
    ExpressionBuilder eb = new ExpressionBuilder();
    BFilterEntry[] e = (BFilterEntry[])getChildren(BFilterEntry.class);
    for (int i = 0; i < e.length; ++i)
    {
      BExpression p = e[i].getActive() ? e[i].getQueryPredicate() : null;
      if (p != null) eb.and(p);
    }
    return eb.getExpression();
  }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BFilterSet.class);
}
