/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui.event;

/**
 * BMouseEvent is a press of a mouse button at a point of a widget.
 */
public class BMouseEvent
{
  /** A press of the button (1 left, 3 right) at x, y, the clickCount-th in a row. */
  public BMouseEvent(int button, double x, double y, int clickCount)
  {
    this.button = button;
    this.x = x;
    this.y = y;
    this.clickCount = clickCount;
  }

  public boolean isButton1Down() { return button == 1; }

  /** A press of button 3 asks for the popup menu. */
  public boolean isPopupTrigger() { return button == 3; }

  public double getX() { return x; }

  public double getY() { return y; }

  public int getClickCount() { return clickCount; }

  private final int button;
  private final double x, y;
  private final int clickCount;
}
