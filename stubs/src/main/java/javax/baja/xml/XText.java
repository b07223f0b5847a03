/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.xml;

/**
 * XText is a run of character data in an XML document.
 */
public class XText
{
  public XText(String string) { this.string = string; }

  private final String string;
}
