/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.io;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.util.BTypeSpec;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;

/**
 * BogDecoder reads the Bog XML that BogEncoder writes back into values.
 */
public class BogDecoder
{
  public static BValue unmarshal(String xml)
  {
    try
    {
      XElem root = XParser.make(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).parse();
      if (root.name().equals("p")) return read(root, null);
      return read(root.elems("p")[0], null);
    }
    catch (RuntimeException e) { throw e; }
    catch (Exception e) { throw new BajaRuntimeException(e); }
  }

  private static BValue read(XElem e, BValue proto) throws Exception
  {
    String t = e.get("t", null);
    BValue v = proto;
    if (t != null && (v == null || !v.getType().getTypeSpec().encodeToString().equals(t)))
      v = (BValue)BTypeSpec.make(t).getResolvedType().getInstance();
    if (v instanceof BSimple)
    {
      String s = e.get("v", null);
      return s == null ? v : (BValue)((BSimple)v).decodeFromString(s);
    }
    if (v == proto && v != null) v = v.newCopy(true);
    BComplex c = (BComplex)v;
    XElem[] kids = e.elems("p");
    for (int i = 0; i < kids.length; ++i)
    {
      String n = kids[i].get("n");
      Property p = c.getProperty(n);
      if (p != null && p.isFrozen())
        c.set(p, read(kids[i], c.get(p)), Context.decoding);
      else
      {
        BValue kid = read(kids[i], null);
        int flags = Integer.parseInt(kids[i].get("f", "0"), 16);
        String x = kids[i].get("x", null);
        BFacets facets = x == null ? BFacets.NULL : BFacets.make(x);
        if (p != null) ((BComponent)c).remove(p);
        ((BComponent)c).add(n, kid, flags, facets, Context.decoding);
      }
    }
    return v;
  }
}
