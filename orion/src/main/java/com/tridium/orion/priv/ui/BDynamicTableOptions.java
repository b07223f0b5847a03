/*
 * Keeps per-table view preferences (the chosen columns, sort column and direction, report type,
 * prefiltering flag and filter set) as dynamic properties on one shared options component. Each
 * property is named by the table's options key plus a fixed suffix. Setters add the property when
 * it is absent and otherwise set it. Getters fall back to table or provider defaults, or return
 * null, when nothing is stored. The stored sort flag is relative to the column's natural
 * direction, and rebuildFilterSet reconciles a filter set with the table's working columns.
 */
package com.tridium.orion.priv.ui;

import com.tridium.bql.filter.BAbsTimeFilter;
import com.tridium.bql.filter.BFilterEntry;
import com.tridium.bql.filter.BFilterSet;
import com.tridium.bql.filter.BNullFilter;
import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.util.BDynamicTable;
import com.tridium.orion.priv.util.BDynamicTableColumn;
import com.tridium.orion.priv.util.BDynamicTableReportType;
import com.tridium.orion.priv.util.DTPrefilteringUtil;
import com.tridium.orion.sql.SqlColumns;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.naming.SlotPath;
import javax.baja.query.BExpression;
import javax.baja.query.BIQueryFilter;
import javax.baja.query.BProjectionColumn;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.options.BOptions;
import javax.baja.util.TextUtil;
import javax.baja.web.BIWebProfile;
import javax.baja.web.BWebProfileConfig;

/**
 * Options component whose dynamic properties hold preferences for every table, so tables that
 * produce the same key read and write the same values.
 */
public class BDynamicTableOptions
  extends BOptions
{
  ////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  public static final Type TYPE = Sys.loadType(BDynamicTableOptions.class);
  
  public Type getType() { return TYPE; }
  
  /**
   * Suffixes appended to a table's options key to form property names, e.g. a key followed by
   * "SortIndex" holds that table's sort column.
   */
  private static String SORT_ASC = "SortAsc";
  
  private static String SORT_INDEX = "SortIndex";
  
  private static String FILTER = "Filter";
  
  private static String COLUMNS = "Columns";
  
  private static String REPORT_TYPE = "ReportType";
  
  ////////////////////////////////////////////////////////////////
// Factory
////////////////////////////////////////////////////////////////
  
  public static BDynamicTableOptions make() {
    // Loads the persisted options on the first call and returns that same instance afterwards, so
    // every caller edits one shared component.
    if (cachedOptions == null) cachedOptions = (BDynamicTableOptions)BOptions.load(TYPE);
    
    return cachedOptions;
  }
  
  
  public static String getKey(BDynamicTable table) {
    // The key comes from the table's default columns provider, which decides how tables are
    // grouped for stored preferences.
    return table.getDefaultColumnsProvider().getOptionsKey(table);
  }

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Columns
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  
  public void setColumns(BDynamicTable table, BDynamicTableColumn[] columns, Context context) {
    String columnsName = getKey(table) + COLUMNS;
    
    // Each column is stored as a copy in a fresh container, so the stored columns are separate
    // objects from the ones passed in.
    BComponent container = new BComponent();
    // Stays true only if every column has its hidden key flag set; an empty array also leaves it
    // true.
    boolean hidden = true;
    
    for(int i = 0; i < columns.length; i++) {
      container.add(null, columns[i].newCopy());
      
      if(!columns[i].getHiddenKey())
        hidden = false;
    }
    
    if(hidden) {
      //All of the columns are hidden.  Just get rid of any stored columns
      removeColumns(table);
      return;
    }
    
    // add creates the dynamic property the first time; later calls replace its value with set.
    if(get(columnsName) == null)
      add(columnsName, container);
    else
      set(columnsName, container);
  }
  
  public BDynamicTableColumn[] getColumns(BDynamicTable table, Context context) {
    String columnsName = getKey(table) + COLUMNS;
    
    BComponent container = (BComponent)get(columnsName);
    
    // Null tells the caller that no columns have been saved for this key.
    if(container == null)
      return null;
    
    return (BDynamicTableColumn[])container.getChildren(BDynamicTableColumn.class);
  }
  
  public void removeColumns(BDynamicTable table) {
    String columnsName = getKey(table) + COLUMNS;
    
    if(get(columnsName) != null)
      remove(columnsName);
  }

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Sorting
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  
  public void setSortColumnIndex(BDynamicTable table, int newIndex, Context context) {
    // Choosing the column that is already sorted flips the stored direction flag; choosing any
    // other column resets it to true. Example: the index is 2 with flag true; calling with 2
    // stores false, then calling with 3 stores index 3 with flag true.
    String indexName = getKey(table) + SORT_INDEX;
    
    BInteger sortColumn = BInteger.make(newIndex);
    // When no index is stored, this is the provider's default column, so the first choice of that
    // default column flips the direction.
    BInteger currentColumn = BInteger.make(getSortColumnIndex(table, context));
    
    //see if we are clicking on the currently sorted column
    boolean newAsc = true;
    if(currentColumn.equals(sortColumn))
      //reverse direction for ascending
      newAsc = !getSortColumnAsc(table, context);
    
    if(get(indexName) == null)
      add(indexName, sortColumn);
    else
      set(indexName, sortColumn);
    
    // The direction is written after the index. newAsc was computed from the values read before
    // the index changed.
    setSortColumnAsc(table, newAsc);
  }
  
  public int getSortColumnIndex(BDynamicTable table, Context context) {
    String indexName = getKey(table) + SORT_INDEX;
    BInteger col = (BInteger)get(indexName);
    
    // No stored index falls back to the provider's default sort column for this table.
    if(col == null) return table.getDefaultColumnsProvider().getDefaultSortColumnIndex(table, context);
    
    return col.getInt();
  }
  
  private final void setSortColumnAsc(BDynamicTable table, boolean asc) {
    String ascName = getKey(table) + SORT_ASC;
    
    BBoolean sortAsc = BBoolean.make(asc);
    
    if(get(ascName) == null)
      add(ascName, sortAsc);
    else
      set(ascName, sortAsc);
  }
  
  public boolean isDefaultAsc(BDynamicTable table, Context context) {
    boolean defaultAsc = true;
    
    int index = getSortColumnIndex(table, context);
    
    BDynamicTableColumn[] tableColumns = table.getWorkingColumns(context);
    
    // An index outside the working columns skips the check and keeps ascending as the default.
    if(index < tableColumns.length && index > -1) {
      // Resolves the Orion type the column reads from, so that the type of its source property can
      // be checked.
      OrionType type = (OrionType)tableColumns[index].getFromType().getTypeSpec().getResolvedType();
      
      //time columns sort descending by default
      if(type.getProperty(tableColumns[index].getFromProperty()).getType().equals(BAbsTime.TYPE))
          defaultAsc = false;
    }
    
    return defaultAsc;
  }
  
  public boolean getSortColumnAsc(BDynamicTable table, Context context) {
    String ascName = getKey(table) + SORT_ASC;
    
    BBoolean asc = (BBoolean)get(ascName);
    
    // With no stored flag, the direction is reported as ascending.
    if(asc == null)
      return true;
    else
      return asc.getBoolean();
  }
  
  /**
   * Turns the stored relative flag into the actual direction. Example: for a time column (default
   * descending), a stored true yields false, and after a second click the stored false yields
   * true.
   */
  public boolean getSortColumnAscForIndex(BDynamicTable table, Context context) {
    boolean sort = getSortColumnAsc(table, context);
    
    if(!isDefaultAsc(table, context)) {
      sort = !sort;
    }
    
    return sort;
  }

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Report Type
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////  
 
  public void setReportType(BDynamicTable table, BDynamicTableReportType type, Context context){
    String typeName = getKey(table) + REPORT_TYPE;
    if(get(typeName) == null)
      add(typeName, type);
    else
      set(typeName, type);
  }
  
  public BDynamicTableReportType getReportType(BDynamicTable table, Context context){
    String typeName = getKey(table) + REPORT_TYPE;
    BDynamicTableReportType type = (BDynamicTableReportType)get(typeName);
    // With no stored report type, the table's own report type is used.
    if (type == null){
      type = table.getReportType();
    }
    return type;
  }
  
  public void removeReportType(BDynamicTable table){
    String typeName = getKey(table) + REPORT_TYPE;
    if(get(typeName) != null)
      remove(typeName);
  }  

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Filtering
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////  
  
  public boolean getPrefiltering(BDynamicTable table){
    // Prefiltering storage is handled by DTPrefilteringUtil under the key plus its PRE_FILTERING
    // suffix.
    return(DTPrefilteringUtil.getPrefiltering(table,this,(getKey(table) + DTPrefilteringUtil.PRE_FILTERING)));
  }
  
  public void setPrefiltering(BDynamicTable table, boolean prefiltering){
    DTPrefilteringUtil.setPrefiltering(prefiltering,this,(getKey(table) + DTPrefilteringUtil.PRE_FILTERING));
  }
  
  public void removePrefiltering(BDynamicTable table){
    DTPrefilteringUtil.removePrefiltering(this,(getKey(table) + DTPrefilteringUtil.PRE_FILTERING));
  }
  
  public BFilterSet getFilterSet(BDynamicTable table) {
    String filterName = getKey(table) + FILTER;
    
    // Returns null when no filter set has been stored for this key.
    return (BFilterSet)get(filterName);
  }
  
  public void setFilterSet(BDynamicTable table, BFilterSet filterSet) {
    String filterName = getKey(table) + FILTER;
    
    if(get(filterName) == null)
      add(filterName, filterSet);
    else
      set(filterName, filterSet);
  }
  
  public void removeFilterSet(BDynamicTable table) {
    String filterName = getKey(table) + FILTER;
    
    if(get(filterName) != null)
      remove(filterName);
  }
  
  /**
   * Re-initialises every absolute-time filter in the set with a null parent and leaves other
   * filter types unchanged. A null set does nothing.
   */
  public static void updateFilterSet(BFilterSet filterSet) {
    if(filterSet == null)
      return;
    
    BFilterEntry[] entries = (BFilterEntry[])filterSet.getChildren(BFilterEntry.class);
    
    for(int i = 0; i < entries.length; i++) {
      BIQueryFilter filter = entries[i].toQueryFilter();
      
      if(filter instanceof BAbsTimeFilter)
        filter.init(null);
    }
  }
  
  /**
   * A null set counts as valid. Otherwise every working column, hidden ones included, needs an
   * entry under its escaped filter name, and every entry's name must also be a slot on the table.
   */
  public static boolean isFilterSetValid(BDynamicTable table, BFilterSet filterSet, Context context) {
    if(filterSet == null)
      return true;
    
    BDynamicTableColumn[] tableColumns = table.getWorkingColumns(context);
    for(int i = 0; i < tableColumns.length; i++) {
      if(filterSet.get(SlotPath.escape(getFilterName(tableColumns[i]))) == null)
        return false;
    }
    
    BFilterEntry[] entries = (BFilterEntry[])filterSet.getChildren(BFilterEntry.class);
    for(int i = 0; i < entries.length; i++) {
      if(table.get(entries[i].getName()) == null)
        return false;
    }
    
    return true;
  }
  
  /**
   * Example: module "orion", type "Foo", column "bar" gives "orion_Foo.bar". The dot means the
   * name is escaped before it is used as a slot name.
   */
  public static String getFilterName(BDynamicTableColumn column) {
    return column.getFromType().getModuleName() + '_' +
           column.getFromType().getTypeName() + '.' +
           column.getColumnName();
  }
  
  /**
   * Creates a set when given null, adds entries for visible columns that lack one, then removes
   * entries that match no working column. Existing entries are never replaced, so earlier filter
   * settings survive.
   */
  public static synchronized BFilterSet rebuildFilterSet(BDynamicTable table, BFilterSet filterSet, Context context) {
    if(filterSet == null)
      filterSet = new BFilterSet();
    
    BDynamicTableColumn[] tableColumns = table.getWorkingColumns(context);
    
    BOrionDatabase orion = table.getOrionDatabase();
    
    for(int i = 0; i < tableColumns.length; i++) {
      BDynamicTableColumn column = tableColumns[i];
      
      // Columns with the hidden key flag never get a filter entry here.
      if(column.getHiddenKey())
        continue;
      
      String filterName = getFilterName(column);
      
      if(filterSet.get(SlotPath.escape(filterName)) == null) {
        Property fromProperty = column.makeDynamicProperty(orion);
        
        BObject defaultFilterParent = fromProperty.getDefaultValue();
        
        // Keeps only agents on the property's default value that are query filters and that the
        // user's web profile supports.
        AgentList agentFilters = defaultFilterParent.getAgents().filter(
            AgentFilter.and(
                AgentFilter.is(BIQueryFilter.TYPE), new ProfileFilter(context)));
        
        // A column with no usable filter agent gets no entry.
        if(agentFilters.size() != 0) {
          BIQueryFilter defaultFilter = null;
          boolean visibleFilterSet = false;
          boolean activeFilterSet = false;
          
          // A null filter on the column means no configured default, so the agent list's default
          // filter is used and the entry starts not visible.
          if(column.getDefaultFilter().getType().equals(BNullFilter.TYPE)) {
            defaultFilter = (BIQueryFilter)agentFilters.getDefault().getInstance();
          }
          else {
            defaultFilter = (BIQueryFilter)column.getDefaultFilter().newCopy();
            // A configured default is shown unless the column's defaultFilter slot carries the
            // userDefined1 flag.
            visibleFilterSet = !Flags.isUserDefined1(column, BDynamicTableColumn.defaultFilter);
          }
          
          // The userDefined2 flag on that slot marks the new entry as active.
          activeFilterSet = Flags.isUserDefined2(column, BDynamicTableColumn.defaultFilter);
          
          // The filter is initialised with the property's default value as its parent.
          defaultFilter.init(defaultFilterParent);
          
          BProjectionColumn projectionColumn = SqlColumns.make(
              column.getFromType().getTypeSpec(),
              column.getFromProperty());
          
          BFilterEntry filterEntry = new BFilterEntry(
                visibleFilterSet,
                column.getAlias().format(table, context),
                defaultFilter,
                (BExpression)projectionColumn.getColumnExpression().newCopy());
          
          if(activeFilterSet) {
            filterEntry.setFlags(BFilterEntry.active, 1);
          }
          
          // The entry takes the dynamic property's facets and is added with no flags.
          filterSet.add(SlotPath.escape(filterName), filterEntry, 0, fromProperty.getFacets(), null);
        }
      }
    }
    
    BFilterEntry[] entries = (BFilterEntry[])filterSet.getChildren(BFilterEntry.class);
    for(int i = 0; i < entries.length; i++) {
      String unescapedName = SlotPath.unescape(entries[i].getName());
      
      boolean found = false;
      for(int j= 0; j < tableColumns.length; j++) {
        // Takes the part after the first dot, e.g. "orion_Foo.bar" gives "bar", so matching
        // ignores the module and type prefix. Hidden columns still count as matches.
        String columnName = TextUtil.split(unescapedName,'.')[1];
        if(tableColumns[j].getColumnName().equals(columnName))
          found = true;
      }
      
      if(!found) {
        // Entries whose column is no longer among the working columns are removed.
        filterSet.remove(entries[i].getPropertyInParent());
      }
    }
    
    return filterSet;
  }
  
  /**
   * Accepts agents that have no app name, or whose app name is one of the profile's app names.
   * When there is no profile, every agent is accepted.
   */
  public static class ProfileFilter
    extends AgentFilter {
    
    @Override
    public boolean include(AgentInfo ai) {
      if(profile == null)
        return true;
      
      if(ai.getAppName() != null) {
        String[] supportedAppNames = profile.getAppNames();
        
        for(int i = 0; i < supportedAppNames.length; i++) {
          if(supportedAppNames[i].equals(ai.getAppName()))
            return true;
        }
        return false;
      }
      
      return true;
    }
    
    public ProfileFilter(Context cx) {
      // Without a context or user, profile stays null and include accepts everything.
      if((cx == null) || (cx.getUser() == null)) return;
      
      BWebProfileConfig profileConfig = (BWebProfileConfig)cx.getUser().getMixIn(BWebProfileConfig.TYPE);
      
      // The profile is an instance of the type named in the user's web profile config mix-in.
      profile = (BIWebProfile)profileConfig.getTypeSpec().getInstance();
    }
    
    BIWebProfile profile;
  }
  
  /**
   * Shared instance that make fills on first use.
   */
  private static BDynamicTableOptions cachedOptions;
}
