/*
 * Holds the configuration of a table shown over an Orion database: ords that locate the database,
 * a row type, column components kept as child properties, child query filters and column
 * providers, and report and counting options. The database is found from dbOrd or else appOrd,
 * resolved against resolveBase. The working columns come from per-user options, then the
 * configured columns, then a columns provider, and are then filtered by read permission. getQuery
 * turns them into a BSqlQuery with projection, sort, paging, joins and filters, and resolve runs
 * it through a session. started, stationStarted and changed keep reportType in line with whether
 * the database supports pagination.
 */
package com.tridium.orion.priv.dt;

import com.tridium.bql.filter.BFilterSet;
import com.tridium.bql.filter.BNullFilter;
import com.tridium.orion.BIOrionAssociation;
import com.tridium.orion.BIOrionDatabaseObject;
import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.BOrionSpace;
import com.tridium.orion.BOrionType;
import com.tridium.orion.BOrionTypeId;
import com.tridium.orion.BTypeDependency;
import com.tridium.orion.OrionCursor;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionSession;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.db.sql.SelectVisitor;
import com.tridium.orion.priv.model.DynamicOrionType;
import com.tridium.orion.priv.ui.BDynamicTableOptions;
import com.tridium.orion.priv.util.CountingUtil;
import com.tridium.orion.sql.BISqlQueryFilter;
import com.tridium.orion.sql.BJoin;
import com.tridium.orion.sql.BPage;
import com.tridium.orion.sql.BSqlExtent;
import com.tridium.orion.sql.BSqlQuery;
import com.tridium.orion.sql.SqlColumns;
import com.tridium.query.BOrderByCol;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.AgentList;
import javax.baja.naming.BOrd;
import javax.baja.nav.BINavNode;
import javax.baja.nre.util.Array;
import javax.baja.nre.util.IFilter;
import javax.baja.query.BExpression;
import javax.baja.query.BOrdering;
import javax.baja.query.BProjection;
import javax.baja.query.BProjectionColumn;
import javax.baja.query.BQuery;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.util.BTypeSpec;

/**
 * BDynamicTable merges together metadata pertaining to the current
 * state of a dynmamic table:
 *
 * <ul>
 * <li>configuration - statically configured props and columns
 * <li>options - per user UI options
 * </ul>
 */
public class BDynamicTable
  extends BComponent
  implements BIOrionDatabaseObject
{

////////////////////////////////////////////////////////////////
// Property: icon
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>icon</code> property.
   * @see com.tridium.orion.priv.dt.BDynamicTable#getIcon
   * @see com.tridium.orion.priv.dt.BDynamicTable#setIcon
   */
  public static final Property icon = newProperty(0, BIcon.make("module://icons/x16/widgets/table.png"), null);
  
  /**
   * Get the <code>icon</code> property.
   * @see com.tridium.orion.priv.dt.BDynamicTable#icon
   */
  public BIcon getIcon() { return (BIcon)get(icon); }
  
  /**
   * Set the <code>icon</code> property.
   * @see com.tridium.orion.priv.dt.BDynamicTable#icon
   */
  public void setIcon(BIcon v) { set(icon, v, null); }

////////////////////////////////////////////////////////////////
// Property: rowType
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>rowType</code> property.
   * @see com.tridium.orion.priv.dt.BDynamicTable#getRowType
   * @see com.tridium.orion.priv.dt.BDynamicTable#setRowType
   */
  public static final Property rowType = newProperty(0, BOrionTypeId.DEFAULT, null);
  
  /**
   * Get the <code>rowType</code> property.
   * @see com.tridium.orion.priv.dt.BDynamicTable#rowType
   */
  public BOrionTypeId getRowType() { return (BOrionTypeId)get(rowType); }
  
  /**
   * Set the <code>rowType</code> property.
   * @see com.tridium.orion.priv.dt.BDynamicTable#rowType
   */
  public void setRowType(BOrionTypeId v) { set(rowType, v, null); }

////////////////////////////////////////////////////////////////
// Property: dbOrd
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>dbOrd</code> property.
   * @see com.tridium.orion.priv.dt.BDynamicTable#getDbOrd
   * @see com.tridium.orion.priv.dt.BDynamicTable#setDbOrd
   */
  public static final Property dbOrd = newProperty(0, BOrd.NULL, BFacets.make("targetType", "orion:OrionDatabase"));
  
  /**
   * Get the <code>dbOrd</code> property.
   * @see com.tridium.orion.priv.dt.BDynamicTable#dbOrd
   */
  public BOrd getDbOrd() { return (BOrd)get(dbOrd); }
  
  /**
   * Set the <code>dbOrd</code> property.
   * @see com.tridium.orion.priv.dt.BDynamicTable#dbOrd
   */
  public void setDbOrd(BOrd v) { set(dbOrd, v, null); }

////////////////////////////////////////////////////////////////
// Property: appOrd
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>appOrd</code> property.
   * @see com.tridium.orion.priv.dt.BDynamicTable#getAppOrd
   * @see com.tridium.orion.priv.dt.BDynamicTable#setAppOrd
   */
  public static final Property appOrd = newProperty(0, BOrd.NULL, BFacets.make("targetType", "orion:IOrionApp"));
  
  /**
   * Get the <code>appOrd</code> property.
   * @see com.tridium.orion.priv.dt.BDynamicTable#appOrd
   */
  public BOrd getAppOrd() { return (BOrd)get(appOrd); }
  
  /**
   * Set the <code>appOrd</code> property.
   * @see com.tridium.orion.priv.dt.BDynamicTable#appOrd
   */
  public void setAppOrd(BOrd v) { set(appOrd, v, null); }

////////////////////////////////////////////////////////////////
// Property: reportType
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>reportType</code> property.
   * @see com.tridium.orion.priv.dt.BDynamicTable#getReportType
   * @see com.tridium.orion.priv.dt.BDynamicTable#setReportType
   */
  public static final Property reportType = newProperty(0, BDynamicTableReportType.optimized, null);
  
  /**
   * Get the <code>reportType</code> property.
   * @see com.tridium.orion.priv.dt.BDynamicTable#reportType
   */
  public BDynamicTableReportType getReportType() { return (BDynamicTableReportType)get(reportType); }
  
  /**
   * Set the <code>reportType</code> property.
   * @see com.tridium.orion.priv.dt.BDynamicTable#reportType
   */
  public void setReportType(BDynamicTableReportType v) { set(reportType, v, null); }

////////////////////////////////////////////////////////////////
// Property: coalesce
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>coalesce</code> property.
   * @see com.tridium.orion.priv.dt.BDynamicTable#getCoalesce
   * @see com.tridium.orion.priv.dt.BDynamicTable#setCoalesce
   */
  public static final Property coalesce = newProperty(Flags.HIDDEN, true, null);
  
  /**
   * Get the <code>coalesce</code> property.
   * @see com.tridium.orion.priv.dt.BDynamicTable#coalesce
   */
  public boolean getCoalesce() { return getBoolean(coalesce); }
  
  /**
   * Set the <code>coalesce</code> property.
   * @see com.tridium.orion.priv.dt.BDynamicTable#coalesce
   */
  public void setCoalesce(boolean v) { setBoolean(coalesce, v, null); }

////////////////////////////////////////////////////////////////
// Property: countResult
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>countResult</code> property.
   * @see com.tridium.orion.priv.dt.BDynamicTable#getCountResult
   * @see com.tridium.orion.priv.dt.BDynamicTable#setCountResult
   */
  public static final Property countResult = newProperty(Flags.HIDDEN, false, null);
  
  /**
   * Get the <code>countResult</code> property.
   * @see com.tridium.orion.priv.dt.BDynamicTable#countResult
   */
  public boolean getCountResult() { return getBoolean(countResult); }
  
  /**
   * Set the <code>countResult</code> property.
   * @see com.tridium.orion.priv.dt.BDynamicTable#countResult
   */
  public void setCountResult(boolean v) { setBoolean(countResult, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDynamicTable.class);

////////////////////////////////////////////////////////////////
// BObject
////////////////////////////////////////////////////////////////

  public void started() throws Exception
  {
    // A component started before the station has finished starting waits for stationStarted to run
    // the check. A component added to a running station runs it here.
    if (Sys.isStationStarted())
    {
      checkReportTypeAvailability();
    }
  }
  
  public void stationStarted() throws Exception
  {
    checkReportTypeAvailability();
  }
  
  /**
   * Whether the database can paginate decides the report type. If it cannot, reportType is forced
   * to fullReport and locked read-only. If it can and the slot is still locked, the lock is lifted
   * and the type is reset to optimized. For example, pointing dbOrd from a non-paginating database
   * to a paginating one unlocks the slot and restores optimized.
   */
  public void checkReportTypeAvailability()
  {
    // Without this guard, getOrionDatabase would throw "Database not configured." during startup
    // of an unconfigured table.
    if (getDbOrd().isNull() && getAppOrd().isNull()) return; // no database configured yet
    // An OrionException from getOrionDatabase, such as an app whose database is not available,
    // propagates out of started, stationStarted or changed.
    if (!SelectVisitor.dbSupportsPagination(getOrionDatabase().getRdbms()))
    {
      // auto-detect of DBMS type mandates full reports
      if (getReportType() != BDynamicTableReportType.fullReport)
        setReportType(BDynamicTableReportType.fullReport);
      // The flag test avoids a redundant flag change. If setReportType above re-entered this
      // method through changed, the flag may already be set by the time control returns here.
      if (!Flags.isReadonly(this, BDynamicTable.reportType))
        this.setFlags(reportType, this.getFlags(reportType) | Flags.READONLY);
    }
    else
    {
      if (Flags.isReadonly(this, BDynamicTable.reportType))
      {
        // The flag is cleared before setReportType on purpose. If that set re-enters this method
        // through changed, it finds the slot unlocked and the pagination test still true, so it
        // does nothing more.
        this.setFlags(reportType, this.getFlags(reportType) & ~Flags.READONLY);
        setReportType(BDynamicTableReportType.optimized);
      }
    }
  }
  
  /**
   * Property changes are handled only while the component is running. The early return also skips
   * super.changed.
   */
  @Override
  public void changed(Property prop, Context cx)
  {
    if (!isRunning())
      return;
    
    // A new dbOrd or appOrd can select a database with different pagination support. Re-checking
    // after a reportType change means a manual switch to optimized on a non-paginating database is
    // put back to fullReport.
    if (prop.equals(dbOrd) || prop.equals(appOrd) || prop.equals(reportType))
    {
      checkReportTypeAvailability();
    }
    
    super.changed(prop, cx);
  }
  
////////////////////////////////////////////////////////////////
// BComponent
////////////////////////////////////////////////////////////////

  @Override
  public BINavNode[] getNavChildren()
  {
    // Column and query-filter children are configuration, so they are removed from the navigation
    // tree and only the other children stay visible.
    Array<Object> children = new Array<Object>(super.getNavChildren());
    children = children.filter(new IFilter()
    {
      public boolean accept(Object o)
      {
        // Returns true to keep a child, so only children that are neither columns nor query
        // filters pass.
        return !((o instanceof BDynamicTableColumn) || (o instanceof BISqlQueryFilter));
      }
    });
    return (BINavNode[])children.trim();
  }  
    
///////////////////////////////////////////////////////////////
// BObject methods
///////////////////////////////////////////////////////////////

  public BObject getResolveBase()
  {
    // Starts as this component itself; the ords in dbOrd and appOrd are resolved relative to this
    // object.
    return resolveBase;
  }
  
  /**
   * Lets a caller resolve the database ords against another object instead of the table itself.
   */
  public void setResolveBase(BObject value)
  {
    resolveBase = value;
  }  
  
///////////////////////////////////////////////////////////////
// BIOrionDatabaseObject methods
///////////////////////////////////////////////////////////////
  
  public BOrionDatabase getOrionDatabase()
  {
    return getOrionDatabase(getResolveBase());
  }
  
  /**
   * dbOrd takes priority. appOrd is used only when dbOrd is null; it resolves the "orion:" space
   * from base and asks that space for the app's database. A null result throws "Database not
   * available.", and with both ords null it throws "Database not configured.".
   */
  public BOrionDatabase getOrionDatabase(BObject base)
  {
    if (!getDbOrd().isNull())
    {
      return (BOrionDatabase)getDbOrd().get(base);
    }
    else if (!getAppOrd().isNull())
    {
      BOrionSpace orion = (BOrionSpace)BOrd.make("orion:").get(base);
      BOrionDatabase db = orion.getOrionDatabaseForApp(getAppOrd());
      if (db == null)
        throw new OrionException("Database not available.");
      return db;
    }
    throw new OrionException("Database not configured.");
  }

///////////////////////////////////////////////////////////////
// DynamicTable
///////////////////////////////////////////////////////////////

  /**
   * Generate an OrionType based on the configured columns.      
   */
  public OrionType makeDynamicRowType()
  {
    // Builds one dynamic property per configured column property, in slot order, against the
    // resolved database. Per-user option columns and default columns are not included, so a table
    // with no configured columns gives a temporary type with no properties.
    BOrionDatabase db = getOrionDatabase();
    Array<Property> dprops = new Array<Property>(Property.class);
    SlotCursor c = this.getProperties();
    while(c.next(BDynamicTableColumn.class))
    {
      BDynamicTableColumn col = (BDynamicTableColumn)c.get();
      dprops.add(col.makeDynamicProperty(db));
    }
    return DynamicOrionType.makeTemporary((Property[])dprops.trim());
  }
  
  /**
   * Get the column configurations.      
   */
  public BDynamicTableColumn[] getColumns()
  {
    // Collects only the properties whose values are columns, in slot order; other children are
    // skipped.
    SlotCursor c = this.getProperties();
    Array<BDynamicTableColumn> cols = new Array<BDynamicTableColumn>(BDynamicTableColumn.class);
    while(c.next(BDynamicTableColumn.class))
    {
      cols.add((BDynamicTableColumn)c.get());
    }
    return (BDynamicTableColumn[])cols.trim();
  }
  
  /**
   * Starts from the permission-filtered working columns and drops those whose hidden key is set,
   * keeping their order.
   */
  public BDynamicTableColumn[] getVisibleColumns(Context cx)
  {
    BDynamicTableColumn[] columns = getWorkingColumns(cx);
    Array<BDynamicTableColumn> cols = new Array<BDynamicTableColumn>(BDynamicTableColumn.class); 
    for (int i=0; i<columns.length; i++)
    {
      if (!columns[i].getHiddenKey())
        cols.add(columns[i]);
    }
    return (BDynamicTableColumn[])cols.trim();
  }
  
  /**
   * The context is not consulted. Options exist only when a UI application is present, so outside
   * one this returns null and callers fall back to the stored configuration.
   */
  public BDynamicTableOptions getOptions(Context cx)
  {
    BDynamicTableOptions options = null;
        
    // options are only available when running inside a UI application
    if (BWidget.getApplication() != null)
    {
      options = BDynamicTableOptions.make();
    }
              
    return options;
  }
      
  /**
   * Return the live list of columns, taking into account default and overridden options.
   */
  public BDynamicTableColumn[] getWorkingColumns(Context cx)
  {
    // Precedence is: options columns when options exist and return non-null, then configured
    // columns, then the default columns. Each path goes through filterColumns. For example, with
    // no options, no configured columns and a DEFAULT row type, the result is an empty array.
    BDynamicTableOptions options = getOptions(cx);
    BDynamicTableColumn[] columns = null; 
    
    if (options != null)
      columns = options.getColumns(this, cx);
    if (columns != null)
      return filterColumns(columns, cx);
      
    columns = getColumns();
    if (columns.length == 0) 
      columns = getDefaultColumns();
    return filterColumns(columns, cx);
  }
  
  /**
   * Asks this table to provide its "default columns".
   */
  public BDynamicTableColumn[] getDefaultColumns()
  {
    // A row type left at DEFAULT has nothing to derive columns from, so it yields no columns
    // rather than asking a provider.
    BOrionTypeId rowType = this.getRowType();
    if (rowType.equals(BOrionTypeId.DEFAULT))
      return new BDynamicTableColumn[0];
    else
      return getDefaultColumnsProvider().getDefaultColumns(this);
  }
  
  /**
   * Checks whether the user has permission to view specified columns. If not, exclude column
   */
  public BDynamicTableColumn[] filterColumns(BDynamicTableColumn[] columns, Context cx)
  {
    // A null context skips the permission check completely, and the same array is returned.
    if (cx == null) 
    {
      return columns;
    }
    
    Array<BDynamicTableColumn> filtered = new Array<BDynamicTableColumn>(BDynamicTableColumn.class);
    // The database is resolved once and shared by the check for every column.
    BOrionDatabase db = getOrionDatabase();
    for(int i=0; i<columns.length; ++i)
    {
      if (hasPermissionForColumn(columns[i], db, cx))
      {
        filtered.add(columns[i]);
      }
    }
    return (BDynamicTableColumn[])filtered.trim();
  }
  
  /**
   * Leases the column, resolves its source Orion type and looks that type up in the database. The
   * column is allowed only when the database knows the type and the context's permissions include
   * operator read. A type that fails to resolve throws instead of returning false.
   */
  public static boolean hasPermissionForColumn(BDynamicTableColumn column, BOrionDatabase db, Context cx)
  {
    column.lease();
    OrionType orionType = (OrionType)column.getFromType().getTypeSpec().getResolvedType();
    BOrionType bOrionType = db.getType(orionType);
    
    return (bOrionType != null && bOrionType.getPermissions(cx).hasOperatorRead());
  }
  
  /**
   * Returns true as soon as any working column has a default filter other than BNullFilter. An
   * empty column list gives false.
   */
  public boolean hasDefaultFilters(Context cx)
  {
    BDynamicTableColumn[] working = getWorkingColumns(cx);
    for(int i=0; i<working.length; ++i)
    {
      if (!working[i].getDefaultFilter().getType().equals(BNullFilter.TYPE))
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Returns the best instance of the columns provider for this table. 
   */
  public BDynamicTableColumnsProvider getDefaultColumnsProvider()
  {
    // Provider choice runs in this order: the last provider child of this table, then an agent
    // registered for the row type, then the shared default provider.
    BOrionTypeId rowType = this.getRowType();
    
    // if we have provider children, we use them;
    // later added children "preempt" earlier ones
    BDynamicTableColumnsProvider[] providers = 
      (BDynamicTableColumnsProvider[])this.getChildren(BDynamicTableColumnsProvider.class);
    
    if (providers.length > 0)
    {
      // The last element wins, so a provider added later overrides earlier ones.
      return providers[providers.length-1];
    }
    
    BTypeSpec typeSpec = rowType.getTypeSpec();
    Type type = null;
    
    // try to resolve
    try  
    {
      type = typeSpec.getResolvedType();
    }
    catch(Exception e) 
    {
      // A row type that cannot be resolved falls back to the shared default provider instead of
      // failing.
      return defaultColumnsProvider;
    }
    
    // check agent list, otherwise return default
    AgentList list = 
      Sys.getRegistry().getAgents(type.getTypeInfo()).filter(AgentFilter.is(BDynamicTableColumnsProvider.TYPE));
    
    if (list.size() == 0) 
    {
      return defaultColumnsProvider;
    }
    
    // When several provider agents are registered for the row type, the agent list's default entry
    // is instantiated.
    return (BDynamicTableColumnsProvider)list.getDefault().getInstance();
  }
  
  /**
   * Return whether or not the given columns are equivalent to this table's
   * "default" array of columns.
   */
  public boolean isDefaultColumnsArray(BDynamicTableColumn[] cols)
  {
    // Equivalence depends on order: the arrays must have the same length and match pairwise by
    // position. The same columns in a different order give false.
    BDynamicTableColumn[] defaultColumns = this.getDefaultColumns();
    
    if (cols.length != defaultColumns.length)
    {
      return false;
    }
    
    for(int i=0; i<cols.length; ++i)
    {
      if( !cols[i].equivalent(defaultColumns[i]))
      {
        return false;
      }
    }
    
    return true;
  }
  
  /**
   * Asks the columns provider to set this table's columns.
   */
  public void setColumns(BDynamicTableColumn[] cols)
  {
    // How and where the columns are stored is left to the chosen provider, so the result depends
    // on which provider getDefaultColumnsProvider picks.
    getDefaultColumnsProvider().setColumns(this, cols);
  }
  
  /**
   * The answer comes only from the database's RDBMS type; the context is not used.
   */
  public boolean supportsPaginatedQuery(Context cx)
  {
    return SelectVisitor.dbSupportsPagination(getOrionDatabase().getRdbms()); 
  }
  
  /**
   * Per-user options override the stored reportType only when options exist, which means only
   * inside a UI application.
   */
  public BDynamicTableReportType getWorkingReportType(Context cx)
  {
    BDynamicTableOptions options = getOptions(cx);
    if (options == null)
    { 
      return getReportType();
    }
    else
    {
      return options.getReportType(this, cx);
    }
  }
  
  /**
   * Issue a query and return a OrionCursor.
   */
  public OrionCursor resolve(OrionSession session, int sortCol, boolean asc, BPage page, BFilterSet filterSet, Context cx)
    throws Exception
  {
    // Builds the query, including paging and filters, then hands it to the two-argument resolve so
    // both entry points share the row-count limit.
    BQuery query = getQuery(sortCol, asc, page, filterSet, cx);
    return resolve(session, query);
  }

  /**
   * Issue a query and return a OrionCursor.
   */
  public OrionCursor resolve(OrionSession session, BQuery query)
    throws Exception
  {
    // When countResult is set, rows are counted on a copy of the query before the select, so the
    // count does not change the query that is run. With the default limit of 20000, a count of
    // 20000 throws and a count of 19999 goes on to the select.
    if (getCountResult())
    {
      int count = CountingUtil.getCount((BQuery)query.newCopy(), session);
    
      if (count >= MAX_RESULT_SIZE)
      {
        throw new OutOfMemoryError("Query too large (Exceeded " + MAX_RESULT_SIZE + " rows)");
      }
    }
    
    return session.select(query);
  }
  
  /**
   * Get the query for displaying the dynamic table.
   */
  public BQuery getQuery(int sortCol, boolean asc, BFilterSet filterSet, Context cx)
    throws Exception
  {
    // Same as the paged overload with a null page, which means no paging is applied.
    return getQuery(sortCol, asc, null, filterSet, cx);
  }
  
  /**
   * Get the query for displaying the dynamic table.
   */
  public BQuery getQuery(int sortCol, boolean asc, BPage page, BFilterSet filterSet, Context cx)
    throws Exception
  {
    // The simpler non-coalesced query is used when coalescing is off and a page is given, when the
    // database cannot paginate, or when the working report type is not optimized. For example,
    // coalesce true, a paginating database and an optimized report go on to the coalesced path
    // below. A null page is passed on to query.page unchanged.
    if ((!getCoalesce() && page != null) || !supportsPaginatedQuery(cx) || getWorkingReportType(cx) != BDynamicTableReportType.optimized) 
    {
      BSqlQuery query = (BSqlQuery)getQueryNonCoalesced(sortCol, asc, filterSet, cx);
      query.page(page);
      return query;
    }

    // Create query
    BOrionDatabase db = getOrionDatabase();
    BOrionTypeId rowType = getRowType();
    // The row type must resolve to an OrionType with at least one key. Its first key's name
    // decides which dependencies count as joins onto the row type's key.
    Property firstRowKeyProperty = ((OrionType)rowType.getTypeSpec().getResolvedType()).getKey()[0];
    BSqlQuery q = new BSqlQuery();

    // Build select
    BProjection projection = new BProjection();
    BDynamicTableColumn[] columns = getWorkingColumns(cx);
    int columnCount = 0;
    // columnCount always equals i here, so sortCol is a 0-based index into the working columns. A
    // value outside that range, such as -1, adds no ordering.
    for (int i=0; i<columns.length; ++i)
    {
      BDynamicTableColumn col = columns[i];
      BProjectionColumn projectionColumn = SqlColumns.make(col.getFromType().getTypeSpec(), col.getFromProperty());
      projection.add(projectionColumn);
      if ( sortCol == columnCount )
      {
        // The ordering uses a copy of the column expression, so it does not share that object with
        // the projection.
        BOrderByCol ordBy = new BOrderByCol((BExpression)projectionColumn.getColumnExpression().newCopy());
        if (!asc) ordBy.desc();
        q.orderBy(BOrdering.make(ordBy));
      }
      columnCount++;
    }
    if (page!=null) {q.page(page);}
    
    // joins holds dependencies onto the row type through a non-key property. linkedJoins holds the
    // ordered joins built by DynamicTableUtil. hashJoins maps a linked-join entry to the
    // dependency that must be joined with it.
    Array<BTypeDependency> joins = new Array<BTypeDependency>(BTypeDependency.class);
    Array<BTypeDependency> linkedJoins = new Array<BTypeDependency>(BTypeDependency.class);
    HashMap hashJoins = new HashMap();
      
    Array columnsArray  = new Array(columns);
    // The comparator moves columns with a linked dependency ahead of the rest, so their linked
    // dependencies are recorded before the plain dependencies are examined.
    columnsArray = columnsArray.sort(new ColumnComparator());
    
    for (int i=0; i<columnsArray.size(); i++)
    {
      BDynamicTableColumn col = (BDynamicTableColumn)columnsArray.get(i);
      
      BTypeDependency linkedD = col.getLinkedDependency();
      // A linked dependency is recorded once, and only if it is not already in either list.
      if (!isNull(linkedD) && !joins.contains(linkedD) && !linkedJoins.contains(linkedD))
      {
        linkedJoins.add(linkedD);
      }
      
      BTypeDependency d = col.getDependency();
      if (!isNull(d) && !joins.contains(d) && !linkedJoins.contains(d))
      {
        // A dependency goes to linkedJoins when the column has a link, when it targets a type
        // other than the row type, or when it targets the row type's first key. Otherwise it falls
        // to the else branch and into joins.
        if(!isNull(linkedD) || !d.getToTypeId().equals(rowType) || firstRowKeyProperty.getName().equals(d.getToProperty()))
        {
          // An unlinked dependency from an association type onto the row type's first key maps to
          // itself in hashJoins, so DynamicTableUtil receives it as its own partner.
          if ( isNull(linkedD) && d.getToTypeId().equals(rowType) && firstRowKeyProperty.getName().equals(d.getToProperty())
            && d.getFromTypeId().getTypeSpec().getResolvedType().is(BIOrionAssociation.TYPE))
          {
            hashJoins.put(d, d);
            linkedJoins.add(d);
          }
          else if (!isNull(linkedD) && linkedD.getToTypeId().equals(rowType) && firstRowKeyProperty.getName().equals(linkedD.getToProperty()))
          {
            linkedJoins.remove(linkedD);
            linkedJoins.add(d);
            hashJoins.put(d, linkedD);
          }
          else 
          {
            linkedJoins.add(d);
          }
        }
        else
        {
          // If a join was defined to the row type but the key of the row type wasn't used for the join, we still
          // need to define that join to connect to the row type to be able to query the row type's other columns
          joins.add(d);
        }
      } 
    }
          
    // Build from
    q.select(projection);
    BSqlExtent fromExtent = new BSqlExtent(rowType.getTypeSpec());
    // The row-type extent gets the alias "P" only when at least one join of either kind will be
    // added.
    if(( (joins.size() > 0) || (linkedJoins.size() > 0)) )
    {
      fromExtent.alias("P");
    }
    q.from(fromExtent);
    
    // Build where
    if ((filterSet != null) && filterSet.anyActive())
    {
      q.where(filterSet.getQueryPredicate());
    }
    
    //Add linked joins first in order to reference a join from a dependency that will be added in a join with the row type 
    BTypeDependency d;
    // joinCount is passed to DynamicTableUtil.join. It rises by one per linked join and by one
    // more when that join has a partner. For example, two linked joins where only the first has a
    // partner receive 1 and then 3.
    int joinCount=0;
    
    for (Iterator x=linkedJoins.iterator(); x.hasNext();)
    {
      joinCount++;
      d = (BTypeDependency)x.next();
      // Entries added without a partner have no hashJoins mapping, so linkedD is null for them.
      BTypeDependency linkedD = (BTypeDependency)hashJoins.get(d);
      
      OrionType fromType = db.getType(d.getFromTypeId());
      OrionType toType = db.getType(d.getToTypeId());
      
      DynamicTableUtil.join(q, BJoin.leftOuterJoin, 
                            fromType, fromType.getProperty(d.getFromProperty()), 
                            toType, toType.getProperty(d.getToProperty()), 
                            filterSet, joinCount, linkedD, db);
      // A partnered join also uses a number, so the next linked join gets a fresh one.
      if(!isNull(linkedD))
      {
        joinCount++;
      }
    }

    // Add normal joins...reference joins to the row type 
    for (Iterator x=joins.iterator(); x.hasNext();)
    {
      joinCount++;
      d = (BTypeDependency)x.next();
      OrionType fromType = db.getType(d.getFromTypeId());
      OrionType toType = db.getType(d.getToTypeId());
      q.join(BJoin.leftOuterJoin, 
             toType, toType.getProperty(d.getToProperty()), 
             fromType, fromType.getProperty(d.getFromProperty()));
    } 
    
    // Apply SQL query filters
    BISqlQueryFilter[] queryFilters = (BISqlQueryFilter[])getChildren(BISqlQueryFilter.class);
    for (int i=0; i<queryFilters.length; i++)
    {
      q = queryFilters[i].filter(q, db, cx);
    }

    return q;
  }
  
  /**
   * A null reference, the NULL dependency and a self dependency all count as no dependency.
   */
  public static boolean isNull(BTypeDependency d)
  {
    return ((d == null) || d.isNull() || d.isSelf());
  }
  
  /**
   * Orders columns with a linked dependency before those without; any two columns on the same side
   * compare as equal.
   */
  public static class ColumnComparator implements Comparator
  {
    public int compare(Object o1, Object o2)
    {
      BDynamicTableColumn c1 = (BDynamicTableColumn)o1;
      BDynamicTableColumn c2 = (BDynamicTableColumn)o2;
      
      if(hasLink(c1) && !hasLink(c2)) return -1;
      else if (!hasLink(c1) & hasLink(c2)) return 1;
      else return 0;
    }
    
    /**
     * Hashing is by identity, and equals always returns false, so no two comparator instances are
     * ever treated as equal.
     */
    public int hashCode()
    {
      return System.identityHashCode(this);
    }
    
    public boolean equals(Object obj)
    {
      return false;
    }
    
    public boolean hasLink(BDynamicTableColumn c)
    {
      // Only NULL counts as unlinked here, so a self linked dependency sorts as linked even though
      // isNull treats it as none.
      return !c.getLinkedDependency().equals(BTypeDependency.NULL);
    }
  }
  
  /**
   * Every distinct linked and plain dependency of the working columns becomes a left outer join
   * from the row-type extent, in column order, with no alias. Paging is not set here; the paged
   * getQuery applies it to the returned query.
   */
  public BQuery getQueryNonCoalesced(int sortCol, boolean asc, BFilterSet filterSet, Context cx)
    throws Exception
  {
    // Create query
    BOrionDatabase db = getOrionDatabase();
    BOrionTypeId rowType = getRowType();
    BSqlQuery q = new BSqlQuery();

    // Build select
    BProjection projection = new BProjection();
    BDynamicTableColumn[] columns = getWorkingColumns(cx);
    int columnCount = 0;
    Array<BTypeDependency> joins = new Array<BTypeDependency>(BTypeDependency.class);

    for (int i=0; i<columns.length; ++i)
    {
      BDynamicTableColumn col = columns[i];
      BProjectionColumn projectionColumn = SqlColumns.make(col.getFromType().getTypeSpec(), col.getFromProperty());
      projection.add(projectionColumn);
      // As in the coalesced path, sortCol is the 0-based working-column index, and an out-of-range
      // value adds no ordering.
      if ( sortCol == columnCount )
      {
        BOrderByCol ordBy = new BOrderByCol((BExpression)projectionColumn.getColumnExpression().newCopy());
        if (!asc) ordBy.desc();
        q.orderBy(BOrdering.make(ordBy));
      }
      
      // Figure out all joins
      BTypeDependency d = col.getLinkedDependency();
      // A dependency that is self, NULL or already recorded is skipped, so a dependency shared by
      // several columns is joined only once.
      if (!d.isSelf() && !d.isNull() && !joins.contains(d))
      {
        joins.add(d);
      }
      d = col.getDependency();
      if (!d.isSelf() && !d.isNull() && !joins.contains(d))
      {
        joins.add(d);
      }
      
      columnCount++;
    }
    
    // Build from
    q.select(projection);
    q.from(new BSqlExtent(rowType.getTypeSpec()));
    
    // Add joins
    for (Iterator x=joins.iterator(); x.hasNext();)
    {
      BTypeDependency d = (BTypeDependency)x.next();
      OrionType fromType = db.getType(d.getFromTypeId());
      OrionType toType = db.getType(d.getToTypeId());
      q.join(BJoin.leftOuterJoin, 
             toType, toType.getProperty(d.getToProperty()), 
             fromType, fromType.getProperty(d.getFromProperty()));
    } 
    
    // The where clause is set after the joins here, whereas the coalesced path sets it before
    // them.
    if ((filterSet != null) && filterSet.anyActive())
    {
      q.where(filterSet.getQueryPredicate());
    }
    
    // Apply SQL query filters
    BISqlQueryFilter[] queryFilters = (BISqlQueryFilter[])getChildren(BISqlQueryFilter.class);
    // Filter children are applied in child order, each receiving the previous filter's result.
    for (int i=0; i<queryFilters.length; i++)
    {
      q = queryFilters[i].filter(q, db, cx);
    }

    return q;
  }

  /**
   * Base object used to resolve the database ords
   */
  private BObject resolveBase = this;

  /**
   * The system default columns provider
   */
  protected static BDynamicTableColumnsProvider defaultColumnsProvider = new BDynamicTableColumnsProvider();

  /** Cap result set to ensure we don't exhaust available memory
   */
  public static final int MAX_RESULT_SIZE = Integer.getInteger("niagara.dynamicTable.maxResultSize", 20000);
}
