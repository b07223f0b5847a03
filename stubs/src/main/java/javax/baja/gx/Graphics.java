/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.gx;

/**
 * Graphics is what widgets paint on.
 */
public interface Graphics
{
  /**
   * Unlike Niagara's Graphics, this stub declares no fill, text or image drawing.
   */
  public void strokeLine(double x1, double y1, double x2, double y2);
}
