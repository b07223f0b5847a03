/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.query;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BExpression is a node of a query tree that has a value.  A plain
 * BExpression is the empty expression.
 */
public class BExpression
  extends BQueryNode
{
  /** A copy of this expression without a parent. */
  public BExpression newExprCopy() { return (BExpression)newCopy(); }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BExpression.class);
}
