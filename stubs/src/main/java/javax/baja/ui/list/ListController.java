/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui.list;

import javax.baja.ui.event.BMouseEvent;

/**
 * ListController handles the mouse on a list: item i covers y in [i, i+1).
 */
public class ListController
{
  /** A press selects the item under the mouse; a second one double clicks it. */
  public void mousePressed(BMouseEvent e)
  {
    int index = (int)Math.floor(e.getY());
    if (index < 0 || index >= list.getItemCount()) return;
    list.setSelectedIndex(index);
    if (e.getClickCount() == 2) itemDoubleClicked(e, index);
  }

  protected void itemDoubleClicked(BMouseEvent e, int index) { }

  BList list;
}
