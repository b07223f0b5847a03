/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.query.expression;

import javax.baja.query.BExpression;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/**
 * BFunctionExpression is a call of a named function; its arguments are
 * its expression children, in order.
 */
public class BFunctionExpression
  extends BExpression
{
  /** The name of the function. */
  public static final Property function = newProperty(0, "", null);

  /** The type of the function's result. */
  public static final Property functionType = newProperty(0, BTypeSpec.DEFAULT, null);

  public BFunctionExpression() { }

  public BFunctionExpression(String name, Type type, BExpression[] args)
  {
    setString(function, name);
    set(functionType, type.getTypeSpec());
    for (int i = 0; i < args.length; ++i) add(null, args[i]);
  }

  /** The type of the function's result. */
  public Type getFunctionType() { return ((BTypeSpec)get(functionType)).getResolvedType(); }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BFunctionExpression.class);
}
