/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BButtonStyle is the look of a button.
 */
public final class BButtonStyle
  extends BFrozenEnum
{
  public static final BButtonStyle toolBar = new BButtonStyle(0);

  private BButtonStyle(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BButtonStyle.class);
}
