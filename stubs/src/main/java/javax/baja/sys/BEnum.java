/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

/**
 * BEnum is a simple value that is one of the ordinals of a range.
 */
public abstract class BEnum
  extends BSimple
{
  public abstract int getOrdinal();

  public abstract BEnumRange getRange();

  public String getTag() { return getRange().getTag(getOrdinal()); }

  public String encodeToString() { return getTag(); }

  public static final Type TYPE = Sys.loadType(BEnum.class);
}
