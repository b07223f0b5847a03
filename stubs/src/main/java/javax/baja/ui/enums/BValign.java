/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BValign is the vertical alignment of a widget.
 */
public final class BValign
  extends BFrozenEnum
{
  public static final BValign top = new BValign(0);

  private BValign(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BValign.class);
}
