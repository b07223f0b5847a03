/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

/**
 * BRelTime is a relative time in milliseconds.
 */
public final class BRelTime
  extends BSimple
  implements Comparable
{
  public static BRelTime make(long millis) { return new BRelTime(millis); }

  private BRelTime(long millis) { this.millis = millis; }

  public long getMillis() { return millis; }

  /** Orders by length. */
  public int compareTo(Object o) { return Long.compare(millis, ((BRelTime)o).millis); }

  public String encodeToString() { return millis + "ms"; }

  public BObject decodeFromString(String s) { return make(Long.parseLong(s.substring(0, s.length() - 2))); }

  public Type getType() { return TYPE; }

  private final long millis;

  public static final Type TYPE = Sys.loadType(BRelTime.class);
}
