/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui.list;

import javax.baja.ui.event.BMouseEvent;

/**
 * ListController handles the mouse on a list.
 */
public class ListController
{
  protected void itemDoubleClicked(BMouseEvent e, int index) { }

  BList list;
}
