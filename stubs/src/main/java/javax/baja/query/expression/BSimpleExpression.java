/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.query.expression;

import javax.baja.query.BExpression;
import javax.baja.query.BNull;
import javax.baja.sys.BSimple;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BSimpleExpression is a literal value.
 */
public class BSimpleExpression
  extends BExpression
{
  /** The literal. */
  public static final Property simpleValue = newProperty(0, BNull.NULL, null);

  public BSimpleExpression() { }

  public BSimpleExpression(BSimple value) { set(simpleValue, value); }

  /** The literal. */
  public BSimple getSimpleValue() { return (BSimple)get(simpleValue); }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BSimpleExpression.class);
}
