/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.query.util;

import javax.baja.query.BExpression;
import javax.baja.query.expression.BFieldExpression;
import javax.baja.query.expression.BFunctionExpression;
import javax.baja.sys.BInteger;

/**
 * Funcs makes function calls.
 */
public final class Funcs
{
  /** count(field): the number of rows; "*" counts every row. */
  public static BFunctionExpression count(String field)
  {
    return new BFunctionExpression("count", BInteger.TYPE, new BExpression[] { new BFieldExpression(field) });
  }
}
