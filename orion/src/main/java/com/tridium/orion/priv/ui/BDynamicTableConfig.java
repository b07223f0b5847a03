/*
 * Builds a Workbench editor for a dynamic table's configuration. The top half holds a table of
 * chosen columns; the bottom half holds a row-type drop-down and three chained lists: source type,
 * that type's property, and the property reached through a reference. Picking a row type refills
 * the source list, which refills the property list, which refills the linked list. The add command
 * turns the current selections into a column in a model that keeps every column plus a visible
 * subset. Saving writes the row type, then writes the columns either to the table itself or to
 * shared per-table options, depending on a flag that edits set and a superuser prompt can clear.
 */
package com.tridium.orion.priv.ui;

import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.BOrionSpace;
import com.tridium.orion.BOrionType;
import com.tridium.orion.BOrionTypeId;
import com.tridium.orion.BRef;
import com.tridium.orion.BTypeDependency;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.util.BDynamicTable;
import com.tridium.orion.priv.util.BDynamicTableColumn;
import com.tridium.util.ObjectUtil;

import java.util.HashMap;

import javax.baja.gx.BInsets;
import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BBlob;
import javax.baja.sys.BFacets;
import javax.baja.sys.BLink;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BOrientation;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.list.BList;
import javax.baja.ui.list.ListController;
import javax.baja.ui.list.ListRenderer;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BSplitPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.table.TableSelection;
import javax.baja.ui.util.BTitlePane;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.util.Array;
import javax.baja.util.Lexicon;
import javax.baja.util.TextUtil;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BWbComponentView;

/**
 * BDynamicTableConfig GX view.
 *
 */

public class BDynamicTableConfig
  extends BWbComponentView
{
  public BDynamicTableConfig()                    {}

  /**
   * Hidden actions reached through links from the widgets and from this view; each invoke is
   * handled by the matching doXxx method further down.
   */
  public final static Action rowTypeChanged       = newAction(Flags.HIDDEN, null);
  public         void rowTypeChanged()            { invoke(rowTypeChanged, null, null); }

  public final static Action fromTypeChanged      = newAction(Flags.HIDDEN, null);
  public         void fromTypeChanged()           { invoke(fromTypeChanged, null, null); }
  public final static Action fromPropChanged      = newAction(Flags.HIDDEN, null);
  public         void fromPropChanged()           { invoke(fromPropChanged, null, null); }

  public final static Action linkedPropChanged    = newAction(Flags.HIDDEN, null);
  public         void linkedPropChanged()         { invoke(linkedPropChanged, null, null); }

  /**
   * Linked from this view's own setModified in doLoadValue, so any edit routes to
   * doHandleSetModified.
   */
  public final static Action handleSetModified    = newAction(Flags.HIDDEN, null);
  public         void handleSetModified()         { invoke(handleSetModified, null, null); }

  public static final Type TYPE = Sys.loadType(BDynamicTableConfig.class);
  public Type getType() { return TYPE; }

  public static final int PNAME = 0;
  public static final int ALIAS = 1;
  public static final int ON = 2;

  /**
   * Resolves the database once and caches it in db. An explicit database ord wins, resolved
   * relative to the table. Otherwise the application ord is looked up through the Orion space. An
   * OrionException is thrown when neither ord is set or when the application has no database.
   */
  protected BOrionDatabase getDb()
  {
    if (db == null)
    {
      BDynamicTable dt = (BDynamicTable)getCurrentValue();
      
      if (!dt.getDbOrd().isNull())
      {
        db = (BOrionDatabase)dt.getDbOrd().get(dt);
      }
      else if (!dt.getAppOrd().isNull())
      {
        // The orion: ord is resolved against the table to reach the space that maps applications
        // to databases.
        BOrionSpace space = (BOrionSpace)BOrd.make("orion:").get(dt);
        db = space.getOrionDatabaseForApp(dt.getAppOrd());
        
        if (db == null)
          throw new OrionException("Database not available.");
      }
      else
        throw new OrionException("Database not configured.");
    }
    
    return db;
  }

////////////////////////////////////////////////////////////////
// Edit
//////////////////////////////////////////////////////////////// 

  public void doLoadValue(BObject object, Context cx)
  {
    BDynamicTable dt = (BDynamicTable)object;
    
    // The whole widget tree is rebuilt on every load, including the reload done by
    // DefaultColumnsCommand; the split starts at 50.
    split = new BSplitPane(BOrientation.vertical, 50.0);

    // The column table is a transfer widget, and its tableModified event marks the view modified,
    // so deleting rows counts as an edit.
    columnTable = makeColumnTable(dt, cx);
    setTransferWidget(columnTable);
    linkTo(columnTable, BTable.tableModified, setModified);
    split.setWidget1(BTitlePane.makePane("Columns", columnTable, "columns"));
    
    BEdgePane edgePane = new BEdgePane();

    BGridPane rowTypePane = new BGridPane(2);
    rowTypePane.setHalign(BHalign.left);
    rowTypePane.add("label", new BLabel("Row Type"));
    rowTypeChoice = buildRowTypeChoice(dt, cx);
    linkTo(rowTypeChoice, BListDropDown.valueModified, rowTypeChanged);
    // A row-type change both refreshes the chained lists and marks the view modified.
    linkTo(rowTypeChoice, BListDropDown.valueModified, setModified);
    rowTypePane.add("choice", rowTypeChoice);
    edgePane.setTop(new BBorderPane(rowTypePane, BInsets.make(4,4,4,2)));

    BEqualPane equalPane = new BEqualPane();

    fromList = buildFromList();
    equalPane.add("from", new BTitlePane("From", fromList));
    linkTo(fromList, BList.selectionModified, fromTypeChanged);
    
    fromPropList = buildFromPropList();
    equalPane.add("fromProps", new BTitlePane("Property", fromPropList));
    linkTo(fromPropList, BList.selectionModified, fromPropChanged);
    
    linkedPropList = buildLinkedPropList();
    equalPane.add("linkedProps", new BTitlePane("Linked Property", linkedPropList));
    linkTo(linkedPropList, BList.selectionModified, linkedPropChanged);

    // The guard keeps this link to a single instance, since doLoadValue runs again on reload and
    // would otherwise add another link each time.
    if (setModifiedLink == null) setModifiedLink = linkTo(this, setModified, handleSetModified);
    
    edgePane.setCenter(equalPane);

    BGridPane commands = new BGridPane(2);
    commands.add("add", new BButton(addCmd = new AddColumn(), true, true));
    commands.add("defaultColumns", new BButton(defaultColumns = new DefaultColumnsCommand(), true, true));
    edgePane.setBottom(new BBorderPane(commands, BInsets.make(4,4,4,4)));

    split.setWidget2(edgePane);
    
    setContent(split);
    
    // The initial selection was set inside buildRowTypeChoice before any link existed, so the
    // source list is filled here directly.
    rowTypeChanged();
    
    BDynamicTableOptions options = BDynamicTableOptions.make();
    boolean optionsSet = false;
    
    // Saving to options starts enabled only when shared options already hold columns for this
    // table; later edits turn it on through doHandleSetModified.
    if (options.getColumns((BDynamicTable)getCurrentValue(),
                           getCurrentContext()) != null)
      optionsSet = true;
    
    saveToOptions = optionsSet;
  }

  public BObject doSaveValue(BObject object, Context cx)
    throws Exception
  {
    BDynamicTable dt = (BDynamicTable)object;
    // Called only so that an unconfigured or unavailable database throws before anything is
    // written to the table.
    getDb();
    BOrionTypeId rowTypeId = ((OrionType)rowTypeChoice.getSelectedItem()).getOrionTypeId();
    dt.set(BDynamicTable.rowType, rowTypeId, cx);

    BDynamicTableColumn[] columns = columnModel.getColumns();
    
    // Only superusers are asked. For other users a true flag is kept, so their columns go to the
    // shared options without a prompt.
    if (saveToOptions && isSuperUser(getCurrentContext()))
    {
      Lexicon lex = Lexicon.make(BDynamicTableConfig.class);
      BLabel label = new BLabel(lex.getText("saveColumnsForAllUsersQuestion"));

      // A confirm result of 4 turns option saving off, so the columns go to the table itself
      // instead.
      if (BDialog.confirm(this, "", label, 12) == 4)
        saveToOptions = false;
    }

    BDynamicTableOptions opt = BDynamicTableOptions.make();

    if (saveToOptions)
    {
      // The columns pass through setColumns and getColumns on a copy, so the options receive
      // whatever form getColumns returns while dt itself is left unchanged.
      BDynamicTable temp = (BDynamicTable)dt.newCopy();
      temp.setColumns(columns);
      columns = temp.getColumns();
      
      // An empty column set removes the options entry rather than storing an empty one.
      if (columns.length > 0)
        opt.setColumns(dt, columns, getCurrentContext());
      else
        opt.removeColumns(dt);
    }
    else
    {
      // When not saving to options, the table keeps the columns and any per-table options entry is
      // removed.
      dt.setColumns(columns);
      opt.removeColumns(dt);
    }

    return dt;
  }

  /**
   * Any modification makes the next save target shared options, subject to the superuser prompt in
   * doSaveValue.
   */
  public void doHandleSetModified(Context cx)
  {
    saveToOptions = true;
  }
  
  /**
   * Reads the user from the context first. When the context has no user but is a BFacets, its
   * "username" facet is looked up in the station's UserService through the current session. Any
   * exception in that lookup, or any other context, yields false.
   */
  public boolean isSuperUser(Context cx)
  {
    BUser user = cx == null ? null : cx.getUser();
    
    if (user != null)
    {
      return user.getPermissions().isSuperUser();
    }
    else if (cx instanceof BFacets)
    {
      BFacets facets = (BFacets)cx;
      String userName = facets.gets("username", null);
      BISession session = getCurrentValueSession();

      try
      {
        BUserService userService = (BUserService)BOrd.make(
          "station:|service:baja:UserService").get((BObject)session);

        // Slots are loaded before reading so that getUser and getPermissions see populated
        // components.
        userService.loadSlots();

        BUser u = userService.getUser(userName);
        u.loadSlots();

        return u.getPermissions().isSuperUser();
      }
      catch (Exception x)
      {
        return false;
      }
    }
    else if (cx == null)
    {
      return false;
    }
    
    return false;
  }

  /**
   * Entry point for double-clicks in the property lists; it runs the same command as the add
   * button.
   */
  public void addColumn()
  {
    addCmd.invoke();
  }

////////////////////////////////////////////////////////////
// Columns
////////////////////////////////////////////////////////////
  private final BDynamicColumnTable makeColumnTable(BDynamicTable dt,
                                                    Context cx)
  {
    // A fresh model is made on each load, filled with copies of the working columns. ensureVisible
    // and deleteSelection change hidden flags, and those changes must not touch dt's own columns
    // before a save.
    columnModel = new ColumnModel();
    BDynamicTableColumn[] columns = dt.getWorkingColumns(cx);

    for (int i = 0; i < columns.length; ++i)
    {
      BDynamicTableColumn col = columns[i];
      columnModel.addColumn((BDynamicTableColumn)col.newCopy());
    }

    BDynamicColumnTable table = new BDynamicColumnTable(columnModel);
    table.setSelection(new ColumnSelection());
    
    return table;
  }

////////////////////////////////////////////////////////////
// RowType
////////////////////////////////////////////////////////////
  private final BListDropDown buildRowTypeChoice(BDynamicTable dt, Context cx)
  {
    // Every database type is listed in database order, so index i in the list matches types[i] and
    // setSelectedIndex(i) picks the stored row type. A null row type leaves nothing selected.
    BOrionType[] types = getDb().getTypes();
    BOrionTypeId rowTypeId = dt.getRowType();
    
    BListDropDown choice = new BListDropDown();

    // A read-only rowType slot disables the drop-down, so the row type cannot be changed from this
    // view.
    if (Flags.isReadonly(dt, BDynamicTable.rowType))
      choice.setEnabled(false);

    BList list = choice.getList();
    
    for (int i = 0; i < types.length; i++)
    {
      list.addItem(types[i].getOrionType());
      
      if (rowTypeId.isNull())
        continue;
      
      if (types[i].getOrionTypeId().equals(rowTypeId))
        choice.setSelectedIndex(i);
    }

    return choice;
  }

  public void doRowTypeChanged()
  {
    OrionType type = (OrionType)rowTypeChoice.getSelectedItem();
    updateFromList(type);
  }

////////////////////////////////////////////////////////////
// FromList
////////////////////////////////////////////////////////////
  private final BList buildFromList()
  {
    BList fromList = new BList();

    // Dependency items show their from-display text; anything else falls back to the default
    // renderer.
    fromList.setRenderer(new ListRenderer()
    {
      public final String getItemText(Item item)
      {
        if (item.value instanceof BTypeDependency)
        {
          BTypeDependency dep = (BTypeDependency)item.value;
          return dep.getFromDisplay();
        }

        return super.getItemText(item);
      }
    });

    return fromList;
  }

  private final void updateFromList(OrionType type)
  {
    // Clearing first means a null row type leaves an empty list, which in turn empties nothing
    // downstream until the next selection event.
    fromList.removeAllItems();
    fromList.getSelection().deselectAll();
    
    if (type == null) return;
    
    // The first entry is a self-dependency on the row type with an empty from property and a NULL
    // target. AddColumn turns an empty from property into BTypeDependency.NULL.
    fromList.addItem(BTypeDependency.make(type.getOrionTypeId(), "",
                     BOrionTypeId.NULL, ""));

    BOrionDatabase db = getDb();
    BTypeDependency[] deps = db.getDependentTypes(type);

    // Dependent types appear only when the current user has operator-read permission on the
    // referencing type.
    for (int i = 0; i < deps.length; i++)
    {
      OrionType fromType = (OrionType)deps[i].getFromTypeId().getTypeSpec().getResolvedType();
      if ( hasPermissionForOrionType(fromType, db, getCurrentContext()) )
      {
        fromList.addItem(deps[i]);
      }
    }
  }

  public void doFromTypeChanged()
  {
    Object selected = fromList.getSelectedItem();
    updateFromPropList(selected);
  }

  /**
   * Returns false when the database has no BOrionType for t; otherwise the answer is operator-read
   * access in cx.
   */
  public static boolean hasPermissionForOrionType( OrionType t, BOrionDatabase db, Context cx )
  {
    boolean isPermitted = false;

    BOrionType orionType = db.getType(t);
    
    if (orionType!=null)
    {    
      isPermitted = orionType.getPermissions(cx).hasOperatorRead();
    }
    
    return isPermitted;
  }

////////////////////////////////////////////////////////////
// FromPropList
////////////////////////////////////////////////////////////
  private final BList buildFromPropList()
  {
    BList propList = new BList();

    propList.setController(new LController());
    
    propList.setRenderer(new ListRenderer()
    {
      public final String getItemText(Item item)
      {
        return ((Property)item.value).getName();
      }
    });

    return propList;
  }

  /**
   * Accepts either an OrionType or a BTypeDependency. For a dependency, the properties come from
   * the referencing type, and the property through which it points back at the row type is
   * skipped.
   */
  private final void updateFromPropList(Object object)
  {
    fromPropList.removeAllItems();
    fromPropList.getSelection().deselectAll();

    if (object == null) return;
    
    OrionType fromType = null;
    BTypeDependency dep = null;
    BOrionDatabase db = getDb();
    
    if (object instanceof OrionType)
    {
      fromType = (OrionType)object;
    }
    else
    {
      dep = (BTypeDependency)object;
      BOrionTypeId fromTypeId = dep.getFromTypeId();
      fromType = db.getType(fromTypeId);
    }
    
    Property[] props = fromType.getProperties();

    for (int i = 0; i < props.length; i++)
    {
      if (dep != null &&
          props[i].getName().equals(dep.getFromProperty())) continue;
          
      // Blob properties are never offered, and reference properties are offered only when the user
      // may read their target type.
      if (props[i].getType().is(BBlob.TYPE)) continue;
      
      if (props[i].getType().is(BRef.TYPE))
      {
        BRef ref = (BRef)props[i].getDefaultValue();
        OrionType targetType = 
          (OrionType)ref.getTargetOrionTypeId().getTypeSpec().getResolvedType();
          
        if ( !hasPermissionForOrionType(targetType, db, getCurrentContext()) )
        {
          continue;
        }
      }
      
      fromPropList.addItem(props[i]);
    }
  }

  public void doFromPropChanged()
  {
    Property prop = (Property)fromPropList.getSelectedItem();
    
    // The linked list is filled only for a property whose type is exactly BRef.TYPE; any other
    // property, or no selection, clears it.
    if (prop == null || prop.getType() != BRef.TYPE)
    {
      updateLinkedPropList(null);
      return;
    }
    
    BRef ref = (BRef)prop.getDefaultValue();
    BOrionDatabase db = getDb();
    OrionType linkedType = db.getType(ref.getTargetOrionTypeId());
    updateLinkedPropList(linkedType);
  }

////////////////////////////////////////////////////////////
// LinkedPropList
////////////////////////////////////////////////////////////
  private final BList buildLinkedPropList()
  {
    BList propList = new BList();

    propList.setController(new LController());
    
    propList.setRenderer(new ListRenderer()
    {
      public final String getItemText(Item item)
      {
        return ((Property)item.value).getName();
      }
    });

    return propList;
  }

  private final void updateLinkedPropList(OrionType type)
  {
    // Uses the same filtering as updateFromPropList: blobs are dropped, and refs are dropped when
    // their target type is unreadable. No dependency exclusion applies here.
    linkedPropList.removeAllItems();
    linkedPropList.getSelection().deselectAll();

    if (type == null) return;
    
    Property[] props = type.getProperties();
    
    for (int i = 0; i < props.length; i++)
    {
      if (props[i].getType().is(BBlob.TYPE))
        continue;
      
      if (props[i].getType().is(BRef.TYPE))
      {
        BRef linkedRef = (BRef)props[i].getDefaultValue();
        OrionType linkedType =
          (OrionType)linkedRef.getTargetOrionTypeId().getTypeSpec().getResolvedType();
          
        if ( !hasPermissionForOrionType(linkedType, db, getCurrentContext()) )
        {
          continue;
        }
      }
      
      linkedPropList.addItem(props[i]);
    }
  }

  /**
   * Nothing is done on selection; the linked property is read only when a column is added.
   */
  public void doLinkedPropChanged()
  {}

  /**
   * Package-level read access to the flag that decides where doSaveValue writes columns.
   */
  static boolean isSaveToOptions(BDynamicTableConfig config)
  {
    return config.saveToOptions;
  }

  private class AddColumn
    extends Command
  {
    public AddColumn()
    {
      super(BDynamicTableConfig.this, TYPE.getModule(), "command.addColumn");
    }

    public CommandArtifact doInvoke()
    {
      // A source and a property must both be selected, otherwise nothing is added. The linked
      // property is optional.
      BTypeDependency fromDep = (BTypeDependency)fromList.getSelectedItem();
      Property fromProp = (Property)fromPropList.getSelectedItem();
      Property link = (Property)linkedPropList.getSelectedItem();
      BTypeDependency display = null;

      if (fromDep == null || fromProp == null) return null;

      String colName = null;
      String displayName = null;

      // The column is named after the linked property when one is chosen, otherwise after the
      // source property; the display name is the friendly form of that name.
      if (link == null)
      {
        colName = fromProp.getName();
      }
      else
      {
        colName = link.getName();
      }

      displayName = TextUtil.toFriendly(colName);
      
      BDynamicTableColumn col = null;

      if (link == null)
      {
        BOrionTypeId fromTypeId = fromDep.getFromTypeId();

        // Without a link, the column reads the property straight from the source type. The self
        // entry, which has an empty from property, becomes NULL instead of a dependency.
        col = new BDynamicTableColumn(colName, displayName, fromTypeId,
                                      fromProp.getName(),
                                      fromDep.getFromProperty().length() == 0 ? BTypeDependency.NULL : fromDep);
      }
      else
      {
        // Example: with property owner, a ref to type T, and linked property name, the column is
        // named name and reads name from T. It also gets a display dependency pairing T's first
        // key property with owner on the source type.
        BRef ref = (BRef)fromProp.getDefaultValue();
        BOrionTypeId fromTypeId = ref.getTargetOrionTypeId();
        OrionType fromType = getDb().getType(fromTypeId);
        display = BTypeDependency.make(fromTypeId, fromType.getKey()[0].getName(),
                                       fromDep.getFromTypeId(), fromProp.getName());

        col = new BDynamicTableColumn(colName, displayName, fromTypeId, link.getName(),
                                      display, fromDep.getFromProperty().length() == 0 ? BTypeDependency.NULL : fromDep);
      }

      // A duplicate is a column with the same from type and from property. Adding a duplicate does
      // nothing unless it is a row key, which is made visible again instead.
      if (!columnModel.exists(col))
        columnModel.addColumn(col);
      else if (col.isRowKey())
        columnModel.ensureVisible(col);
      
      return null;
    }
  }

  private class DefaultColumnsCommand
    extends Command
  {
    public DefaultColumnsCommand()
    {
      super(BDynamicTableConfig.this, TYPE.getModule(), "command.defaultColumns");
    }

    public CommandArtifact doInvoke()
    {
      // A superuser resets the model to the row type's default columns. Any other user has the
      // options entry removed and the view reloaded from the table.
      BDynamicTable dt = (BDynamicTable)getCurrentValue();
        
      if (isSuperUser(getCurrentContext()))
      {
        columnModel.defaultColumns();
      }
      else
      {
        BDynamicTableOptions opt = BDynamicTableOptions.make();
        opt.removeColumns(dt);
        loadValue(dt, getCurrentContext());
      }
      
      // With the flag cleared, the shell's save runs doSaveValue so that the columns go to the
      // table and the options entry is removed; the view is then reloaded from the result.
      saveToOptions = false;
      
      ((BWbShell)getShell()).getSaveCommand().invoke();
      
      loadValue(dt, getCurrentContext());
      
      return null;
    }
  }

  private class ColumnSelection
    extends TableSelection
  {
    public void updateTable()
    {
      // Delete is enabled only while at least one row is selected.
      getTable().setDeleteEnabled(!this.isEmpty());
      super.updateTable();
    }
  }

  /**
   * allColumns is what getColumns hands to a save, and visibleColumns is what the rows show.
   * Hidden row keys, and columns the user may not read, stay only in allColumns.
   */
  class ColumnModel
    extends TableModel
  {
    private Array visibleColumns;
    private Array allColumns;

    public void addColumn(BDynamicTableColumn col)
    {
      BDynamicTable dt = (BDynamicTable)getCurrentValue();
      
      // A column becomes visible only when it is not a hidden key and the user has permission for
      // it; it is always added to allColumns.
      if (!col.getHiddenKey() &&
            BDynamicTable.hasPermissionForColumn(col, dt.getOrionDatabase(), getCurrentContext()))
        visibleColumns.add(col);
      
      allColumns.add(col);
      updateTable();
    }

    public void ensureVisible(BDynamicTableColumn col)
    {
      // Re-shows an existing column that is hidden or that fails the permission check. It is
      // removed from the visible list (a no-op if absent), its hidden flag is cleared, and it is
      // appended at the end.
      BDynamicTable dt = (BDynamicTable)getCurrentValue();
      BDynamicTableColumn existedCol = getExisting(col);

      if (existedCol.getHiddenKey() ||
            !BDynamicTable.hasPermissionForColumn(col, dt.getOrionDatabase(), getCurrentContext()))
      {
        visibleColumns.remove(existedCol);
        existedCol.setHiddenKey(false);
        visibleColumns.add(existedCol);
        
        updateTable();
      }
    }

    /**
     * Returns the first column with the same from type and from property, or null when none
     * matches. Names and aliases are not compared.
     */
    public BDynamicTableColumn getExisting(BDynamicTableColumn column)
    {
      BDynamicTableColumn result = null;
      
      for (int i = 0; i < allColumns.size(); i++)
      {
        BDynamicTableColumn tempColumn = (BDynamicTableColumn)allColumns.get(i);

        if (column.getFromType().equals(tempColumn.getFromType()) &&
            column.getFromProperty().equals(tempColumn.getFromProperty()))
        {
          return tempColumn;
        }
      }

      return result;
    }

    public boolean exists(BDynamicTableColumn column)
    {
      boolean result = false;
      
      if (getExisting(column) != null)
        result = true;
      
      return result;
    }

    public void defaultColumns()
    {
      // Both lists are cleared, then defaults are taken from a copy set to the selected row type.
      // The edited table is left alone, and each default passes through addColumn's visibility
      // filter.
      visibleColumns.clear();
      allColumns.clear();

      OrionType type = (OrionType)rowTypeChoice.getSelectedItem();
      BOrionTypeId rowTypeId = type.getOrionTypeId();

      BDynamicTable dt = (BDynamicTable)((BDynamicTable)getCurrentValue()).newCopy();
      dt.setRowType(rowTypeId);

      BDynamicTableColumn[] defaultColumns = dt.getDefaultColumns();

      for (int i = 0; i < defaultColumns.length; i++)
      {
        addColumn(defaultColumns[i]);
      }

      updateTable();
    }

    public void deleteSelection()
    {
      // Subjects are collected before any removal, because removing from visibleColumns shifts the
      // row indices.
      int[] rows = getSelection().getRows();
      BDynamicTableColumn[] cols = new BDynamicTableColumn[rows.length];

      for (int i = 0; i < rows.length; i++)
        cols[i] = (BDynamicTableColumn)getSubject(rows[i]);

      for (int i = 0; i < cols.length; ++i)
      {
        visibleColumns.remove(cols[i]);
        // A row-key column is moved to the end of allColumns and marked hidden rather than
        // dropped, so it is still saved; other columns are removed entirely.
        if (!cols[i].isRowKey())
        {
          allColumns.remove(cols[i]);
        }
        else
        {
          allColumns.remove(cols[i]);
          cols[i].setHiddenKey(true);
          allColumns.add(cols[i]);
        }
        BDynamicTableConfig.this.setModified();
      }

      getSelection().deselectAll();
    }

    public Object getSubject(int row)
    {
      return visibleColumns.get(row);
    }

    public BDynamicTableColumn[] getColumns()
    {
      // Includes hidden keys. The typed Array made in initColumns lets trim produce a
      // BDynamicTableColumn array.
      return (BDynamicTableColumn[])allColumns.trim();
    }

    public int getColumnCount()
    {
      // The three columns are name, alias and from type, matching getColumnName and getValueAt.
      return 3;
    }

    public String getColumnName(int col)
    {
      switch (col)
      {
        case 0:
          return "Name";
        
        case 1:
          return "Display Name";
        
        case 2:
          return "From Type";
        
        default:
          return new StringBuffer("Error-").append(col).toString();
      }
    }

    public int getRowCount()
    {
      return visibleColumns.size();
    }

    public Object getValueAt(int row, int col)
    {
      // Rows index visibleColumns only, so hidden columns never appear.
      BDynamicTableColumn column = (BDynamicTableColumn)visibleColumns.get(row);

      switch (col)
      {
        case 0:
          return column.getColumnName();
        
        case 1:
          return column.getAlias();
        
        case 2:
          return column.getFromType();
        
        default:
          return new StringBuffer("Error-").append(row).append('x').append(col).toString();
      }
    }

////////////////////////////////////////////////////////////
// Object
////////////////////////////////////////////////////////////
    ColumnModel()
    {
      initColumns();
    }

////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////
  private final void initColumns()
  {
    // Both arrays are typed with the column class so that trim in getColumns returns the typed
    // array.
    visibleColumns = new Array(BDynamicTableColumn.class);
    allColumns = new Array(BDynamicTableColumn.class);
  }

}

////////////////////////////////////////////////////////////
// LController
////////////////////////////////////////////////////////////
  private class LController
    extends ListController
  {
    /**
     * Double-clicking an entry in either property list adds a column from the current selections.
     */
    protected void itemDoubleClicked(BMouseEvent e, int row)
    {
      addColumn();
    }
  }

////////////////////////////////////////////////////////////
// NameContainer
////////////////////////////////////////////////////////////
  class NameContainer
    implements ObjectUtil.NameContainer
  {
    /**
     * A set of names backed by a map from each name to itself. contains is true only for names put
     * earlier; a put null maps to null, so contains(null) stays false.
     */
    NameContainer()
    {
      initMap();
    }

    public void put(String name)
    {
      map.put(name, name);
    }

    public boolean contains(String name)
    {
      boolean result = false;
      
      if (map.get(name) != null)
      {
        result = true;
      }
      
      return result;
    }

////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////
  private HashMap map;
  private final void initMap() { map = new HashMap(); }
  }

////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////

  private boolean saveToOptions;

  /**
   * Filled by getDb on first use and reused for every later lookup in this view.
   */
  private BOrionDatabase db;

  private BSplitPane split;

  private BDynamicColumnTable columnTable;
  private ColumnModel columnModel;
  private BListDropDown rowTypeChoice;
  private BList fromList;
  private BList fromPropList;
  private BList linkedPropList;
  /**
   * Kept so that doLoadValue creates the setModified link only once.
   */
  private BLink setModifiedLink;
  private Command addCmd;
  private Command defaultColumns;
}
