/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

/**
 * BInteger is a simple int value.
 */
public final class BInteger
  extends BSimple
{
  public static BInteger make(int v) { return new BInteger(v); }

  private BInteger(int v) { this.value = v; }

  public int getInt() { return value; }

  public String encodeToString() { return String.valueOf(value); }

  public BObject decodeFromString(String s) { return s.length() == 0 ? DEFAULT : make(Integer.parseInt(s.trim())); }

  public Type getType() { return TYPE; }

  private final int value;

  public static final BInteger DEFAULT = new BInteger(0);
  public static final Type TYPE = Sys.loadType(BInteger.class);
}
