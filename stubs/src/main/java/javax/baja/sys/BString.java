/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

/**
 * BString is a simple string value.
 */
public final class BString
  extends BSimple
{
  public static BString make(String v) { return v.length() == 0 ? DEFAULT : new BString(v); }

  private BString(String v) { this.value = v; }

  public String getString() { return value; }

  public String encodeToString() { return value; }

  public BObject decodeFromString(String s) { return make(s); }

  public String toString(Context cx) { return value; }

  public Type getType() { return TYPE; }

  private final String value;

  public static final BString DEFAULT = new BString("");
  public static final Type TYPE = Sys.loadType(BString.class);
}
