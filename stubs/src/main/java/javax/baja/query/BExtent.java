/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.query;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/**
 * BExtent is the FROM part of a query: the set of objects it reads.
 */
public abstract class BExtent
  extends BQueryNode
{
  /** The base extents, one spec per type read. */
  public abstract BTypeSpec[] list();

  public boolean isTypedExtent() { return this instanceof BTypedExtent; }

  public BTypedExtent asTypedExtent() { return (BTypedExtent)this; }

  public static final Type TYPE = Sys.loadType(BExtent.class);
}
