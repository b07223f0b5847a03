/*
 * Shows the rows of a BDynamicTable's query in a command-bound table, with a hyperlink button and
 * a filter button. doLoadValue reads the saved sort column, sort direction and filter set from
 * BDynamicTableOptions. It then runs the query through runQuery, capped at
 * BDynamicTable.MAX_RESULT_SIZE rows, and builds the pane. A left-click on a column header, routed
 * through ResultController, makes ResultModel store the chosen column in the options and reload. A
 * double-click runs HyperlinkCommand, which builds an orion ord from the selected row's key
 * values. FilterCommand edits the stored filter set in a dialog and then reloads.
 */
package com.tridium.orion.priv.ui;

import com.tridium.bql.filter.BFilterSet;
import com.tridium.bql.filter.BNullFilter;
import com.tridium.orion.BIOrionObject;
import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.BOrionScheme;
import com.tridium.orion.BOrionSpace;
import com.tridium.orion.OrionCursor;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionSession;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.util.BDynamicTable;
import com.tridium.orion.priv.util.BDynamicTableColumn;
import com.tridium.orion.priv.util.DynamicTableResultModel;
import com.tridium.orion.sql.BPage;
import com.tridium.orion.sql.PropertyValue;
import com.tridium.platform.ui.util.BCommandBoundTable;
import com.tridium.platform.ui.util.BCommandEnablePolicy;
import com.tridium.platform.ui.util.CommandBindings;
import com.tridium.workbench.bql.filter.BFilterSetEditor;

import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.naming.BOrd;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.table.BTable;
import javax.baja.util.Array;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BWbComponentView;

/**
 * BDynamicTableView is a view on BDynamicTable.
 * It creates a view of a table bound to a query. 
 * From this table, users can double click on a result to bring up
 * an orion ord that corrisponds to the row.
 */

@SuppressWarnings("deprecation")
public class BDynamicTableView extends BWbComponentView implements CommandBindings.Support
{
  public static final Type TYPE = Sys.loadType(BDynamicTableView.class);
  public Type getType() { return TYPE; }


  /**
   * Replaced with a new table on every load, including loads that fail.
   */
  protected BTable table;   // results as a table

  // Commands
  protected Command hyperlinkCommand;
  protected Command filter;

  /**
   * Cached after the first successful lookup, so later changes to the table's ords are not seen by
   * this view.
   */
  private BOrionDatabase db;
  /**
   *  Returns the Orion database of the current table.
   */
  protected BOrionDatabase getDb()
  {
    // The table's database ord is used when set; otherwise the database is looked up by app ord in
    // the orion space. With neither set, an OrionException is thrown.
    if (db == null)
    {
      BDynamicTable dt = (BDynamicTable)getCurrentValue();
      if (!dt.getDbOrd().isNull())
      {
        db = (BOrionDatabase)dt.getDbOrd().get(dt.getResolveBase());
      }
      else if (!dt.getAppOrd().isNull())
      {
        BOrionSpace space = (BOrionSpace)BOrd.make("orion:").get(dt.getResolveBase());
        db = space.getOrionDatabaseForApp(dt.getAppOrd());
        if (db == null)
          throw new OrionException("Database not available.");
      }
      else
        throw new OrionException("Database not configured.");
    }
    return db;
  }

  public void doLoadValue(BObject value, Context cx) throws Exception
  {
    ResultModel results = null;
    OutOfMemoryError outOfMemoryError = null;
    try
    {
      BDynamicTable tdt = ((BDynamicTable)value);
      // The table is leased before its row type, columns and options are read.
      tdt.lease(3);

      // Returning here skips building the pane, so setContent is never called for an orphan table.
      if (tdt.getRowType().isNull()) //check for orphan table
      {
        return;
      }

      // The returned table may differ from the loaded one, so everything below uses the returned
      // value.
      tdt = DynamicTableResultModel.ensureVisibleColumns(tdt);

      BDynamicTableOptions options = BDynamicTableOptions.make();
      // A value of -1 means no saved sort; the check before sortByColumn below relies on it.
      int sortCol = options.getSortColumnIndex(tdt, cx);
      boolean sortAsc = options.getSortColumnAscForIndex(tdt, cx);

      //get or create default filter
      BFilterSet filter = options.getFilterSet(tdt);
      // Default filters are built here only when nothing is saved; a null filter is otherwise
      // rebuilt inside runQuery.
      if (tdt.hasDefaultFilters(cx) && (filter==null))
        filter = BDynamicTableOptions.rebuildFilterSet(tdt, filter, cx);

      try
      {
        results = runQuery(tdt, sortCol, sortAsc, filter, cx);
      }
      catch (OutOfMemoryError e)
      {
        // The error is kept until the content is set, so the view shows an empty table with the
        // right columns and then reports the error.
        outOfMemoryError = e;
        results = new ResultModel(
                         (OrionType)tdt.getRowType().getTypeSpec().getResolvedType(),
                         tdt.getWorkingColumns(cx), new BIOrionObject[0], tdt, cx);
      }
      catch (Exception e)
      {
        // The saved filter set is dropped so that a bad filter cannot break every later load; the
        // rethrow reaches the outer catch.
        options.removeFilterSet(tdt);
        throw e;
      }

      // This must run before ResultController is built, because that constructor passes the
      // bindings field to its superclass. It also assigns hyperlinkCommand, which
      // getButtonCommands later adds as a button.
      bindings = makeCommandBindings();
      table = new BCommandBoundTable(results, new ResultController());
      // Applies the saved sort to the new table.
      if (sortCol != -1) table.sortByColumn(sortCol, sortAsc);

    }
    catch (Exception e)
    {
      // Any failure leaves an empty table and an error dialog; the rest of the pane is still
      // built.
      table = new BCommandBoundTable(new ResultModel(), new ResultController());
      BDialog.error(this, "Error", "Cannot load table. " + e.getMessage(), e);
      e.printStackTrace();
    }

    BEdgePane pane = new BEdgePane();
    // The warning also shows when the query returned exactly the cap's number of rows, because the
    // row count alone cannot tell that case apart.
    if (results!=null && (results.getRowCount() == BDynamicTable.MAX_RESULT_SIZE || results.getReachedMax()))
    {
      BLabel lbl = new BLabel(Lexicon.make(BDynamicTableView.class).getText("onlyTopWarning", new Object[]{BInteger.make(BDynamicTable.MAX_RESULT_SIZE)}));
      lbl.setHalign(BHalign.left);
      pane.setTop(lbl);
    }
    else
    {
      pane.setTop(new BNullWidget());
    }

    pane.setCenter(table);

    Command[] commands = getButtonCommands();

    if (commands != null)
    {
      // With one grid column per command, all buttons sit in a single row at a uniform width.
      BGridPane buttonPane = new BGridPane(commands.length);
      buttonPane.setUniformColumnWidth(true);
      buttonPane.setColumnGap(5);
      buttonPane.setColumnAlign(BHalign.fill);

      for (int i = 0; i < commands.length; ++i)
      {
        buttonPane.add(null, new BButton(commands[i]));
      }
      pane.setBottom(new BBorderPane(buttonPane, BInsets.make(5, 5, 5, 5)));
    }

    setContent(pane);

    // error if we were out of memory retrieving
    if (outOfMemoryError != null)
    {
      // Shown after setContent, so the empty table is already in place behind the dialog.
      BDialog.error(this,
                    outOfMemoryError.getMessage(),
                    "Result Set too Large: Try filtering your query to reduce the result size.",
                    outOfMemoryError);
    }

  }

  public void setBoundCommandEnabled(Command command, boolean b)
  {
    command.setEnabled(b);
  }

  /**
   * Each call creates a new FilterCommand and stores it in the filter field.
   */
  public Command[] getButtonCommands()
  {
    Array a = new Array(Command.class);
    if (hyperlinkCommand != null)
      a.add(hyperlinkCommand);
    a.add(filter=new FilterCommand());
    return (Command[])a.trim();
  }

  /**
   * As a side effect this sets hyperlinkCommand, which getButtonCommands and getDoubleClickCommand
   * read. The singleSelection policy enables it for single selections.
   */
  public CommandBindings makeCommandBindings()
  {
    CommandBindings b = new CommandBindings();
    b.addCommand(hyperlinkCommand = new HyperlinkCommand(), BCommandEnablePolicy.singleSelection);
    return b;
  }

  public Command getDoubleClickCommand()
  {
    return hyperlinkCommand;
  }

  /**
   * Starts non-null and is replaced on each load, so the lazy branch below runs only if the field
   * is set to null.
   */
  private CommandBindings bindings = new CommandBindings();
  public final CommandBindings getCommandBindings()
  {
    if (bindings == null)
      bindings = makeCommandBindings();
    return bindings;
  }

  public ResultModel runQuery(BDynamicTable dt, int sortCol,
    boolean direction, BFilterSet filter, Context cx) throws Exception
  {

    // The session comes from the table's own database rather than from getDb. The session and
    // cursor are both closed in the finally block, even when the query fails.
    OrionSession os = dt.getOrionDatabase().createSession(cx);
    OrionCursor cursor = null;
    try
    {
      if (filter == null)
        filter = BDynamicTableOptions.rebuildFilterSet(dt, filter, cx);

      // Only the first page of MAX_RESULT_SIZE rows is requested, sorted by the given column and
      // direction.
      cursor = dt.resolve(os, dt.getQuery(sortCol, direction,
        new BPage(0, BDynamicTable.MAX_RESULT_SIZE), filter, cx));
      OrionType type = cursor.getOrionType();
      ResultModel model = new ResultModel(type, dt.getWorkingColumns(cx), null, dt, cx);
      model.calculateResults(dt, type, cursor, BDynamicTable.MAX_RESULT_SIZE, cx);
      return model;
    }
    finally
    {
      if (cursor != null)
        cursor.close();
      if (os != null)
        os.close();
    }
  }

    /**
   * Sets up and runs the dialog box to configure the filters.
   */
  public void configFilters()
  {
    BDynamicTableOptions options = BDynamicTableOptions.make();
    BDynamicTable dt = (BDynamicTable)getCurrentValue();

    //setup filters
    BFilterSet filter = options.getFilterSet(dt);
    // A missing filter set, or one that is no longer valid for the table, is rebuilt and stored
    // before the editor opens.
    if (filter == null || !BDynamicTableOptions.isFilterSetValid(dt, filter, getCurrentContext()))
    {
      filter = BDynamicTableOptions.rebuildFilterSet(dt, filter, getCurrentContext());
      options.setFilterSet(dt, filter);
    }

    BFilterSetEditor editor = new BFilterSetEditor();
    editor.loadValue(filter);

    BBorderPane dialogPane = new BBorderPane(editor, 10, 10, 10, 10);
    // 3 = ok/cancel buttons, 2 = cancel
    int ret = BDialog.open(this, "Filters", dialogPane, 3);
    if (ret != 2)
    {
      try
      {
        // The editor's value is stored only when the user changed something, so an OK without
        // edits keeps the existing set.
        if (editor.isModified())
          options.setFilterSet(dt, (BFilterSet)editor.saveValue());
      }
      catch (Exception e)
      {
        BDialog.error(this, "Error", "Cannot save filters. " + e.getMessage(), e);
        e.printStackTrace();
        return;
      }
    }

    //figure out if it's safe to remove filterSet
    filter = options.getFilterSet(dt);
    // With no filter active, the set is removed only when every working column's default filter is
    // BNullFilter. If any column has a real default, the inactive set is kept, because without a
    // saved set doLoadValue would rebuild the default filters on the next load.
    if (!filter.anyActive())
    {
      boolean removeFilters = false;
      //anything non default, non null in white list?
      BDynamicTableColumn dataColumns[] = dt.getWorkingColumns(getCurrentContext());
      for (int i=0; i<dataColumns.length; i++)
      {
        if (!dataColumns[i].getDefaultFilter().getType().equals(BNullFilter.TYPE))
          removeFilters = true;
      }
      //remove filter if it seems to be a good idea
      if (!removeFilters) options.removeFilterSet(dt);
    }
  }


  /**
   * A DynamicTableResultModel whose sortByColumn saves the user's header sort and reloads the
   * view.
   */
  public class ResultModel
    extends DynamicTableResultModel
  {

    /**
     * constructor.
     */
    public ResultModel()
    {
      super();
    }

    /**
     * constructor.
     */
    public ResultModel(OrionType type, BDynamicTableColumn[] dataColumns,
                       BIOrionObject[] mappings, BDynamicTable dt,
                       Context context)
    {
      super(type, dataColumns, mappings, dt, context);
    }

    /**
     * Table model sorting calls this.
     * We will use this to register the sort column in the options.
     */
    public void sortByColumn(int col, boolean direction)
    {
      // manualSort is true only while ResultController handles a left-button header press, so
      // other sort calls do not store or reload.
      if (manualSort)
      {
        // After the index is stored, the reload reads it back and runs the query again with that
        // sort.
        BDynamicTableOptions.make().setSortColumnIndex((BDynamicTable)getCurrentValue(), col, cx);
        // reload to apply the new sort
        loadValue(getCurrentValue());
      }
    }
  }
  ////////////////////////////////////////////////////////////////
  // Sort Controller
  ////////////////////////////////////////////////////////////////

  public class ResultController
    extends CommandBindings.TableController
  {

    /**
     * Only a left-button press marks the sort as manual; other buttons keep the default header
     * handling.
     */
    protected void headerPressed(BMouseEvent event, int column) {
      if (event.isButton1Down())
      {
        ((ResultModel)getModel()).setManualSort(true);
        super.headerPressed(event, column);
        ((ResultModel)getModel()).setManualSort(false);
      }
      else
        super.headerPressed(event, column);
    }

    /**
     * Failures are only printed, so a double-click that fails shows no dialog.
     */
    protected void cellDoubleClicked(BMouseEvent event, int row, int column)
    {
      //call hyperlink
      try
      {
        if (getDoubleClickCommand() != null)
          getDoubleClickCommand().invoke();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    public ResultController()
    {
      // Reads the outer bindings field at construction, so it must be set first.
      super(BDynamicTableView.this.bindings);
    }

  } // end controller

   /////////////////////////////////////////////////////////////////
  // HyperLink Command
  ////////////////////////////////////////////////////////////////

  protected class HyperlinkCommand extends Command
  {
    public HyperlinkCommand()
    {
      super(BDynamicTableView.this, BDynamicTableView.TYPE.getModule(), "command.hyperlink");
    }

    public CommandArtifact doInvoke()
    {
      try
      {
        // Only the first selected row is used; with no selection the command does nothing.
        int[] rows = table.getSelection().getRows();
        if (rows.length == 0)
          return null;
        BIOrionObject object = (BIOrionObject)table.getModel().getSubject(rows[0]);
        OrionType type = (OrionType)((BDynamicTable)getCurrentValue()).getRowType().getTypeSpec().getResolvedType();
        // The row's key property values identify it, giving an ord inside the database's session
        // ord.
        Property[] key = type.getKey();
        PropertyValue[] keyValues = new PropertyValue[key.length];
        for (int i=0; i<key.length; i++)
        {
          keyValues[i] = new PropertyValue(key[i], object.get(key[i]));
        }
        BOrd ord = BOrionScheme.makeOrdInSession(
                                  getDb().getOrdInSession(), type, keyValues);
        // The shell is null when the view is not hosted in a workbench shell; the link is then
        // silently skipped.
        BWbShell shell = getWbShell();
        if (shell != null)
          shell.hyperlink(ord);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        BDialog.error(BDynamicTableView.this, "Hyperlink failed.", e);
      }
      return null;
    }
  }

   ///////////////////////////////////////////////////////////////
   //  Filter Command
   ///////////////////////////////////////////////////////////////

   protected class FilterCommand extends Command
   {
     public FilterCommand()
     {
       super(BDynamicTableView.this, BDynamicTableView.TYPE.getModule(), "command.filter");
     }

     /**
      * The view reloads after the dialog whether the filters changed, were cancelled or failed to
      * save.
      */
     public CommandArtifact doInvoke() throws Exception
     {
       configFilters();
       loadValue(getCurrentValue());
       return null;
     }

     public BImage getIcon()
     {
       BDynamicTableOptions options = BDynamicTableOptions.make();
       BDynamicTable dt = (BDynamicTable)getCurrentValue();
       BFilterSet filter = options.getFilterSet(dt);
       boolean defaultFilters = dt.hasDefaultFilters(getCurrentContext());
       // The plain icon shows when nothing is saved and the table has no default filters, or when
       // a saved set has no active filter. For example, with nothing saved but default filters
       // present, the icon is highlighted, because those defaults are applied on load.
       if (filter == null && !defaultFilters || filter != null && !filter.anyActive())
         return super.getIcon();
       else
         return super.getIcon().getHighlightedImage();
     }
    }
}
