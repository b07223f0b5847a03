/*
 * Shared base for views that show orion types in a two-column table of type name and module name.
 * Subclasses supply the rows through loadTypes and the title through getTableTitle. doLoadValue
 * wraps the table in a titled pane and installs a model filled with those types. Double-clicking a
 * row hyperlinks the workbench shell to that type's ord in its space.
 */
package com.tridium.orion.priv.ui;

import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.BOrionType;

import javax.baja.gx.BImage;
import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.util.BTitlePane;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BWbView;

/**
 *  BOrionTypeListView is the base view showing a table of
 *  orion types.
 */
public abstract class BOrionTypeListView
  extends BWbView
{
///////////////////////////////////////////////////////////////////////////
// Constants
///////////////////////////////////////////////////////////////////////////

  static final int TYPE_NAME = 0;
  /**
   * These column indexes are used by both the model's column names and its cell values.
   */
  static final int MODULE_NAME = 1;

///////////////////////////////////////////////////////////////////////////
// Construction
///////////////////////////////////////////////////////////////////////////

  {
    initLexicon();
  }

  private final void initLexicon()
  {
    // This lexicon is looked up by module name without a context, and the column headers use it.
    // doLoadValue builds its own context-specific lexicon for the pane's label.
    lex = Lexicon.make( TYPE.getModule().getModuleName() );
  }

  public BOrionTypeListView()
  {
  }

///////////////////////////////////////////////////////////////////////////
// Type
///////////////////////////////////////////////////////////////////////////

////////////////////////////////////////////////////////////////
// BComponent
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType( BOrionTypeListView.class );

///////////////////////////////////////////////////////////////////////////
// WbView
///////////////////////////////////////////////////////////////////////////

  public void doLoadValue( BObject obj, Context cx )
  {
    // The table is created first, with an empty model, because the title pane needs it. The
    // populated model is set at the end.
    table = new BTable( new Model(), new Controller() );

    Lexicon lex = Lexicon.make( getType().getModule(), cx );

    setContent( 
      BTitlePane.makePane( 
        getTableTitle( obj, cx ), 
        table, 
        lex.getText( "orion.types" ) ) );

    // A fresh model is made on every load, so reloading a value replaces all rows instead of
    // adding to them.
    tableModel = new Model();
    tableModel.init( loadTypes( obj, cx ) );
    table.setModel( tableModel );
  }

  protected abstract BOrionType[] loadTypes( BObject obj, Context cx );

  protected abstract String getTableTitle( BObject obj, Context cx );

  private class Controller
    extends TableController
  {
    // Double-click hyperlinks to the type
    public void cellDoubleClicked( BMouseEvent event, int row, int col )
    {
      Model m = (Model)getModel();
      // The clicked row is resolved to its type whatever the column. The shell must be a BWbShell
      // for the cast to succeed.
      BOrionType type = m.getType(row);
      BOrd ord = type.getOrdInSpace();
      BWbShell shell = (BWbShell)getShell();
      shell.hyperlink( ord );
    }
  }

  private class Model
    extends TableModel
  {
    public void init( BOrionType[] types )
    {
      // Every row shares one icon, made from a default BOrionType's icon.
      typeIcon = BImage.make( (new BOrionType()).getIcon() );
      this.types = types;
    }

    public int getRowCount()
    {
      return types.length;
    }
    
    public BOrionType getType( int row )
    {
      return types[row];
    }
    
    public BImage getRowIcon( int row )
    {
      return typeIcon;
    }
    
    public int getColumnCount()
    {
      return 2;
    }

    public String getColumnName( int col )
    {
      switch( col )
      {
        case TYPE_NAME: 
          return lex.getText("orion.type");
        case MODULE_NAME: 
          return lex.getText("orion.module");
        default: 
          return "Unknown-"+col;
      }
    }

    public Object getValueAt( int row, int col )
    {
      BOrionType type = types[row];
      switch( col )
      {
        case TYPE_NAME: 
          return type.getOrionType().getTypeName();
        case MODULE_NAME: 
          return type.getModule().getName();
        default: 
          return "Error-"+row+","+col;
      }
    }

    private final void initTypes()
    {
      types = new BOrionType[0];
    }

    /**
     * Starts with an empty array, so getRowCount is 0 until init runs.
     */
    public Model()
    {
      initTypes();
    }

    BOrionType[] types;
    BImage typeIcon;
  }

  Lexicon lex;
  private BOrionDatabase db;
  private BTable table;
  private Model tableModel;
}
