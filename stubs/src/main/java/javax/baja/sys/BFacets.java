/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;

import javax.baja.user.BUser;
import javax.baja.util.BTypeSpec;

/**
 * BFacets is an immutable map of names to simple values.  It is also a
 * Context: callers pass facets where a Context is expected.
 */
public final class BFacets
  extends BSimple
  implements Context
{
  public static BFacets make(String key, BObject value) { return make(NULL, key, value); }
  public static BFacets make(String key, boolean value) { return make(key, BBoolean.make(value)); }
  public static BFacets make(String key, int value) { return make(key, BInteger.make(value)); }
  public static BFacets make(String key, String value) { return make(key, BString.make(value)); }

  public static BFacets make(String k1, BObject v1, String k2, BObject v2) { return make(make(k1, v1), k2, v2); }

  public static BFacets make(BFacets a, BFacets b)
  {
    if (a == null) return b == null ? NULL : b;
    if (b == null) return a;
    BFacets f = new BFacets(a.map);
    f.map.putAll(b.map);
    return f;
  }

  public static BFacets make(BFacets a, String key, BObject value)
  {
    BFacets f = new BFacets(a == null ? null : a.map);
    f.map.put(key, value);
    return f;
  }

  public static BFacets make(String encoded) { return (BFacets)NULL.decodeFromString(encoded); }

  public static BFacets makeRemove(BFacets a, String key)
  {
    BFacets f = new BFacets(a.map);
    f.map.remove(key);
    return f;
  }

  private BFacets(Map from)
  {
    map = new LinkedHashMap();
    if (from != null) map.putAll(from);
  }

  public BObject get(String key) { return (BObject)map.get(key); }

  public boolean isNull() { return map.isEmpty(); }

  public boolean getb(String key, boolean def)
  {
    Object v = map.get(key);
    return v instanceof BBoolean ? ((BBoolean)v).getBoolean() : def;
  }

  public int geti(String key, int def)
  {
    Object v = map.get(key);
    if (v instanceof BInteger) return ((BInteger)v).getInt();
    if (v instanceof BEnum) return ((BEnum)v).getOrdinal();
    return def;
  }

  public String gets(String key, String def)
  {
    Object v = map.get(key);
    return v == null ? def : v.toString();
  }

////////////////////////////////////////////////////////////////
// Context
////////////////////////////////////////////////////////////////

  public Context getBase() { return null; }
  public BUser getUser() { return null; }
  public String getLanguage() { return Sys.getLanguage(); }
  public BFacets getFacets() { return this; }
  public BObject getFacet(String name) { return get(name); }

////////////////////////////////////////////////////////////////
// Encoding: key=module:Type:value|...
////////////////////////////////////////////////////////////////

  public String encodeToString()
    throws java.io.IOException
  {
    StringBuffer s = new StringBuffer();
    for (Iterator i = map.entrySet().iterator(); i.hasNext();)
    {
      Map.Entry e = (Map.Entry)i.next();
      BSimple v = (BSimple)e.getValue();
      if (s.length() > 0) s.append('|');
      s.append(esc((String)e.getKey())).append('=')
       .append(v.getType().getTypeSpec()).append('=').append(esc(v.encodeToString()));
    }
    return s.toString();
  }

  public BObject decodeFromString(String s)
  {
    BFacets f = new BFacets(null);
    if (s == null || s.length() == 0) return NULL;
    String[] parts = s.split("\\|");
    for (int i = 0; i < parts.length; ++i)
    {
      String[] kv = parts[i].split("=", 3);
      try
      {
        BSimple proto = (BSimple)BTypeSpec.make(kv[1]).getInstance();
        f.map.put(unesc(kv[0]), proto.decodeFromString(unesc(kv[2])));
      }
      catch (java.io.IOException x) { throw new BajaRuntimeException(x); }
    }
    return f;
  }

  private static String esc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }
  private static String unesc(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

  public Type getType() { return TYPE; }

  private final LinkedHashMap map;

  public static final BFacets NULL = new BFacets(null);
  public static final BFacets DEFAULT = NULL;
  public static final Type TYPE = Sys.loadType(BFacets.class);
}
