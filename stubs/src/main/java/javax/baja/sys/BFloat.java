/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

/**
 * BFloat is a simple float value.
 */
public final class BFloat
  extends BSimple
{
  public static BFloat make(float v) { return new BFloat(v); }

  private BFloat(float v) { this.value = v; }

  public float getFloat() { return value; }

  /**
   * NaN and the infinities encode here as Java's "NaN", "Infinity" and "-Infinity", unlike
   * Niagara's "nan", "+inf" and "-inf".
   */
  public String encodeToString() { return String.valueOf(value); }

  public BObject decodeFromString(String s) { return s.length() == 0 ? DEFAULT : make(Float.parseFloat(s.trim())); }

  public Type getType() { return TYPE; }

  private final float value;

  public static final BFloat DEFAULT = new BFloat(0f);
  public static final Type TYPE = Sys.loadType(BFloat.class);
}
