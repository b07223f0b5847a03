/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BMenu holds the buttons of its commands.
 */
public class BMenu
  extends BWidget
{
  /** Add an item invoking the command. */
  public BButton add(String name, Command command)
  {
    BButton item = new BButton(command);
    add(name, item);
    return item;
  }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BMenu.class);
}
