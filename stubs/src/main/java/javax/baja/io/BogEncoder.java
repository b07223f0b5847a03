/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.io;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;

/**
 * BogEncoder writes a value tree as Bog XML: an element p per value with
 * its name (n), type spec (t, where not the frozen default's), encoded
 * simple value (v), flags (f) and facets (x) of dynamic slots.
 */
public class BogEncoder
{
  public static String marshal(BValue value)
  {
    StringBuffer s = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<bajaObjectGraph version=\"1.0\">\n");
    write(s, null, value, null, null, "");
    return s.append("</bajaObjectGraph>\n").toString();
  }

  private static void write(StringBuffer s, Property p, BValue v, BComplex owner, Class frozenClass, String indent)
  {
    s.append(indent).append("<p");
    if (p != null) s.append(" n=\"").append(esc(p.getName())).append('"');
    if (frozenClass != v.getClass()) s.append(" t=\"").append(v.getType().getTypeSpec()).append('"');
    if (p != null && p.isDynamic())
    {
      int f = owner.getFlags(p);
      if (f != 0) s.append(" f=\"").append(Integer.toHexString(f)).append('"');
      if (!owner.getSlotFacets(p).isNull()) s.append(" x=\"").append(esc(owner.getSlotFacets(p).toString())).append('"');
    }
    if (v instanceof BSimple)
    {
      try { s.append(" v=\"").append(esc(((BSimple)v).encodeToString())).append("\"/>\n"); }
      catch (java.io.IOException e) { throw new RuntimeException(e); }
      return;
    }
    s.append(">\n");
    BComplex c = (BComplex)v;
    Property[] props = c.getPropertiesArray();
    for (int i = 0; i < props.length; ++i)
    {
      if ((c.getFlags(props[i]) & Flags.TRANSIENT) != 0) continue;
      BValue kid = c.get(props[i]);
      if (kid == null) continue;
      Class fc = props[i].isFrozen() ? props[i].getDefaultValue().getClass() : null;
      write(s, props[i], kid, c, fc, indent + "  ");
    }
    s.append(indent).append("</p>\n");
  }

  private static String esc(String s)
  {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < s.length(); ++i)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '<': b.append("&lt;"); break;
        case '>': b.append("&gt;"); break;
        case '&': b.append("&amp;"); break;
        case '"': b.append("&quot;"); break;
        case '\n': b.append("&#10;"); break;
        case '\r': b.append("&#13;"); break;
        case '\t': b.append("&#9;"); break;
        default: b.append(c);
      }
    }
    return b.toString();
  }
}
