/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.spy;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * SpyDir is a spy page holding child pages by name; by default it
 * writes a link to each child.
 */
public class SpyDir
{
  /** Add the child page of the name, replacing one of the same name. */
  public void add(String name, SpyDir page) { pages.put(name, page); }

  /** The child page of the name, or null. */
  public SpyDir get(String name) { return (SpyDir)pages.get(name); }

  /** Write the page as HTML. */
  public void write(SpyWriter out)
    throws Exception
  {
    out.startProps();
    for (Iterator it = pages.keySet().iterator(); it.hasNext(); )
    {
      String name = (String)it.next();
      out.prop(name, "<a href='" + name + "'>" + name + "</a>");
    }
    out.endProps();
  }

  private final LinkedHashMap pages = new LinkedHashMap();
}
