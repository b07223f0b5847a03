/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui.table;

import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BMenu;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;

/**
 * BTable shows a model's rows; it keeps the model, the selection and
 * the controller that gets the mouse.
 */
public class BTable
  extends BWidget
{
  /** Fired when the model is updated. */
  public static final Topic tableModified = newTopic(0, null);

  /** A table given its model later. */
  public BTable()
  {
    setController(new TableController());
    setSelection(new TableSelection());
  }

  public BTable(TableModel model) { this(model, new TableController()); }

  public BTable(TableModel model, TableController controller)
  {
    this();
    setModel(model);
    setController(controller);
  }

  public TableModel getModel() { return model; }

  public void setModel(TableModel m)
  {
    model = m;
    m.table = this;
  }

  /** The controller, that gets the mouse events. */
  public TableController getController() { return controller; }

  public void setController(TableController c)
  {
    controller = c;
    c.table = this;
  }

  public TableSelection getSelection() { return selection; }

  /** The popup menu opened last, or null. */
  public BMenu getPopup() { return popup; }

  public void setSelection(TableSelection s)
  {
    selection = s;
    s.table = this;
  }

  /** Sort by the column: the model sorts. */
  public void sortByColumn(int col, boolean ascending)
  {
    sortColumn = col;
    sortAscending = ascending;
    model.sortByColumn(col, ascending);
  }

  public void fireTableModified(BValue event) { fire(tableModified, event, null); }

  public void setDeleteEnabled(boolean v) { deleteEnabled = v; }

  /** Delete the selected rows: called by the shell's delete command. */
  public CommandArtifact doDelete() { return null; }

  public Type getType() { return TYPE; }

  private TableModel model;
  private TableController controller;
  private TableSelection selection;
  private boolean deleteEnabled;
  BMenu popup;
  int sortColumn = -1;
  boolean sortAscending;

  public static final Type TYPE = Sys.loadType(BTable.class);
}
