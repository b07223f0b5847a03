/*
 * Shows every stored instance of one orion type as a table, with one column per persistent
 * property, and sends deletion back to the owning BTypeTableView. Model reads all rows in one
 * session scan when it is built and again on each load call. Controller follows an object's nav
 * ord on double-click, and Selection keeps the delete command's enabled state in step with whether
 * any row is selected. doDelete hands the whole confirm, delete and reload sequence to the view.
 */
package com.tridium.orion.priv.ui;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.BOrionType;
import com.tridium.orion.OrionCursor;
import com.tridium.orion.OrionSession;
import com.tridium.orion.OrionType;

import javax.baja.naming.BOrd;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.table.TableSelection;
import javax.baja.util.Array;
import javax.baja.workbench.BWbShell;

/**
 * BTypeTable loads all rows of a type in a table view
 *
 */
public class BTypeTable 
  extends BTable
{
                      
////////////////////////////////////////////////////////////////
// Selection
////////////////////////////////////////////////////////////////  
 
  /**
    * Selection that updates the table's commands when it changes.
    */
  static class Selection
    extends TableSelection
  {
    public void updateTable()
    {
      // The base update runs first, then delete enablement is recomputed from the new selection.
      super.updateTable();
      ((BTypeTable)getTable()).updateCommands();
    }
  }
  
  /**
    * Enable delete only when rows are selected.
    */ 
  public void updateCommands()
  {
    // Delete is enabled exactly when one or more rows are selected.
    setDeleteEnabled(!getSelection().isEmpty());
  }
 
  public CommandArtifact doDelete()
  {
    view.deleteObjects();
    return null; // no async action required
  }
  
  /**
   * The no-argument constructor always throws, because a table needs the view and type passed to
   * the other constructor.
   */
  public BTypeTable() { throw new UnsupportedOperationException(); } 
  public BTypeTable(BTypeTableView view, BOrionType type)
  { 
    // Building the Model already scans the database, so rows exist before the selection and view
    // are set.
    super(new Model(type), new Controller()); 
    
    // set our exclusive selection model
    setSelection(new Selection());
    
    this.view = view;
  }
  
////////////////////////////////////////////////////////////////
// Controller
////////////////////////////////////////////////////////////////                                                                                                          
   
  /**
    * Navigates to the double clicked object.
    */
  static class Controller 
    extends TableController
  {
    public void cellDoubleClicked(BMouseEvent event, int row, int col)
    {
      Model m = (Model)getModel();
      BIOrionObject obj = m.getObject(row);

      BOrd navOrd = obj.getNavOrd();
      // An object whose nav ord is null cannot be navigated, so double-clicking its row does
      // nothing.
      if(!navOrd.isNull())
      {
        BTable table = getTable();
        ((BWbShell)table.getShell()).hyperlink(navOrd);
      }
    }
  }

////////////////////////////////////////////////////////////////
// Model
////////////////////////////////////////////////////////////////  
     
  /**
    * Model loads all rows at once
    */
  static class Model
    extends TableModel
  {
    public Model(BOrionType btype)
    { 
      // Both arrays start empty so the count methods return zero instead of failing if the model
      // is queried before a load finishes.
      initFields(); 
      this.btype = btype;
      load();
    }
    
    public BIOrionObject getObject(int row) { return rows[row]; }
    public Object getSubject(int row) { return rows[row]; }
    
    public void load()
    {
      OrionType orionType = btype.getOrionType();
      // Columns are re-read on each load, so a reload picks up the type's current persistent
      // properties.
      cols = orionType.getPersistentProperties();
      
      // create session
      OrionSession session = btype.getOrionDatabase().createSession(null);
      try
      {
        // read the instances
        OrionCursor cursor = session.scan(orionType);
        // The array starts with room for 64 rows and grows as needed; trim returns an array sized
        // to the rows actually read.
        Array list = new Array(BIOrionObject.class, 64);
        while(cursor.next()) list.add(cursor.get());
        rows = (BIOrionObject[])list.trim();
      }
      finally
      {
        // The session closes even if the scan throws, in which case rows keep their previous
        // contents and updateTable is not reached.
        session.close();
      }

      // Tells the table that rows and columns changed so it shows the new data.
      updateTable();
    }
   
    public int getColumnCount() { return cols.length; }

    public String getColumnName(int col) { return cols[col].getName(); }

    public int getRowCount() { return rows.length; }

    public Object getValueAt(int row, int col) { return rows[row].get(cols[col]); }
    
    private final void initFields()
    {
      cols = new Property[0];
      rows = new BIOrionObject[0];
    }
    
    private BOrionType btype;
    private Property[] cols;                
    private BIOrionObject[] rows;
  }
  
////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////
   
  private BTypeTableView view;
                                                           
// <editor-fold desc=" TYPE ">

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTypeTable.class);

// </editor-fold>

}
