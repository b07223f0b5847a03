/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

/**
 * BEnumRange is the set of ordinals and tags of an enum.
 */
public final class BEnumRange
  extends BSimple
{
  public static BEnumRange make(String[] tags)
  {
    int[] o = new int[tags.length];
    for (int i = 0; i < o.length; ++i) o[i] = i;
    return new BEnumRange(null, o, tags, null);
  }

  public static BEnumRange make(Type frozen, int[] ordinals, String[] tags, int count, BFacets options)
  {
    return new BEnumRange(frozen, ordinals, tags, null);
  }

  BEnumRange(Type frozen, int[] ordinals, String[] tags, BEnum[] values)
  {
    this.frozen = frozen;
    this.ordinals = ordinals;
    this.tags = tags;
    this.values = values;
  }

  public String getTag(int ordinal)
  {
    for (int i = 0; i < ordinals.length; ++i) if (ordinals[i] == ordinal) return tags[i];
    return String.valueOf(ordinal);
  }

  public boolean isTag(String tag)
  {
    for (int i = 0; i < tags.length; ++i) if (tags[i].equals(tag)) return true;
    return false;
  }

  public int tagToOrdinal(String tag)
  {
    for (int i = 0; i < tags.length; ++i) if (tags[i].equals(tag)) return ordinals[i];
    throw new IllegalArgumentException("Unknown tag: " + tag);
  }

  /**
   * In this stub checkRange is ignored: a range holding no enum values always yields a dynamic
   * enum, and one holding values throws on any other ordinal, whereas in Niagara a false
   * checkRange gives a dynamic enum for an ordinal outside the range.
   */
  public BEnum get(int ordinal, boolean checkRange)
  {
    if (values == null) return BDynamicEnum.make(ordinal, this);
    for (int i = 0; i < ordinals.length; ++i) if (ordinals[i] == ordinal) return values[i];
    throw new IllegalArgumentException("Invalid ordinal: " + ordinal);
  }

  public BEnum get(int ordinal) { return get(ordinal, true); }

  public BEnum get(String tag)
  {
    if (!isTag(tag) && tag.matches("-?\\d+")) return get(Integer.parseInt(tag), false);
    return get(tagToOrdinal(tag), false);
  }

  public String encodeToString()
  {
    StringBuffer s = new StringBuffer();
    if (frozen != null) return frozen.getTypeSpec().toString();
    for (int i = 0; i < ordinals.length; ++i)
    {
      if (i > 0) s.append(',');
      s.append(tags[i]).append('=').append(ordinals[i]);
    }
    return s.toString();
  }

  public BObject decodeFromString(String s)
  {
    if (s.length() == 0) return DEFAULT;
    if (s.indexOf('=') < 0 && s.indexOf(':') > 0) return ((BEnum)javax.baja.util.BTypeSpec.make(s).getInstance()).getRange();
    String[] parts = s.split(",");
    int[] o = new int[parts.length];
    String[] t = new String[parts.length];
    for (int i = 0; i < parts.length; ++i)
    {
      int eq = parts[i].indexOf('=');
      t[i] = parts[i].substring(0, eq);
      o[i] = Integer.parseInt(parts[i].substring(eq + 1));
    }
    return new BEnumRange(null, o, t, null);
  }

  public Type getType() { return TYPE; }

  private final Type frozen;
  private final int[] ordinals;
  private final String[] tags;
  private final BEnum[] values;

  public static final BEnumRange DEFAULT = new BEnumRange(null, new int[0], new String[0], null);
  public static final Type TYPE = Sys.loadType(BEnumRange.class);
}
