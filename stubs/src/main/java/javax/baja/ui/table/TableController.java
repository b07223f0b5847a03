/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui.table;

import javax.baja.ui.BMenu;
import javax.baja.ui.event.BMouseEvent;

/**
 * TableController handles the mouse on a table.  Nothing is drawn, so the
 * cells lie on a unit grid: row r covers y in [r, r+1), column c covers
 * x in [c, c+1), and the header lies above y = 0.
 */
public class TableController
{
  public BTable getTable() { return table; }

  public TableModel getModel() { return table.getModel(); }

  /**
   * A press on the header sorts; on a row it selects that row, and the
   * second press in a row double clicks the cell; button 3 opens the popup.
   */
  public void mousePressed(BMouseEvent e)
  {
    int row = (int)Math.floor(e.getY()), col = (int)Math.floor(e.getX());
    if (row < 0)
    {
      headerPressed(e, col);
      return;
    }
    table.getSelection().deselectAll();
    if (row >= getModel().getRowCount()) return;
    table.getSelection().select(row);
    if (e.isPopupTrigger()) table.popup = makePopup(table.getSelection());
    else if (e.getClickCount() == 2) cellDoubleClicked(e, row, col);
  }

  /** The popup menu on the rows, or null for none. */
  protected BMenu makePopup(TableSubject subject) { return null; }

  /** Sort by the column, ascending first, then flipping. */
  protected void headerPressed(BMouseEvent e, int col)
  {
    table.sortByColumn(col, col != table.sortColumn || !table.sortAscending);
  }

  protected void cellDoubleClicked(BMouseEvent e, int row, int col) { }

  BTable table;
}
