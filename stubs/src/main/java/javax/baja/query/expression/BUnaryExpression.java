/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.query.expression;

import javax.baja.query.BExpression;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BUnaryExpression is an operator applied to one operand.
 */
public abstract class BUnaryExpression
  extends BExpression
{
  /** The operator text, written as is before or after the operand. */
  public abstract String op();

  /** The operand. */
  public abstract BExpression operand();

  /** True when the operator follows the operand. */
  public boolean isPostfix() { return false; }

  public static final Type TYPE = Sys.loadType(BUnaryExpression.class);
}
