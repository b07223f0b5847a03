/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui.list;

/**
 * ListSelection is the selected item of a list.
 */
public class ListSelection
{
  ListSelection(BList list) { this.list = list; }

  public void deselectAll() { select(-1); }

  void select(int index)
  {
    this.index = index;
    list.fire(BList.selectionModified, null, null);
  }

  private final BList list;
  int index = -1;
}
