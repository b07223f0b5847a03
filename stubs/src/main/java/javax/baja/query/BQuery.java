/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.query;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BQuery is the root of a query tree.  Its parts (projection, extent,
 * predicate, grouping, having, ordering) are its children by those names.
 */
public class BQuery
  extends BComponent
{
////////////////////////////////////////////////////////////////
// Building
////////////////////////////////////////////////////////////////

  /** Set the projection; returns this. */
  public BQuery select(BProjection projection) { return part("projection", projection); }

  /** Set the extent; returns this. */
  public BQuery from(BExtent extent) { return part("extent", extent); }

  /** Set the predicate to the condition; returns this. */
  public BQuery where(BExpression expr) { return where(new BPredicate(expr)); }

  /** Set the predicate; returns this. */
  public BQuery where(BPredicate predicate) { return part("predicate", predicate); }

  /** Set the ordering; returns this. */
  public BQuery orderBy(BOrdering ordering) { return part("ordering", ordering); }

  /** Remove every part; returns this. */
  public BQuery reset()
  {
    for (int i = 0; i < PARTS.length; ++i) part(PARTS[i], null);
    return this;
  }

  private BQuery part(String name, BValue value)
  {
    if (get(name) != null) remove(name);
    if (value != null) add(name, value);
    return this;
  }

////////////////////////////////////////////////////////////////
// Parts
////////////////////////////////////////////////////////////////

  /** The projection, or null. */
  public BProjection getProjection() { return (BProjection)get("projection"); }
  /** True when the query has a projection. */
  public boolean hasProjection() { return get("projection") != null; }
  /** The extent, or null. */
  public BExtent getExtent() { return (BExtent)get("extent"); }
  /** True when the query has an extent. */
  public boolean hasExtent() { return get("extent") != null; }
  /** The predicate, or null. */
  public BPredicate getPredicate() { return (BPredicate)get("predicate"); }
  /** True when the query has a predicate. */
  public boolean hasPredicate() { return get("predicate") != null; }
  /** The grouping expression, or null. */
  public BExpression getGrouping() { return (BExpression)get("grouping"); }
  /** True when the query has a grouping. */
  public boolean hasGrouping() { return get("grouping") != null; }
  /** The condition on groups, or null. */
  public BPredicate getHaving() { return (BPredicate)get("having"); }
  /** True when the query has a condition on groups. */
  public boolean hasHaving() { return get("having") != null; }
  /** The ordering, or null. */
  public BOrdering getOrdering() { return (BOrdering)get("ordering"); }
  /** True when the query has an ordering. */
  public boolean hasOrdering() { return get("ordering") != null; }

  private static final String[] PARTS = { "projection", "extent", "predicate", "grouping", "having", "ordering" };

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BQuery.class);
}
