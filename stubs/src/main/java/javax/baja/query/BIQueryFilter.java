/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.query;

import javax.baja.sys.BInterface;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BIQueryFilter is a filter on a column of a query, registered as an
 * agent on the values it filters.
 */
public interface BIQueryFilter
  extends BInterface
{
  /** Prepare the filter for the value it filters; null when none. */
  public void init(BObject value);

  /** The condition on the column that the passing values meet, or null when all pass. */
  public BExpression getPredicate(BExpression column);

  public static final Type TYPE = Sys.loadType(BIQueryFilter.class);
}
