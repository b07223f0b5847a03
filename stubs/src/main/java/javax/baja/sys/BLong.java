/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

/**
 * BLong is a simple long value.
 */
public final class BLong
  extends BSimple
{
  public static BLong make(long v) { return new BLong(v); }

  private BLong(long v) { this.value = v; }

  public long getLong() { return value; }

  public String encodeToString() { return String.valueOf(value); }

  public BObject decodeFromString(String s) { return s.length() == 0 ? DEFAULT : make(Long.parseLong(s.trim())); }

  public Type getType() { return TYPE; }

  private final long value;

  public static final BLong DEFAULT = new BLong(0L);
  public static final Type TYPE = Sys.loadType(BLong.class);
}
