/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.util;

import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BFormat is a text pattern: each "%name%" in it stands for the value of
 * the slot of that name on the object formatted.
 */
public final class BFormat
  extends BSimple
{
  public static BFormat make(String pattern) { return pattern.length() == 0 ? DEFAULT : new BFormat(pattern); }

  private BFormat(String pattern) { this.pattern = pattern; }

  /** The text of the pattern on no object. */
  public String format(Context cx) { return format(null, cx); }

  /** The pattern with each "%name%" that names a slot of the base replaced by its value. */
  public String format(Object base, Context cx)
  {
    StringBuffer s = new StringBuffer();
    int i = 0, j, k;
    while ((j = pattern.indexOf('%', i)) >= 0 && (k = pattern.indexOf('%', j + 1)) > 0)
    {
      BValue v = base instanceof BComplex ? ((BComplex)base).get(pattern.substring(j + 1, k)) : null;
      s.append(pattern, i, j).append(v == null ? pattern.substring(j, k + 1) : v.toString(cx));
      i = k + 1;
    }
    return s.append(pattern.substring(i)).toString();
  }

  public String encodeToString() { return pattern; }

  public BObject decodeFromString(String s) { return make(s); }

  public Type getType() { return TYPE; }

  private final String pattern;

  public static final BFormat DEFAULT = new BFormat("");
  public static final Type TYPE = Sys.loadType(BFormat.class);
}
