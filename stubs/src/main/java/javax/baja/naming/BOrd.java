/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.naming;

import java.util.ArrayList;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BOrd is an object resolution descriptor: "scheme:body|scheme:body...".
 * Each part is resolved in turn by the ord scheme of its name.
 */
public final class BOrd
  extends BSimple
{
  public static BOrd make(String s) { return s == null || s.length() == 0 || s.equals("null") ? NULL : new BOrd(s); }

  public static BOrd make(BOrd base, BOrd child)
  {
    if (base == null || base.isNull()) return child;
    if (child == null || child.isNull()) return base;
    return new BOrd(base.ord + '|' + child.ord);
  }

  public static BOrd make(BOrd base, String child) { return make(base, make(child)); }

  private BOrd(String ord) { this.ord = ord; }

  public boolean isNull() { return ord.length() == 0; }

  /** The parts of the ord. */
  public OrdQuery[] parse()
  {
    ArrayList l = new ArrayList();
    if (!isNull())
    {
      String[] parts = ord.split("\\|");
      for (int i = 0; i < parts.length; ++i)
      {
        int c = parts[i].indexOf(':');
        if (c < 0) throw new SyntaxException("Invalid ord part: " + parts[i]);
        l.add(new OrdQuery(parts[i].substring(0, c).trim(), parts[i].substring(c + 1)));
      }
    }
    return (OrdQuery[])l.toArray(new OrdQuery[l.size()]);
  }

  /**
   * Drop each part that a later part of the same scheme makes redundant,
   * and join relative slot paths to the one before them.
   */
  public BOrd normalize()
  {
    OrdQuery[] q = parse();
    ArrayList l = new ArrayList();
    for (int i = 0; i < q.length; ++i)
    {
      OrdQuery last = l.isEmpty() ? null : (OrdQuery)l.get(l.size() - 1);
      if (last != null && last.getScheme().equals(q[i].getScheme()))
      {
        if (q[i].getScheme().equals("slot") && !q[i].getBody().startsWith("/"))
        {
          String b = last.getBody();
          l.set(l.size() - 1, new OrdQuery("slot", (b.endsWith("/") ? b : b + "/") + q[i].getBody()));
          continue;
        }
        if (last.getBody().length() == 0 || q[i].getBody().startsWith("/") || q[i].getBody().length() > 0)
          l.remove(l.size() - 1);
      }
      l.add(q[i]);
    }
    StringBuffer s = new StringBuffer();
    for (int i = 0; i < l.size(); ++i) s.append(i == 0 ? "" : "|").append(l.get(i));
    return make(s.toString());
  }

////////////////////////////////////////////////////////////////
// Resolution
////////////////////////////////////////////////////////////////

  public OrdTarget resolve() { return resolve(Sys.getStation(), null); }

  public OrdTarget resolve(BObject base) { return resolve(base, null); }

  public OrdTarget resolve(BObject base, Context cx)
  {
    OrdTarget t = new OrdTarget(null, base, cx);
    OrdQuery[] q = parse();
    for (int i = 0; i < q.length; ++i)
    {
      BOrdScheme scheme = BOrdScheme.lookup(q[i].getScheme());
      if (scheme == null) throw new UnresolvedException("Unknown ord scheme: " + q[i].getScheme());
      t = scheme.resolve(t, q[i]);
      if (t == null || t.get() == null) throw new UnresolvedException(ord);
    }
    return t;
  }

  /** Resolve against the station. */
  public BObject get() { return resolve().get(); }

  public BObject get(BObject base) { return resolve(base).get(); }

  public String encodeToString() { return ord; }

  public BObject decodeFromString(String s) { return make(s); }

  public Type getType() { return TYPE; }

  private final String ord;

  public static final BOrd NULL = new BOrd("");
  public static final BOrd DEFAULT = NULL;
  public static final Type TYPE = Sys.loadType(BOrd.class);
}
