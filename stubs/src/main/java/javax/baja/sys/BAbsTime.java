/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

/**
 * BAbsTime is an absolute time in milliseconds since the epoch.
 */
public final class BAbsTime
  extends BSimple
{
  public static BAbsTime make(long millis) { return millis == 0 ? DEFAULT : new BAbsTime(millis); }

  public static BAbsTime now() { return new BAbsTime(System.currentTimeMillis()); }

  private BAbsTime(long millis) { this.millis = millis; }

  public long getMillis() { return millis; }

  public boolean isNull() { return millis == 0; }

  /** The time from this one to the given one. */
  public BRelTime delta(BAbsTime to) { return BRelTime.make(to.millis - millis); }

  /**
   * This stub writes UTC, unlike Niagara, which writes ISO 8601 with the time's own zone offset.
   */
  public String encodeToString() { return millis == 0 ? "null" : java.time.Instant.ofEpochMilli(millis).toString(); }

  public BObject decodeFromString(String s)
  {
    if (s.equals("null") || s.length() == 0) return DEFAULT;
    return make(java.time.Instant.parse(s).toEpochMilli());
  }

  public Type getType() { return TYPE; }

  private final long millis;

  public static final BAbsTime DEFAULT = new BAbsTime(0);
  public static final BAbsTime NULL = DEFAULT;
  public static final Type TYPE = Sys.loadType(BAbsTime.class);
}
