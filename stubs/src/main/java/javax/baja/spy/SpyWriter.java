/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.spy;

/**
 * SpyWriter renders spy pages as HTML tables of name/value rows into a
 * string: toString gives the text written so far.
 */
public class SpyWriter
{
  /** Start an untitled table. */
  public void startProps() { buf.append("<table>\n"); }

  /** Start a table under a title. */
  public void startProps(String title)
  {
    buf.append("<h3>").append(title).append("</h3>\n");
    startProps();
  }

  /** Write one row. */
  public void prop(String name, Object value)
  {
    buf.append("<tr><td>").append(name).append("</td><td>").append(value).append("</td></tr>\n");
  }

  /** End the table. */
  public void endProps() { buf.append("</table>\n"); }

  public String toString() { return buf.toString(); }

  private final StringBuffer buf = new StringBuffer();
}
