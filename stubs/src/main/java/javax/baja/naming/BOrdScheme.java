/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.naming;

import java.util.HashMap;

import javax.baja.space.BComponentSpace;
import javax.baja.space.BSpace;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;
import javax.baja.util.BTypeSpec;

/**
 * BOrdScheme resolves the parts of ords of its id.  The host's own
 * schemes (station, slot, service, local, view) are built in; the others
 * are the BOrdScheme types listed in the modules' module.xml.
 */
public abstract class BOrdScheme
  extends BObject
{
  protected BOrdScheme(String id) { this.id = id; }

  public String getId() { return id; }

  public abstract OrdTarget resolve(OrdTarget base, OrdQuery query);

  /** The scheme of the id. */
  public static synchronized BOrdScheme lookup(String id)
  {
    if (schemes == null)
    {
      schemes = new HashMap();
      Class[] c = Sys.getRegistry().listClasses(BOrdScheme.class);
      for (int i = 0; i < c.length; ++i)
      {
        BOrdScheme s = (BOrdScheme)Sys.loadType(c[i]).getInstance();
        schemes.put(s.getId(), s);
      }
      String[] host = { "station", "slot", "service", "local", "view" };
      for (int i = 0; i < host.length; ++i) schemes.put(host[i], new Host(host[i]));
    }
    return (BOrdScheme)schemes.get(id);
  }

  public javax.baja.sys.Type getType() { return TYPE; }

  private final String id;
  private static HashMap schemes;

  public static final javax.baja.sys.Type TYPE = Sys.loadType(BOrdScheme.class);

  /** The host's schemes. */
  private static final class Host
    extends BOrdScheme
  {
    Host(String id) { super(id); }

    public OrdTarget resolve(OrdTarget base, OrdQuery q)
    {
      String body = q.getBody();
      BObject b = base.get();
      switch (getId())
      {
        case "station": return new OrdTarget(base, Sys.getStation());
        case "service": return new OrdTarget(base, Sys.getService(BTypeSpec.make(body).getResolvedType()));
        case "slot":
          BComplex c = b instanceof BSpace ? ((BComponentSpace)b).getRootComponent() : (BComplex)b;
          if (body.startsWith("/"))
          {
            if (c instanceof BComponent && ((BComponent)c).getComponentSpace() != null)
              c = ((BComponent)c).getComponentSpace().getRootComponent();
            else
              while (c != null && c.getParent() != null) c = c.getParent();
            if (c == null) c = Sys.getStation();
          }
          String[] names = body.split("/");
          for (int i = 0; i < names.length && c != null; ++i)
          {
            if (names[i].length() == 0) continue;
            BObject v = c.get(names[i]);
            c = v instanceof BComplex ? (BComplex)v : null;
          }
          return new OrdTarget(base, c);
        default: return base;
      }
    }
  }
}
