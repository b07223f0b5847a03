/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.query.util;

import javax.baja.query.BExpression;
import javax.baja.query.expression.BBinaryExpression;
import javax.baja.query.expression.BFieldExpression;
import javax.baja.sys.BSimple;
import javax.baja.sys.Property;

/**
 * Predicates makes conditions.
 */
public final class Predicates
{
  /** a = b. */
  public static BExpression eq(BExpression a, BExpression b) { return new BBinaryExpression(a, "=", b); }

  /** a = the literal b. */
  public static BExpression eq(BExpression a, BSimple b) { return eq(a, Exprs.simple(b)); }

  /** The field named after the property = the literal b. */
  public static BExpression eq(Property a, BSimple b) { return eq(new BFieldExpression(a.getName()), b); }

  /** a AND b. */
  public static BExpression and(BExpression a, BExpression b) { return new BBinaryExpression(a, "AND", b); }
}
