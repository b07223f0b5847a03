/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui.table;

/**
 * TableModel gives the rows and columns of a table.
 */
public abstract class TableModel
{
  public abstract int getRowCount();

  public abstract int getColumnCount();

  public abstract String getColumnName(int col);

  public abstract Object getValueAt(int row, int col);

  /** The object shown in the row. */
  public Object getSubject(int row) { return null; }

  /** Sort the rows by the column; this model keeps its order. */
  public void sortByColumn(int col, boolean ascending) { }

  public TableSelection getSelection() { return table.getSelection(); }

  /** Tell the table that the model changed: it fires tableModified. */
  public void updateTable()
  {
    if (table != null) table.fireTableModified(null);
  }

  BTable table;
}
