/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.query.util;

import javax.baja.query.expression.BSimpleExpression;
import javax.baja.sys.BSimple;

/**
 * Exprs makes expressions.
 */
public final class Exprs
{
  /** The literal expression of a value. */
  public static BSimpleExpression simple(BSimple value) { return new BSimpleExpression(value); }
}
