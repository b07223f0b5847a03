/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui;

import javax.baja.gx.BFont;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;

/**
 * BLabel shows a text.
 */
public class BLabel
  extends BWidget
{
  public static final Property text = newProperty(0, "", null);

  public BLabel(String s) { setString(text, s); }

  public BLabel(String s, BFont font)
  {
    this(s);
    this.font = font;
  }

  public void setHalign(BHalign v) { halign = v; }

  public void setValign(BValign v) { valign = v; }

  public Type getType() { return TYPE; }

  private BFont font;
  private BHalign halign;
  private BValign valign;

  public static final Type TYPE = Sys.loadType(BLabel.class);
}
