/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.query;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BTypedExtent is an extent whose objects are of known types.
 */
public abstract class BTypedExtent
  extends BExtent
{
  /** The types of the base extents. */
  public abstract Type[] listTypes();

  public static final Type TYPE = Sys.loadType(BTypedExtent.class);
}
