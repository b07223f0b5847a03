/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.bql.filter;

import javax.baja.query.BExpression;
import javax.baja.query.BIQueryFilter;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BFilterEntry is the filter of one column: whether it is active, its
 * display name, its filter, and the column's expression (the "column"
 * child).
 */
public class BFilterEntry
  extends BComponent
{
  public static final Property active = newProperty(0, false, null);
  public static final Property displayName = newProperty(0, "", null);
  public static final Property filter = newProperty(0, new BNullFilter(), null);

  public BFilterEntry() { }

  public BFilterEntry(boolean active, String displayName, BIQueryFilter filter, BExpression column)
  {
    setBoolean(BFilterEntry.active, active);
    setString(BFilterEntry.displayName, displayName);
    set(BFilterEntry.filter, (BValue)filter);
    add("column", column);
  }

  public boolean getActive() { return getBoolean(active); }

  public BIQueryFilter toQueryFilter() { return (BIQueryFilter)get(filter); }

  public BExpression getColumnExpression() { return (BExpression)get("column"); }

  /** The predicate of the filter on the column, or null when every value passes. */
  public BExpression getQueryPredicate() { return toQueryFilter().getPredicate(getColumnExpression()); }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BFilterEntry.class);
}
