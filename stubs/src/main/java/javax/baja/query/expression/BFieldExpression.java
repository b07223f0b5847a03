/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.query.expression;

import javax.baja.query.BExpression;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BFieldExpression is the value of a named field of the objects read.
 */
public class BFieldExpression
  extends BExpression
{
  /** The name of the field. */
  public static final Property field = newProperty(0, "", null);

  public BFieldExpression() { }

  public BFieldExpression(String name) { setString(field, name); }

  /** The name of the field. */
  public String getField() { return getString(field); }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BFieldExpression.class);
}
