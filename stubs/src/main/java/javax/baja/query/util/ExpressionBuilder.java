/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.query.util;

import javax.baja.query.BExpression;

/**
 * ExpressionBuilder joins conditions one at a time.
 */
public class ExpressionBuilder
{
  /** Join the condition to the others with AND. */
  public void and(BExpression expr)
  {
    this.expr = this.expr == null ? expr : Predicates.and(this.expr, expr);
  }

  /** The joined conditions, or null when none was given. */
  public BExpression getExpression() { return expr; }

  private BExpression expr;
}
