/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.query.util;

import com.tridium.query.BOrderByCol;

import javax.baja.query.BExpression;
import javax.baja.query.BOrderByColumn;

/**
 * Columns makes projection and ordering columns.
 */
public final class Columns
{
  /** An ascending sort key on the expression. */
  public static BOrderByColumn orderBy(BExpression expr) { return new BOrderByCol(expr); }
}
