/*
 * Lists dynamic table columns in a BTable whose controller builds a right-click popup with
 * configure and delete commands. Configure loads the selected column's BFormat alias into a field
 * editor in an OK/Cancel dialog, writes it back if edited, then repaints and fires a
 * table-modified event. Delete hands the selection to the model, so the table must be built with a
 * BDynamicTableConfig.ColumnModel.
 */
package com.tridium.orion.priv.ui;

import com.tridium.orion.priv.util.BDynamicTableColumn;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BAccelerator;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BMenu;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.table.TableSubject;
import javax.baja.util.BFormat;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * Table listing the dynamic columns of a table configuration,
 * with popup commands to rename and delete columns.
 */
public class BDynamicColumnTable
  extends BTable
{
  public BDynamicColumnTable()
  {
    // Building the table without a model always fails.
    throw new UnsupportedOperationException();
  }

  public BDynamicColumnTable(TableModel model)
  {
    super(model);

    // The controller supplies the popup menu with the column commands.
    setController(new Controller());
  }

  private class Controller
    extends TableController
  {
    protected BMenu makePopup(TableSubject subject)
    {
      final BMenu pop = new BMenu();

      // Configure edits exactly one column, so it is only offered for a single-row selection;
      // delete is offered for any selection.
      if (subject.getRows().length == 1)
      {
        pop.add("configure", new ConfigureCommand());
      }
      pop.add("delete", new DeleteCommand()).setAccelerator(BAccelerator.NULL);

      return pop;
    }

  }

  private class ConfigureCommand
    extends Command
  {
    public ConfigureCommand()
    {
      super(BDynamicColumnTable.this, TYPE.getModule(), "command.configureColumn");
    }

    public CommandArtifact doInvoke()
    {
      BTable t = BDynamicColumnTable.this;

      final int[] rows = t.getSelection().getRows();
      // Reading rows[0] relies on makePopup offering this command only when one row is selected.
      final BDynamicTableColumn col = (BDynamicTableColumn)t.getModel().getSubject(rows[0]);

      BWbFieldEditor alias = BWbFieldEditor.makeFor(BFormat.DEFAULT);
      alias.loadValue(col.getAlias());

      BGridPane panel = new BGridPane(2);
      panel.setColumnGap(5);
      panel.add("l", new BLabel("Display Name"));
      panel.add("f", alias);

      // 3 = ok/cancel buttons, 2 = cancel pressed
      if (BDialog.open(BDynamicColumnTable.this, "Edit Column", panel, 3) == 2)
      {
        // Cancel leaves the column's alias unchanged.
        return null;
      }
      try
      {
        // The alias is written back only when the user edited it.
        if (alias.isModified())
        {
          col.setAlias((BFormat)alias.saveValue());
        }
      }
      catch (Exception e)
      {
        // After a save error the table is still repainted and refreshed below.
        BDialog.error(BDynamicColumnTable.this, "Error", "Cannot modify display name.", e);
      }

      BDynamicColumnTable.this.repaint();
      // Tells model listeners the table changed after a rename.
      BDynamicColumnTable.this.fireTableModified(null);
      return null;
    }
    
  }

  private class DeleteCommand
    extends Command
  {
    public DeleteCommand()
    {
      super(BDynamicColumnTable.this, BWidget.TYPE.getModule(), "commands.delete");
    }

    public CommandArtifact doInvoke()
    {
      return doDelete();
    }
  }

  public CommandArtifact doDelete()
  {
    ((BDynamicTableConfig.ColumnModel)getModel()).deleteSelection();

    return null;
  }

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.tridium.orion.priv.ui.BDynamicColumnTable(2137106099)1.0$ @*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  /**
   * Type handle that getType returns for this class.
   */
  public static final Type TYPE = Sys.loadType(BDynamicColumnTable.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

}
