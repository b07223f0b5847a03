/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui.list;

import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.util.Array;

/**
 * BList is a list of items with a selection; a change of the selection
 * fires selectionModified.
 */
public class BList
  extends BWidget
{
  public static final Topic selectionModified = newTopic(0, null);

  public void addItem(Object item) { items.add(item); }

  public void removeAllItems()
  {
    items.clear();
    selection.index = -1;
  }

  public Object getSelectedItem() { return selection.index < 0 ? null : items.get(selection.index); }

  public void setSelectedItem(Object item) { setSelectedIndex(items.indexOf(item)); }

  public void setSelectedIndex(int index) { selection.select(index); }

  public ListSelection getSelection() { return selection; }

  public void setRenderer(ListRenderer r) { renderer = r; }

  public void setController(ListController c)
  {
    controller = c;
    c.list = this;
  }

  public int getItemCount() { return items.size(); }

  public Type getType() { return TYPE; }

  private final Array items = new Array(Object.class);
  private final ListSelection selection = new ListSelection(this);
  private ListRenderer renderer;
  private ListController controller;

  public static final Type TYPE = Sys.loadType(BList.class);
}
