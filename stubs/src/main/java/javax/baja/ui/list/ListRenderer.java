/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui.list;

/**
 * ListRenderer gives the text of the items of a list.
 */
public class ListRenderer
{
  /** The text of the item: its value as a string. */
  public String getItemText(Item item) { return String.valueOf(item.value); }

  /**
   * Item is an item of the list being rendered.
   */
  public static class Item
  {
    public Object value;
  }
}
