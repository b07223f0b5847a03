/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.query.expression;

import javax.baja.query.BExpression;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BBinaryExpression is an operator between two operands: a comparison
 * such as "=" or a logical operator such as "AND".
 */
public class BBinaryExpression
  extends BExpression
{
  /** The left operand. */
  public static final Property left = newProperty(0, new BExpression(), null);

  /** The operator text. */
  public static final Property operator = newProperty(0, "", null);

  /** The right operand. */
  public static final Property right = newProperty(0, new BExpression(), null);

  public BBinaryExpression() { }

  public BBinaryExpression(BExpression l, String op, BExpression r)
  {
    set(left, l);
    setString(operator, op);
    set(right, r);
  }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BBinaryExpression.class);
}
