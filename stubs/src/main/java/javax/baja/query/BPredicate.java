/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.query;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BPredicate is the WHERE part of a query: the condition the objects
 * must meet.
 */
public class BPredicate
  extends BQueryNode
{
  /** The condition. */
  public static final Property predicateExpr = newProperty(0, new BExpression(), null);

  public BPredicate() { }

  public BPredicate(BExpression expr) { set(predicateExpr, expr); }

  /** The condition. */
  public BExpression getPredicateExpr() { return (BExpression)get(predicateExpr); }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BPredicate.class);
}
