/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

/**
 * BDouble is a simple double value.
 */
public final class BDouble
  extends BSimple
{
  public static BDouble make(double v) { return new BDouble(v); }

  private BDouble(double v) { this.value = v; }

  public double getDouble() { return value; }

  /**
   * NaN and the infinities encode here as Java's "NaN", "Infinity" and "-Infinity", unlike
   * Niagara's "nan", "+inf" and "-inf".
   */
  public String encodeToString() { return String.valueOf(value); }

  public BObject decodeFromString(String s) { return s.length() == 0 ? DEFAULT : make(Double.parseDouble(s.trim())); }

  public Type getType() { return TYPE; }

  private final double value;

  public static final BDouble DEFAULT = new BDouble(0.0);
  public static final Type TYPE = Sys.loadType(BDouble.class);
}
