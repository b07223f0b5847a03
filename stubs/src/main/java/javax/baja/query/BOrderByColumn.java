/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.query;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BOrderByColumn is one sort key of an ordering.
 */
public abstract class BOrderByColumn
  extends BQueryNode
{
  /** The expression sorted on. */
  public static final Property columnExpression = newProperty(0, new BExpression(), null);

  /** True to sort in descending order. */
  public static final Property descending = newProperty(0, false, null);

  /** The expression sorted on. */
  public BExpression getColumnExpression() { return (BExpression)get(columnExpression); }

  public static final Type TYPE = Sys.loadType(BOrderByColumn.class);
}
