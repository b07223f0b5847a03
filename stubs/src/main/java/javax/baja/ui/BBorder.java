/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui;

/**
 * BBorder is the border drawn around a pane; nothing is drawn.
 */
public final class BBorder
{
  private BBorder() { }

  public static final BBorder inset = new BBorder();
}
