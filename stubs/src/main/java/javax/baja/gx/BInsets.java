/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.gx;

/**
 * BInsets are the top, right, bottom and left margins of a pane.
 */
public final class BInsets
{
  public static BInsets make(double top, double right, double bottom, double left) { return new BInsets(new double[] { top, right, bottom, left }); }

  private BInsets(double[] v) { this.v = v; }

  private final double[] v;
}
