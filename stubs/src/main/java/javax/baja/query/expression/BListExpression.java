/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.query.expression;

import javax.baja.query.BExpression;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BListExpression is a list of expressions: its children, in order.
 */
public class BListExpression
  extends BExpression
{
  /** The expressions, in order. */
  public BExpression[] getExpressions() { return (BExpression[])getChildren(BExpression.class); }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BListExpression.class);
}
