/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.gx;

import javax.baja.sys.BIcon;

/**
 * BImage is an image made from an icon; nothing is drawn.
 */
public final class BImage
{
  public static BImage make(BIcon icon) { return new BImage(icon, false); }

  private BImage(BIcon icon, boolean highlighted)
  {
    this.icon = icon;
    this.highlighted = highlighted;
  }

  /** The same image, highlighted. */
  public BImage getHighlightedImage() { return new BImage(icon, true); }

  private final BIcon icon;
  private final boolean highlighted;
}
