/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

/**
 * BValue is a BObject that may be the value of a property.
 */
public abstract class BValue
  extends BObject
{
  public BValue newCopy() { return newCopy(false); }

  public abstract BValue newCopy(boolean exact);

  public static final Type TYPE = Sys.loadType(BValue.class);
}
