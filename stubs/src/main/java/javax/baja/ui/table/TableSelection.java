/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui.table;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * TableSelection is the set of selected rows of a table.
 */
public class TableSelection
  implements TableSubject
{
  public BTable getTable() { return table; }

  /** The selected rows in order. */
  public int[] getRows()
  {
    int[] r = new int[rows.size()];
    Iterator it = rows.iterator();
    for (int i = 0; i < r.length; ++i) r[i] = ((Integer)it.next()).intValue();
    return r;
  }

  public boolean isEmpty() { return rows.isEmpty(); }

  public void select(int row)
  {
    rows.add(Integer.valueOf(row));
    updateTable();
  }

  public void deselectAll()
  {
    rows.clear();
    updateTable();
  }

  /** Called when the selection changed. */
  public void updateTable() { }

  BTable table;
  private final TreeSet rows = new TreeSet();
}
