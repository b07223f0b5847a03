/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BOrientation is the direction of a split.
 */
public final class BOrientation
  extends BFrozenEnum
{
  public static final BOrientation vertical = new BOrientation(0);

  private BOrientation(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BOrientation.class);
}
