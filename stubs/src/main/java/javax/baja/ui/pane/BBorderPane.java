/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui.pane;

import javax.baja.gx.BInsets;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BWidget;

/**
 * BBorderPane holds its content within a border and insets.
 */
public class BBorderPane
  extends BWidget
{
  public BBorderPane(BWidget content, BInsets insets) { this(content, null, insets); }

  public BBorderPane(BWidget content, double top, double right, double bottom, double left) { this(content, null, BInsets.make(top, right, bottom, left)); }

  public BBorderPane(BWidget content, BBorder border, BInsets insets)
  {
    add("content", content);
    this.border = border;
    this.insets = insets;
  }

  private final BBorder border;
  private final BInsets insets;

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BBorderPane.class);
}
