/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.query;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BProjection is the SELECT part of a query: its columns are its
 * children, in order.
 */
public class BProjection
  extends BQueryNode
{
  /** True to drop duplicate rows. */
  public static final Property distinct = newProperty(0, false, null);

  /** True to drop duplicate rows. */
  public boolean isDistinct() { return getBoolean(distinct); }

  /** Set whether to drop duplicate rows. */
  public void setDistinct(boolean v) { setBoolean(distinct, v); }

  /** Add a column; returns this. */
  public BProjection add(BProjectionColumn column)
  {
    add(null, column);
    return this;
  }

  /** The columns, in order. */
  public BProjectionColumn[] getProjectionColumns() { return (BProjectionColumn[])getChildren(BProjectionColumn.class); }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BProjection.class);
}
