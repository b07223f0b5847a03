/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * XElem is an XML element: name, attributes, child elements and text.
 */
public class XElem
{
  public XElem(String name) { this.name = name; }

  public String name() { return name; }

  public String get(String attr)
  {
    String v = (String)attrs.get(attr);
    if (v == null) throw new RuntimeException("Missing attribute '" + attr + "' in <" + name + ">");
    return v;
  }

  public String get(String attr, String def)
  {
    String v = (String)attrs.get(attr);
    return v == null ? def : v;
  }

  /** The int value of a required attribute. */
  public int geti(String attr) { return Integer.parseInt(get(attr)); }

  public XElem setAttr(String attr, String value) { attrs.put(attr, value); return this; }

  public XElem[] elems(String n)
  {
    ArrayList l = new ArrayList();
    for (int i = 0; i < kids.size(); ++i) if (((XElem)kids.get(i)).name.equals(n)) l.add(kids.get(i));
    return (XElem[])l.toArray(new XElem[l.size()]);
  }

  public XElem addContent(XElem kid) { kids.add(kid); return this; }

  public void addText(String s) { text.append(s); }

  private final String name;
  private final LinkedHashMap attrs = new LinkedHashMap();
  private final ArrayList kids = new ArrayList();
  private final StringBuffer text = new StringBuffer();
}
