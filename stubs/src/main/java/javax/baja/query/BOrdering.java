/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.query;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BOrdering is the ORDER BY part of a query: its sort keys are its
 * children, in order.
 */
public class BOrdering
  extends BQueryNode
{
  /** An ordering on one sort key. */
  public static BOrdering make(BOrderByColumn column)
  {
    BOrdering o = new BOrdering();
    o.add(null, column);
    return o;
  }

  /** The sort keys, in order. */
  public BOrderByColumn[] getOrderByColumns() { return (BOrderByColumn[])getChildren(BOrderByColumn.class); }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BOrdering.class);
}
