/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * XWriter writes XML text as UTF-8 straight to its stream, so bytes
 * written to the stream by others stay in order.
 */
public class XWriter
{
  public XWriter(OutputStream out) { this.out = out; }

  public XWriter w(String s)
  {
    try { out.write(s.getBytes(StandardCharsets.UTF_8)); }
    catch (IOException e) { throw new RuntimeException(e); }
    return this;
  }

  public XWriter w(char c) { return w(String.valueOf(c)); }

  /** Write name="value", the value escaped. */
  public XWriter attr(String name, String value)
  {
    StringBuffer s = new StringBuffer(name).append("=\"");
    for (int i = 0; i < value.length(); ++i)
    {
      char c = value.charAt(i);
      if (c == '<') s.append("&lt;");
      else if (c == '>') s.append("&gt;");
      else if (c == '&') s.append("&amp;");
      else if (c == '"') s.append("&quot;");
      else if (c < ' ') s.append("&#").append((int)c).append(';');
      else s.append(c);
    }
    return w(s.append('"').toString());
  }

  public XWriter indent(int n)
  {
    for (int i = 0; i < n; ++i) w(' ');
    return this;
  }

  public XWriter nl() { return w('\n'); }

  public void flush()
    throws IOException
  {
    out.flush();
  }

  public void close()
  {
    try { out.close(); }
    catch (IOException e) { }
  }

  private final OutputStream out;
}
