/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.query;

import javax.baja.query.BExpression;
import javax.baja.query.BOrderByColumn;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BOrderByCol is a sort key on an expression, ascending unless desc()
 * is called.
 */
public class BOrderByCol
  extends BOrderByColumn
{
  public BOrderByCol() { }

  public BOrderByCol(BExpression expr) { set(columnExpression, expr); }

  /** Sort in descending order. */
  public void desc() { setBoolean(descending, true); }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BOrderByCol.class);
}
