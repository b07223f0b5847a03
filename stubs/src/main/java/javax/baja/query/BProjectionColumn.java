/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.query;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BProjectionColumn is one column of a projection: an expression and
 * an optional alias.
 */
public abstract class BProjectionColumn
  extends BQueryNode
{
  /** The expression of the column. */
  public static final Property columnExpression = newProperty(0, new BExpression(), null);

  /** The alias of the column, empty when none. */
  public static final Property alias = newProperty(0, "", null);

  /** The expression of the column. */
  public BExpression getColumnExpression() { return (BExpression)get(columnExpression); }

  /** True when the column has an alias. */
  public boolean hasAlias() { return getAlias().length() > 0; }

  /** The alias of the column. */
  public String getAlias() { return getString(alias); }

  public static final Type TYPE = Sys.loadType(BProjectionColumn.class);
}
