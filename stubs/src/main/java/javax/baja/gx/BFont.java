/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.gx;

/**
 * BFont names the font of a text; nothing is drawn.
 */
public final class BFont
{
  /**
   * Only a name is kept here, unlike Niagara's BFont, which also has a size and style.
   */
  public BFont(String name) { this.name = name; }

  private final String name;
}
