/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BNullWidget is an empty widget.
 */
public class BNullWidget
  extends BWidget
{
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BNullWidget.class);
}
