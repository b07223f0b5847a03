/*
 * Top-level workbench view for an orion type: it shows a BTypeTable of the type's instances and,
 * for users with admin write permission, New and Delete buttons below it. New opens a field sheet
 * on a fresh instance in a dialog and inserts the result, while delete confirms, removes the
 * objects in the selected rows and reloads. Each database change uses its own short session closed
 * in a finally block, and both paths end by calling load on the table's Model so the table matches
 * the database.
 */
package com.tridium.orion.priv.ui;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.BOrionType;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionSession;
import com.tridium.orion.OrionType;
import com.tridium.workbench.shell.BNiagaraWbShell;

import javax.baja.gx.BInsets;
import javax.baja.security.BIProtected;
import javax.baja.security.BPermissions;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.CommandEvent;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableSelection;
import javax.baja.ui.util.BTitlePane;
import javax.baja.util.Lexicon;
import javax.baja.workbench.view.BWbView;

/**
 * BTypeTableView is the toplevel view for a type table
 *
 */
public class BTypeTableView
  extends BWbView
{
                  
  public void doLoadValue(BObject obj, Context cx)
  {         
    BEdgePane top = new BEdgePane();
    
    // title message with type name
    BOrionType type = (BOrionType)obj;
    OrionType orionType = type.getOrionType();
    
    // table
    table = new BTypeTable(this, type);
    // The title pane is labelled with the type id and wraps the table, which fills the center.
    BWidget title = BTitlePane.makePane(orionType.getOrionTypeId().toString(), table);
    top.setCenter(title);

    // add bottom pane with buttons if we have admin write permission
    BPermissions perms = BPermissions.all;
    // Objects that are not BIProtected keep full permissions, so the buttons are shown for them.
    if (obj instanceof BIProtected)
    {
      perms = ((BIProtected)obj).getPermissions(cx);
    }
    if (perms.hasAdminWrite())
    {
      BGridPane bgrid = new BGridPane(3);
      bgrid.add("new",    new BButton(new NewCommand()));
      // Delete uses the shell's shared delete command, so the view's shell must be a
      // BNiagaraWbShell.
      bgrid.add("delete", new BButton(
        ((BNiagaraWbShell)getShell()).commands.delete
      ));
      
      BBorderPane bpane = new BBorderPane(bgrid, BInsets.make(5,5,5,5));
      top.setBottom(bpane);
    }
    
    // set the view content
    setContent(top);
    
    // set transfer widget so paste works correctly
    setTransferWidget(table);    
  }

  /**
   *  Create a new object to the database.
   */        
  public void newObject()
  {
    BOrionType type = (BOrionType)getCurrentValue();
    OrionType orionType = type.getOrionType();
    BOrionDatabase db = type.getOrionDatabase();
    
    // create field sheet to edit new instance
    BFieldSheet fe = new BFieldSheet(BFieldSheet.MODE_NEW, db);
    BIOrionObject instance = (BIOrionObject)orionType.getInstance();
    // The new instance is bound to the type's database before it is loaded into the field sheet.
    instance.setOrionDatabase(db);
    fe.doLoadValue((BObject)instance, getCurrentContext());
    int buttons = 3;
    Type viewType = getType();
    Lexicon lex = viewType.getModule().getLexicon();
    String title = lex.getText("command.new.label") +
      ' ' + orionType.getTypeName();
    // A dialog result of 2 ends the method with nothing saved or inserted; any other result goes
    // on to save.
    if (BDialog.open(this, title, fe, buttons) == 2) return;        
    
    // write the field editor
    try
    {
      // saveValue writes the sheet's edits into the instance; a failure is rethrown as an
      // OrionException before any session is opened.
      instance = (BIOrionObject)fe.saveValue((BObject)instance, getCurrentContext());
    }
    catch (Exception e)
    {
      throw new OrionException("Cannot create new object.", e);
    }
    
    // write the object to our database
    OrionSession session = db.createSession(null);
    try
    {
      // If insert throws, the session still closes but the table is not reloaded.
      session.insert(instance);
    }
    finally
    {
      session.close();
    }
         
    // reload table
    ((BTypeTable.Model)table.getModel()).load();
  }
  
  public void deleteObjects()
  {
    Type viewType = getType();
    Lexicon lex = viewType.getModule().getLexicon();
    String msg = lex.getText("confirm.deleteObjects");
    // Unless the confirm dialog returns 4, the method returns before it reads the selection, so
    // nothing is deleted.
    if (BDialog.confirm(this, lex.getText("command.delete.label"), msg) != 4) return;
    TableSelection sel = table.getSelection();
    // An empty selection deletes nothing and skips the reload.
    if (sel.isEmpty()) return;
    int[] rows = sel.getRows();
    
    // assemble array of instances
    BIOrionObject[] instances = new BIOrionObject[rows.length];
    // Row indexes are turned into objects first because the reload below replaces the model's
    // rows.
    for(int i = 0; i<rows.length; ++i)
    {
      instances[i] = (BIOrionObject)table.getModel().getSubject(rows[i]);
    }
    
    // delete
    BOrionType type = (BOrionType)getCurrentValue();
    BOrionDatabase db = type.getOrionDatabase();
    OrionSession session = db.createSession(null);
    try
    {
      for (int i = 0; i<instances.length; ++i)
      {
        // Deletes run one at a time in a single session; if one throws, the rest are skipped and
        // no reload happens.
        session.delete(instances[i]);
      }
    }
    finally
    {
      session.close();
    }

    // reload 
    ((BTypeTable.Model)table.getModel()).load();
  }
  
////////////////////////////////////////////////////////////////
// NewCommand
////////////////////////////////////////////////////////////////  
     
  private final class NewCommand extends Command
  {
    public NewCommand()
    {                                               
      super(BTypeTableView.this, BTypeTableView.this.getType().getModule(), "command.new");
    }

    public CommandArtifact doInvoke(CommandEvent e) 
    {       
      // newObject does all its work synchronously, so no artifact is returned.
      newObject(); 
      return null; // no async action required
    }
  }        
       
////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////
   
  private BTable table;
                                                           
// <editor-fold desc=" TYPE ">

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTypeTableView.class);

// </editor-fold>

}
