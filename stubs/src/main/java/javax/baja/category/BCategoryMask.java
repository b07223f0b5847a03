/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.category;

import java.util.BitSet;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BCategoryMask is a set of category indexes, encoded as hex bits;
 * "*" is the wildcard and "" the null mask.
 */
public final class BCategoryMask
  extends BSimple
{
  public static BCategoryMask make(String s) { return (BCategoryMask)NULL.decodeFromString(s); }

  public static BCategoryMask make(int[] categories)
  {
    BitSet b = new BitSet();
    for (int i = 0; i < categories.length; ++i) b.set(categories[i]);
    return new BCategoryMask(b, false);
  }

  private BCategoryMask(BitSet bits, boolean wildcard)
  {
    this.bits = bits;
    this.wildcard = wildcard;
  }

  public boolean get(int category) { return wildcard || bits.get(category); }

  public boolean isNull() { return !wildcard && bits.isEmpty(); }

  public boolean isWildcard() { return wildcard; }

  /**
   * This stub writes the mask as comma-separated decimal category indexes and reads it back the
   * same way in decodeFromString, unlike Niagara, which encodes the bits as hex.
   */
  public String encodeToString()
  {
    if (wildcard) return "*";
    StringBuffer s = new StringBuffer();
    for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1))
      s.append(s.length() == 0 ? "" : ",").append(i);
    return s.toString();
  }

  public BObject decodeFromString(String s)
  {
    s = s.trim();
    if (s.equals("*")) return WILDCARD;
    if (s.length() == 0) return NULL;
    String[] p = s.split(",");
    int[] c = new int[p.length];
    for (int i = 0; i < p.length; ++i) c[i] = Integer.parseInt(p[i].trim());
    return make(c);
  }

  public Type getType() { return TYPE; }

  private final BitSet bits;
  private final boolean wildcard;

  public static final BCategoryMask NULL = new BCategoryMask(new BitSet(), false);
  public static final BCategoryMask DEFAULT = NULL;
  public static final BCategoryMask WILDCARD = new BCategoryMask(new BitSet(), true);
  public static final Type TYPE = Sys.loadType(BCategoryMask.class);
}
