package com.tridium.orion.priv.util;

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
import javax.baja.util.Array;
import javax.baja.util.BTypeSpec;
import javax.baja.util.IFilter;

/**
 * Dynamic table over an Orion database.
 *
 */
@SuppressWarnings("unchecked")
public class BDynamicTable extends BComponent implements BIOrionDatabaseObject {

////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////

////////////////////////////////////////////////////////////////
// icon
////////////////////////////////////////////////////////////////

  public BIcon getIcon() { return (BIcon)get(icon); }
  public void setIcon(BIcon v) { set(icon, v, null); }

  /**
   * The icon
   */
  public static final Property icon = newProperty(0,
    BIcon.make("module://icons/x16/widgets/table.png"), null);

////////////////////////////////////////////////////////////////
// rowType
////////////////////////////////////////////////////////////////

  public BOrionTypeId getRowType() { return (BOrionTypeId)get(rowType); }
  public void setRowType(BOrionTypeId v) { set(rowType, v, null); }

  /**
   * The rowType
   */
  public static final Property rowType = newProperty(0, BOrionTypeId.DEFAULT, null);

////////////////////////////////////////////////////////////////
// dbOrd
////////////////////////////////////////////////////////////////

  public BOrd getDbOrd() { return (BOrd)get(dbOrd); }
  public void setDbOrd(BOrd v) { set(dbOrd, v, null); }

  /**
   * The database ord
   */
  public static final Property dbOrd = newProperty(0, BOrd.NULL,
    BFacets.make("targetType", "orion:OrionDatabase"));

////////////////////////////////////////////////////////////////
// appOrd
////////////////////////////////////////////////////////////////

  public BOrd getAppOrd() { return (BOrd)get(appOrd); }
  public void setAppOrd(BOrd v) { set(appOrd, v, null); }

  /**
   * Database app ord.
   */
  public static final Property appOrd = newProperty(0, BOrd.NULL,
    BFacets.make("targetType", "orion:IOrionApp"));

////////////////////////////////////////////////////////////////
// reportType
////////////////////////////////////////////////////////////////

  public BDynamicTableReportType getReportType() { return (BDynamicTableReportType) get(reportType); }
  public void setReportType(BDynamicTableReportType v) { set(reportType, v, null); }

  /**
   * The report type to execute against database.  Optimized report type is only
   * available for SQL databases that support pagination.
   */
  public static final Property reportType = newProperty(0, BDynamicTableReportType.optimized, null);

////////////////////////////////////////////////////////////////
// coalesce
////////////////////////////////////////////////////////////////

  public boolean getCoalesce() { return getBoolean(coalesce); }
  public void setCoalesce(boolean v) { setBoolean(coalesce, v, null); }

  /**
  * Hint used to advise report type used when executing a table query.<br>
  * When false and a page is requested, the non-coalesced query is used.
  */
  public static final Property coalesce = newProperty(Flags.HIDDEN, true, null);

////////////////////////////////////////////////////////////////
// countResult
////////////////////////////////////////////////////////////////

  public boolean getCountResult() { return getBoolean(countResult); }
  public void setCountResult(boolean v) { setBoolean(countResult, v, null); }

  /**
  * Advisory flag used to attempt to prevent a query from returning too large of a result.<BR>
  * When set, the query executes on the database twice.  The initial query will
  * execute with a count aggregate. If count exceeds a preset threshold, an
  * OutOfMemoryError will be thrown.  Otherwise the real query is executed.
  */
  public static final Property countResult = newProperty(Flags.HIDDEN, false, null);

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDynamicTable.class);

  @Override
  public void started() throws Exception {
    // If this component starts before the station, the check waits for stationStarted instead.
    if(Sys.isStationStarted()) {
      checkReportTypeAvailability();
    }
  }

  @Override
  public void stationStarted() throws Exception {
    checkReportTypeAvailability();
  }

  /**
   * Keeps reportType consistent with the database. Without pagination it is forced to fullReport
   * and made readonly. With pagination the readonly flag marks a value that was forced, so only
   * then is it cleared and reset to optimized; a fullReport the user picked is kept.
   */
  public void checkReportTypeAvailability() {
    // With neither ord set, getOrionDatabase would throw "Database not configured".
    if(getDbOrd().isNull() && getAppOrd().isNull()) return; //no database configured yet
    if(!SelectVisitor.dbSupportsPagination(getOrionDatabase().getRdbms())) {
      //no pagination: force the full report and make reportType readonly
      if(this.getReportType() != BDynamicTableReportType.fullReport)
        this.setReportType(BDynamicTableReportType.fullReport);
      if(!Flags.isReadonly(this, reportType)) setFlags(reportType, getFlags(reportType) | Flags.READONLY);
    } else {
      if(Flags.isReadonly(this, reportType)) {
        setFlags(reportType, getFlags(reportType) & ~Flags.READONLY);
        this.setReportType(BDynamicTableReportType.optimized);
      }
    }
  }

  @Override
  public void changed(Property property, Context context) {
    // Changes made while not running are ignored, including the super call.
    if(!isRunning())
      return;

    if(property.equals(BDynamicTable.dbOrd) || property.equals(BDynamicTable.appOrd) || property.equals(BDynamicTable.reportType))
      checkReportTypeAvailability();

    super.changed(property, context);
  }

  /**
   * Don't allow dynamic table columns & sql query filters into nav tree.
   */
  public BINavNode[] getNavChildren()
  {
    return (BINavNode[])new Array(super.getNavChildren()).filter(
      new IFilter(){ public boolean accept(Object o) {
        return !((o instanceof BDynamicTableColumn) ||
          (o instanceof BISqlQueryFilter));
      }}).trim();
  }
  ////////////////////////////////////////////////////////////////
  // public methods
  ////////////////////////////////////////////////////////////////

  /**
   * Base object used to resolve dbOrd and appOrd in getOrionDatabase().
   * Defaults to this table.
   */
  public BObject getResolveBase() { return resolveBase; }
  public void setResolveBase(BObject resolveBase) {
    this.resolveBase = resolveBase;
  }

  /**
   * Get the OrionDatabase based on specified dbOrd or appOrd.
   */
  public BOrionDatabase getOrionDatabase()
  {
    return getOrionDatabase(getResolveBase());
  }

  /**
   * Get the OrionDatabase based on specified dbOrd or appOrd, and the specified
   * base object to resolve from.
   */
  public BOrionDatabase getOrionDatabase(BObject base)
  {
    // dbOrd wins over appOrd when both are set. appOrd is looked up through the "orion:" space
    // resolved from the same base, and throws if that app has no database.
    if (!(getDbOrd().isNull()))
    {
      return (BOrionDatabase)getDbOrd().get(base);
    }
    if (!(getAppOrd().isNull()))
    {
      BOrionDatabase db =
        ((BOrionSpace)BOrd.make("orion:").get(base)).
          getOrionDatabaseForApp(getAppOrd());
      if (db != null) return db;
      throw new OrionException("Database not available.");
    }
    throw new OrionException("Database not configured.");
  }

  /**
   * Generate a dynamic row type based on the column list for this tables (and dbOrd).
   */
  public OrionType makeDynamicRowType()
  {
    BOrionDatabase db = getOrionDatabase();
    Array array = new Array(Property.class);
    SlotCursor c = getProperties();
    // Only BDynamicTableColumn children count, in slot order, so the row type has one property per
    // column in that order.
    while(c.next(BDynamicTableColumn.class))
      array.add(((BDynamicTableColumn)c.get()).makeDynamicProperty(db));
    return DynamicOrionType.makeTemporary((Property[])array.trim());
  }

  /** Get columns */
  public BDynamicTableColumn[] getColumns() {
    SlotCursor c = getProperties();
    Array a = new Array(BDynamicTableColumn.class);
    while (c.next(BDynamicTableColumn.class)){ a.add(c.get()); }
    return (BDynamicTableColumn[])a.trim();
  }

  /** Get columns that can be currently seen by user. */
  public BDynamicTableColumn[] getVisibleColumns(Context cx)
  {
    BDynamicTableColumn[] cols = getWorkingColumns(cx);
    Array a = new Array(BDynamicTableColumn.class);
    for(int i=0; i<cols.length; ++i)
      if (!cols[i].getHiddenKey()) a.add(cols[i]);
    return (BDynamicTableColumn[])a.trim();
  }

  public BDynamicTableOptions getOptions(Context cx) {
    BDynamicTableOptions options = null;

    // Options exist only when a widget application is running. Elsewhere this is null, and callers
    // fall back to the table's own columns and reportType.
    if(BWidget.getApplication() != null)
    {
      options = BDynamicTableOptions.make();
    }

    return options;
  }


  /** Get columns that can be currently seen by user including extra hidden cols. */
  public BDynamicTableColumn[] getWorkingColumns(Context cx) {
    // Columns come from the user options, then this table's column children, then the defaults.
    // Each source is permission-filtered.
    BDynamicTableOptions options = getOptions(cx);
    //the options may not exist (station nav tree, folder, etc)
    BDynamicTableColumn[] columns = null;
    if(options != null) columns = options.getColumns(this, cx);
    if(columns != null) return filterColumns(columns, cx);

    columns = getColumns();
    if(columns.length == 0)
      columns = getDefaultColumns();
    return filterColumns(columns, cx);
  }

  public BDynamicTableColumn[] getDefaultColumns(){
    // A table with no row type set has no default columns, and no provider is looked up.
    if(getRowType().equals(BOrionTypeId.DEFAULT))
      return new BDynamicTableColumn[0];
    return getDefaultColumnsProvider().getDefaultColumns(this);
  }

  /** Filter a column array for the specified user context. */
  public BDynamicTableColumn[] filterColumns(BDynamicTableColumn[] columns, Context cx) {
    // A null context skips both permission filtering and database resolution.
    if(cx == null) return columns;
    Array out = new Array(BDynamicTableColumn.class);
    BOrionDatabase db =  getOrionDatabase();
    for (int i=0; i<columns.length; ++i)
    {
      if (hasPermissionForColumn(columns[i], db, cx)) out.add(columns[i]);
    }
    return (BDynamicTableColumn[])out.trim();
  }

  /** Does the specified user context have permission to read this columns from table. */
  public static boolean hasPermissionForColumn(BDynamicTableColumn column, BOrionDatabase db, Context cx) {
     // The column is leased so its slots are loaded before fromType is read. A column whose type
     // the database does not know is treated as unreadable.
     column.lease();
    BOrionType type = db.getType((OrionType)column.getFromType().getTypeSpec().getResolvedType());
    return (type != null && type.getPermissions(cx).hasOperatorRead());
  }

  public boolean hasDefaultFilters(Context cx){
    BDynamicTableColumn[] columns = getWorkingColumns(cx);
    for(int i=0; i<columns.length; i++){
      // Any default filter whose type is not BNullFilter counts as a default filter.
      if(!columns[i].getDefaultFilter().getType().equals(BNullFilter.TYPE))
        return true;
    }
    return false;
  }

  public BDynamicTableColumnsProvider getDefaultColumnsProvider(){
    BOrionTypeId usedType = getRowType();
    BDynamicTableColumnsProvider[] managedProviders =
      (BDynamicTableColumnsProvider[])getChildren(BDynamicTableColumnsProvider.class);
    // A provider child overrides everything; if there are several, the last one wins.
    if(managedProviders.length > 0)
      return managedProviders[managedProviders.length - 1];
    BTypeSpec typeSpec = usedType.getTypeSpec();
    Type t;
    try{
      t = typeSpec.getResolvedType();
    }catch(Exception e){//if the type cannot be resolved
      // If the row type cannot be resolved, or no agent is registered for it, the shared static
      // provider is used.
      return defaultColumnsProvider;
    }
    AgentList agents = Sys.getRegistry().getAgents(t.getTypeInfo());
    AgentList filteredAgents = agents.filter(AgentFilter.is(BDynamicTableColumnsProvider.TYPE));
    if(filteredAgents.size() == 0)
      return defaultColumnsProvider;
    return (BDynamicTableColumnsProvider)filteredAgents.getDefault().getInstance();
  }

  /**
   * If the columns passed in are exactly the same (same props in same order) as the
   * default columns.
   */
  public boolean isDefaultColumnsArray(BDynamicTableColumn[] cols) {
    BDynamicTableColumn[] defCols = getDefaultColumns();
    if (cols.length != defCols.length) return false;
    for(int i=0; i<cols.length; ++i) {
      // The match is positional: the same columns in a different order are not the default.
      if (cols[i].equivalent(defCols[i])) continue;
      return false;
    }
    return true;
  }

  public void setColumns(BDynamicTableColumn[] columns) {
    getDefaultColumnsProvider().setColumns(this, columns);
  }

  public boolean supportsPaginatedQuery(Context cx){
    return SelectVisitor.dbSupportsPagination(getOrionDatabase().getRdbms());
  }

  public BDynamicTableReportType getWorkingReportType(Context cx){
    BDynamicTableOptions options = getOptions(cx);
    if(options == null) return getReportType();
    return options.getReportType(this, cx);
  }

  /**
   * Use the specified query to execute an agent based query
   * which returns a recordset of dynamic type representing the
   * columns for this dynamic table..
   */
  public OrionCursor resolve(OrionSession session,
                             int orderIdx,
                             boolean orderAsc,
                             BPage page,
                             BFilterSet filterSet,
                             Context cx) throws Exception {
    return resolve(session, getQuery(orderIdx, orderAsc, page, filterSet, cx));
  }

  /**
   * Resolves an already prepared query.  Either through getQuery, or
   * by modifying a query thats been prepared elsewhere.
   */
  public OrionCursor resolve(OrionSession session, BQuery query) throws Exception {

    if(getCountResult())
    {
      // The count runs on a copy so the query returned to the caller is not altered. The limit is
      // inclusive: with the default of 20000, a count of exactly 20000 throws.
      BQuery countQuery = (BQuery)query.newCopy();
      if(CountingUtil.getCount(countQuery, session) >= MAX_RESULT_SIZE)
        throw new OutOfMemoryError("Query too large (Exceeded " + MAX_RESULT_SIZE + " rows)");
    }

    return session.select(query);
  }

  /**
   * Build an OQL query for this dynamic table.<br>
   * @param orderIdx 0 based index of column to order results by.  If -1, no order by used.
   * @param orderAsc TRUE means ordering should be ascending, FALSE means descending.
   * @param predicate filter predicate to apply, null or empty means no predicate should be used.
   */
  public BQuery getQuery(int orderIdx,
                         boolean orderAsc,
                         BFilterSet predicate,
                         Context cx) throws Exception{
    return getQuery(orderIdx, orderAsc, null, predicate, cx);
  }

  /**
   * Build an OQL query for this dynamic table.<br>
   * @param orderIdx 0 based index of column to order results by.  If -1, no order by used.
   * @param orderAsc TRUE means ordering should be ascending, FALSE means descending.
   * @param page Range of rows to return (set first row / count)
   * @param predicate filter predicate to apply, null or empty means no predicate should be used.
   */
  public BQuery getQuery(int orderIdx,
                         boolean orderAsc,
                         BPage page,
                         BFilterSet predicate,
                         Context cx) throws Exception {

    // The coalesced query is built only when the coalesce hint is set or no page is requested, the
    // database supports pagination, and the working report type is optimized. With coalesce false
    // and a page, the non-coalesced query is paged instead.
    if((getCoalesce() || page == null) && supportsPaginatedQuery(cx) &&
       getWorkingReportType(cx) == BDynamicTableReportType.optimized){
      BOrionDatabase db = getOrionDatabase();
      BOrionTypeId rowType = getRowType();
      // first key property of the row type
      Property keyProp = ((OrionType)rowType.getTypeSpec().getResolvedType()).getKey()[0];
      BSqlQuery out = new BSqlQuery();
      BProjection projection = new BProjection();
      BDynamicTableColumn[] columns = getWorkingColumns(cx);
      // orderBy tracks the working column index. For example, orderIdx 2 orders by the third
      // working column, while -1 or an index past the end adds no ordering.
      int orderBy = 0;
      for (int i=0; i<columns.length; ++i)
      {
        BDynamicTableColumn c = columns[i];
        BProjectionColumn column = SqlColumns.make(c.getFromType().getTypeSpec(),c.getFromProperty());
        projection.add(column);
        if( orderIdx == orderBy ) {
          BOrderByCol orderCol = new BOrderByCol((BExpression)column.getColumnExpression().newCopy());
          if (!orderAsc) orderCol.desc();
          out.orderBy(BOrdering.make(orderCol));
        }
          orderBy++;
      }
      if(page != null) out.page(page);
      Array leftDnF = new Array(BTypeDependency.class);
      Array leftWhereDnF = new Array(BTypeDependency.class);
      HashMap wheres = new HashMap();
      // columns with a linked dependency come first
      Array sorted = new Array(columns).sort(new ColumnComparator());
      for (int i=0; i<sorted.size(); ++i) {
        BDynamicTableColumn column = (BDynamicTableColumn)sorted.get(i);
        BTypeDependency leftJoin = column.getLinkedDependency();
        if(!isNull(leftJoin) && !leftDnF.contains(leftJoin) && !leftWhereDnF.contains(leftJoin))
          leftWhereDnF.add(leftJoin);
        BTypeDependency dep = column.getDependency();
        if (!isNull(dep) && !leftDnF.contains(dep) && !leftWhereDnF.contains(dep))
        {
          // A dependency with no link that targets a non-key property of the row type becomes a
          // plain left join. A dependency whose link targets the row key replaces that link, and
          // the link becomes its filter. A dependency with no link that targets the row key from
          // an association type is its own filter. Everything else is a filtered-style join with
          // no filter.
          if(isNull(leftJoin) && dep.getToTypeId().equals(rowType) && !keyProp.getName().equals(dep.getToProperty()))
            leftDnF.add(dep);
          else if(!isNull(leftJoin) && leftJoin.getToTypeId().equals(rowType) && keyProp.getName().equals(leftJoin.getToProperty()))
          {
            leftWhereDnF.remove(leftJoin);
            leftWhereDnF.add(dep);
            wheres.put(dep, leftJoin);
          }
          else if(isNull(leftJoin) && dep.getToTypeId().equals(rowType) && keyProp.getName().equals(dep.getToProperty()) && dep.getFromTypeId().getTypeSpec().getResolvedType().is(BIOrionAssociation.TYPE))
          {
            wheres.put(dep, dep);
            leftWhereDnF.add(dep);
          }
          else
            leftWhereDnF.add(dep);
        }
      }
      out.select(projection);
      BSqlExtent table = new BSqlExtent(rowType.getTypeSpec());
      // The row table is aliased "P" only when at least one join is added.
      if(leftWhereDnF.size() > 0  || leftDnF.size() > 0) table.alias("P");
      out.from(table);
      if(predicate != null && predicate.anyActive()) out.where(predicate.getQueryPredicate());

      Iterator iter = leftWhereDnF.iterator();
      BTypeDependency where;
      // Each filtered-style join uses one alias number, and one more when it carries a filter. Two
      // joins where only the first is filtered get aliases 1 and 3.
      int alias = 0;
      while(iter.hasNext())
      {
        where = (BTypeDependency)iter.next();
        alias++;
        BTypeDependency filter = (BTypeDependency)wheres.get(where);
        // The dependency's from type is joined onto its to type; the local names are reversed
        // relative to that.
        OrionType toTable = db.getType(where.getFromTypeId());
        OrionType fromTable = db.getType(where.getToTypeId());
        DynamicTableUtil.join(out,
                              BJoin.leftOuterJoin,
                              toTable,
                              toTable.getProperty(where.getFromProperty()),
                              fromTable,
                              fromTable.getProperty(where.getToProperty()),
                              predicate, alias, filter, db);
        if(!isNull(filter))alias++;
      }

      iter = leftDnF.iterator();
      while(iter.hasNext())
      {
        alias++;
        BTypeDependency dep = (BTypeDependency)iter.next();
        OrionType toTable = db.getType(dep.getFromTypeId());
        OrionType fromTable = db.getType(dep.getToTypeId());
        out.join(BJoin.leftOuterJoin,
            fromTable,
            fromTable.getProperty(dep.getToProperty()),
            toTable,
            toTable.getProperty(dep.getFromProperty()));
      }

      // SQL filter children run last, in child order. Each gets the previous result and may return
      // a different query.
      BISqlQueryFilter[] filters = (BISqlQueryFilter[])getChildren(BISqlQueryFilter.class);
      for(int i=0; i<filters.length; ++i) {
        out = filters[i].filter(out, db, cx);
      }
      return out;
    }
    else
    {
      // The page is applied even when null; with coalesce false this is where a requested page
      // ends up.
      BQuery out = getQueryNonCoalesced(orderIdx, orderAsc, predicate, cx);
      ((BSqlQuery) out).page(page);
      return out;
    }
  }
  /**
   * A null, NULL or self dependency all count as no dependency.
   */
  public static boolean isNull(BTypeDependency dep)
  {
    boolean isNull =false;
    if(dep==null || dep.isNull() || dep.isSelf()) isNull = true;
    return isNull;
  }

  /**
   * Build an OQL query for this dynamic table without coalescing the joins.<br>
   * Used when the optimized query does not apply.
   */
  public BQuery getQueryNonCoalesced(int orderIdx,
                                      boolean orderAsc,
                                      BFilterSet predicate,
                                      Context cx) throws Exception
  {
    BOrionDatabase db = getOrionDatabase();
    BOrionTypeId rowType = getRowType();
    BSqlQuery out = new BSqlQuery();
    BProjection projection = new BProjection();
    BDynamicTableColumn[] columns = getWorkingColumns(cx);
    int orderBy = 0;
    Array dnf = new Array(BTypeDependency.class);
    for (int i=0; i<columns.length; ++i)
    {
      BDynamicTableColumn c = columns[i];
      BProjectionColumn column = SqlColumns.make(c.getFromType().getTypeSpec(),c.getFromProperty());
      projection.add(column);
      if( orderIdx == orderBy ) {
        BOrderByCol orderCol = new BOrderByCol((BExpression)column.getColumnExpression().newCopy());
        if (!orderAsc) orderCol.desc();
        out.orderBy(BOrdering.make(orderCol));
      }
      orderBy++;
      BTypeDependency linkDep = c.getLinkedDependency();
      // Every distinct linked and plain dependency, skipping self and NULL, becomes one left outer
      // join, in the order first seen.
      if(!linkDep.isSelf() && !linkDep.isNull() && !dnf.contains(linkDep)) dnf.add(linkDep);
      BTypeDependency dep = c.getDependency();
      if (!dep.isSelf() && !dep.isNull() && !dnf.contains(dep)) dnf.add(dep);
    }

    out.select(projection);
    out.from(new BSqlExtent(rowType.getTypeSpec()));
    Iterator iter = dnf.iterator();
    while(iter.hasNext())
    {
      BTypeDependency dep = (BTypeDependency)iter.next();
      OrionType toTable = db.getType(dep.getFromTypeId());
      OrionType fromTable = db.getType(dep.getToTypeId());
      out.join(BJoin.leftOuterJoin,
          fromTable,
          fromTable.getProperty(dep.getToProperty()),
          toTable,
          toTable.getProperty(dep.getFromProperty()));
    }
    if(predicate != null && predicate.anyActive()) out.where(predicate.getQueryPredicate());
    BISqlQueryFilter[] filters = (BISqlQueryFilter[])getChildren(BISqlQueryFilter.class);
    for(int i=0; i<filters.length; ++i) {
      out = filters[i].filter(out, db, cx);
    }
    return out;
  }

  public static class ColumnComparator implements Comparator
  {

    public int compare(Object obj1, Object obj2)
    {
      int out = 0;
      BDynamicTableColumn column1 = (BDynamicTableColumn)obj1;
      BDynamicTableColumn column2 = (BDynamicTableColumn)obj2;

      // Linked columns sort before unlinked ones; columns on the same side compare equal.
      if(hasLink(column1) && !hasLink(column2)) out = -1;
      else if(!hasLink(column1) & hasLink(column2)) out = 1;
      return out;
    }

    /** Identity hash code. */
    public int hashCode()
    {
      return System.identityHashCode(this);
    }

    public boolean equals(Object obj)
    {
      return false;
    }

    public boolean hasLink(BDynamicTableColumn column)
    {
      // Only the NULL value counts as no link here, so a self linked dependency still sorts first.
      return !column.getLinkedDependency().equals(BTypeDependency.NULL);
    }
  }

  ////////////////////////////////////////////////////////////////
  // Static members
  ////////////////////////////////////////////////////////////////

  static { defaultColumnsProvider = new BDynamicTableColumnsProvider(); }
  protected static BDynamicTableColumnsProvider defaultColumnsProvider;

  public final static int MAX_RESULT_SIZE;
  static
  {
    // Read once at class load from a system property. The default is 20000 rows.
    MAX_RESULT_SIZE = Integer.getInteger("niagara.dynamicTable.maxResultSize", 20000).intValue();
  }

  /**
   * By default ords resolve against this table; setResolveBase lets a caller resolve them from
   * another object.
   */
  private BObject resolveBase = this;
}
