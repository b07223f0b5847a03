/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * XParser reads an XML document into an XElem tree, or pulls its nodes
 * one at a time.
 */
public class XParser
{
  public static XParser make(InputStream in) { return new XParser(in); }

  private XParser(InputStream in) { this.in = in; }

  public XElem parse() throws Exception
  {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    return convert(f.newDocumentBuilder().parse(in).getDocumentElement());
  }

  private static XElem convert(Element e)
  {
    XElem x = new XElem(e.getTagName());
    NamedNodeMap a = e.getAttributes();
    for (int i = 0; i < a.getLength(); ++i) x.setAttr(a.item(i).getNodeName(), a.item(i).getNodeValue());
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n instanceof Element) x.addContent(convert((Element)n));
      else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) x.addText(n.getNodeValue());
    }
    return x;
  }

////////////////////////////////////////////////////////////////
// Pull parsing
////////////////////////////////////////////////////////////////

  /**
   * Read the next node: 1 element start, 2 element end (also right after
   * a self-closed start), 3 text, -1 end of input.  Blank text,
   * declarations and comments are skipped.  The stream is read one byte
   * at a time and never past the node, so other data may follow it.
   */
  public int next()
    throws Exception
  {
    if (selfClosed) { selfClosed = false; return type = 2; }
    while (true)
    {
      StringBuffer s = new StringBuffer();
      int c;
      while ((c = ch()) >= 0 && c != '<') s.appendCodePoint(c == '&' ? entity() : c);
      if (s.toString().trim().length() > 0) { back = c; text = new XText(s.toString()); return type = 3; }
      if (c < 0) return type = -1;
      c = ch();
      if (c == '?' || c == '!' || c == '/')
      {
        int first = c;
        while (c >= 0 && c != '>') c = ch();
        if (first != '/') continue;
        elem = (XElem)stack.remove(stack.size() - 1);
        return type = 2;
      }
      s.setLength(0);
      for (; c > ' ' && c != '/' && c != '>'; c = ch()) s.appendCodePoint(c);
      elem = new XElem(s.toString());
      while (true)
      {
        while (c >= 0 && c <= ' ') c = ch();
        if (c < 0 || c == '/' || c == '>') break;
        s.setLength(0);
        for (; c > ' ' && c != '='; c = ch()) s.appendCodePoint(c);
        while (c >= 0 && c != '"' && c != '\'') c = ch();
        StringBuffer v = new StringBuffer();
        for (int q = c; (c = ch()) >= 0 && c != q; ) v.appendCodePoint(c == '&' ? entity() : c);
        elem.setAttr(s.toString(), v.toString());
        c = ch();
      }
      if (c == '/') { ch(); selfClosed = true; }
      else stack.add(elem);
      return type = 1;
    }
  }

  /** The type of the current node, as next() returned it. */
  public int type() { return type; }

  /** The element started or ended by the current node. */
  public XElem elem() { return elem; }

  /** The text of the current text node. */
  public XText text() { return text; }

  public void close()
  {
    try { in.close(); }
    catch (IOException e) { }
  }

  /** The next character, decoded from UTF-8. */
  private int ch()
    throws IOException
  {
    if (back != -2) { int c = back; back = -2; return c; }
    int b = in.read();
    if (b < 0x80) return b;
    int n = b >= 0xf0 ? 3 : b >= 0xe0 ? 2 : 1;
    int c = b & (0x3f >> n);
    while (n-- > 0) c = (c << 6) | (in.read() & 0x3f);
    return c;
  }

  /** The character of the entity after '&'. */
  private int entity()
    throws IOException
  {
    StringBuffer s = new StringBuffer();
    for (int c = ch(); c >= 0 && c != ';'; c = ch()) s.appendCodePoint(c);
    String e = s.toString();
    if (e.startsWith("#x")) return Integer.parseInt(e.substring(2), 16);
    if (e.startsWith("#")) return Integer.parseInt(e.substring(1));
    switch (e)
    {
      case "lt": return '<';
      case "gt": return '>';
      case "amp": return '&';
      case "quot": return '"';
      case "apos": return '\'';
      default: throw new IOException("Unknown entity &" + e + ";");
    }
  }

  private final InputStream in;
  private final ArrayList stack = new ArrayList();
  private int type;
  private XElem elem;
  private XText text;
  private boolean selfClosed;
  private int back = -2;
}
