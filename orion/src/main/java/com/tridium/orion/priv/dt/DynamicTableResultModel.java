/*
 * Table model over rows from a dynamic table query. calculateResults fills rows from an
 * OrionCursor in one of two ways. It either reads objects in order up to maxRows, or calls
 * coalesce, which merges rows with equal key values and joins their differing column values into
 * "; "-separated text. The column count covers only non-hidden columns, while cols holds all of
 * them. getResolvedSubject re-reads a row as the table's row type in its own session. reachedMax
 * tells whether coalescing stopped at the row limit.
 */
package com.tridium.orion.priv.dt;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.BOrionScheme;
import com.tridium.orion.OrionCursor;
import com.tridium.orion.OrionSession;
import com.tridium.orion.OrionType;
import com.tridium.orion.sql.PropertyValue;

import java.util.LinkedHashMap;

import javax.baja.nre.util.Array;
import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BString;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.ui.table.TableModel;

/**
 * DynamicTableResultModel is a TableModel for a dynamic table
 *
 */
public class DynamicTableResultModel
  extends TableModel
{

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

  public DynamicTableResultModel()
  {
    // Empty arrays make getRowCount return 0. colsCount keeps its default of 0.
    cols = new BDynamicTableColumn[0];
    rows = new BIOrionObject[0];
  }

  public DynamicTableResultModel(OrionType rowType, BDynamicTableColumn[] cols, 
    BIOrionObject[] rows, BDynamicTable dt, Context cx)
  {
    this.rowType = rowType;
    this.props = rowType.getProperties();
    this.cols = cols;
    this.rows = rows;
    this.dt = dt;
    this.cx = cx;
    
    // Hidden key columns are not counted. For example, three columns with one hidden key give a
    // count of 2. getColumnName indexes cols directly.
    int count=0;
    for (int i=0; i<cols.length; i++)
    { 
      if (!cols[i].getHiddenKey())
      {
        count++;
      }
    }
 
    this.colsCount = count;
  }


////////////////////////////////////////////////////////////////
// Table Model
////////////////////////////////////////////////////////////////

  public int getRowCount()
  {
    return rows.length;
  }
  
  public int getColumnCount()
  {
    return colsCount;
  }
  
  public String getColumnName(int col)
  {
    // The alias is formatted against dt with cx, so the format is resolved relative to the table.
    return cols[col].getAlias().format(dt, cx);
  }

  /**
   * Matches by column name rather than identity, so a copied column still finds its index. Returns
   * -1 when no column has that name.
   */
  public int getColumnIndex(BDynamicTableColumn col)
  {
    for (int i=0; i<cols.length; i++)
    {
      if (cols[i].getColumnName().equals(col.getColumnName()))
      {
        return i;
      }
    }
 
    return -1;
  }


  /**
   * Resolve the current row's BIOrionObject to one
   * of the table's row type
   * 
   */
  public BIOrionObject getResolvedSubject(int row)
  {
    // The session is closed in the finally block even if read throws. The key values come from the
    // row's own values for the row type's key properties; a two-property key gives two
    // PropertyValues.
    BOrionDatabase db = dt.getOrionDatabase();
    OrionSession  session = db.createSession(cx);  
    try
    {
      OrionType     dynamicRowType = db.getType(dt.getRowType());
      Property[]    key = dynamicRowType.getKey();
      PropertyValue[]  keyValue = new PropertyValue[key.length];
      for (int i=0; i<key.length; i++)
      {
        keyValue[i] = new PropertyValue(key[i], rows[row].get(key[i]));
      }
  
      return session.read(dynamicRowType, keyValue);
    }
    finally
    {
      session.close();
    }
  }

  @Override 
  public Object getSubject(int row)
  {
    return rows[row];
  }
  
  public Object getValueAt(int row, int col)
  {
    BIOrionObject obj = rows[row];
    // The value is the row's property at position col in rowType's properties. It is formatted
    // with that property's slot facets layered over cx.
    Property    p = props[col];

    return obj.get(p).toString(new BasicContext(cx, obj.getSlotFacets(p)));
  }
  
  public boolean isColumnSortable(int col)
  {
    return true; // Sorting is handled by requerying
  }
  
  public void sortByColumn(int col, boolean ascending)
  {
    // Handled by requery
  }

  public void setManualSort(boolean manualSort)
  {
    this.manualSort = manualSort;
  }

  /**
   * Calculates the result rows, coalescing them when required
   * 
   */
  public void calculateResults(BDynamicTable dt, OrionType dynamicRowType, OrionCursor cursor, Context cx)
  {
    // -1 means no row limit.
    calculateResults(dt, dynamicRowType, cursor, -1, cx);
  }

  public void calculateResults(BDynamicTable dt, OrionType dynamicRowType, OrionCursor cursor, int maxRows, Context cx)
  {
           
    // Rows are coalesced when the table cannot paginate or the working report type is fullReport.
    // Otherwise objects are kept in cursor order. A maxRows of 0 or less means no limit, and
    // reachedMax is left unchanged in this branch.
    if (!dt.supportsPaginatedQuery(cx) || dt.getWorkingReportType(cx) == BDynamicTableReportType.fullReport)
    {
      coalesce(dt, dynamicRowType, cursor, maxRows, cx);
    }
    else
    {
      Array list = new Array(BIOrionObject.class);

      boolean checkThreshold = maxRows > 0;
      int count = 0;
      while (cursor.next() && (!checkThreshold || count < maxRows))
      {
        if (checkThreshold)
        {
          count++;
        }
        BIOrionObject current = (BIOrionObject) cursor.get();

        list.add(current);
      }

      rows = (BIOrionObject[])list.trim();
          
      return;
    } 
  }

  public void coalesce(BDynamicTable dt, OrionType dynamicRowType, OrionCursor cursor, int maxRows, Context cx)
  {
    // The keys of the table's row type decide which rows merge. props[i] pairs the i-th working
    // column with the i-th property of dynamicRowType.
    Property[] keys = dt.getOrionDatabase().getType(dt.getRowType()).getKey();
    Property[] props = dynamicRowType.getProperties();
          
    Array canCoalesceProps = new Array(Property.class);
    BDynamicTableColumn[] cols = dt.getWorkingColumns(cx);
    for (int i=0; i<cols.length; i++)
    {
      if (cols[i].canCoalesce(dt.getRowType()))
      {
        canCoalesceProps.add(props[i]);
      }
    }

    props = (Property[])canCoalesceProps.trim();
    
    LinkedHashMap map = new LinkedHashMap();
    Array list = new Array(BIOrionObject.class);
    // Coalescing happens only when the table's coalesce flag is on and at least one column can be
    // coalesced. Otherwise rows stay in cursor order in list.
    boolean coalesce = dt.getCoalesce() && props.length > 0;
    
    boolean checkThreshold = maxRows > 0;
    int count = 0;
    while (cursor.next())
    { 
      // Check if we have reached max rows
      if (checkThreshold)
      {
        // count counts cursor rows, not merged rows. With maxRows 100 and coalescing, fewer than
        // 100 rows may result. Rows gathered so far become the result.
        if (count >= maxRows)
        {
          if (coalesce)
          {
            rows = (BIOrionObject[]) map.values().toArray(new BIOrionObject[0]);
          }
          else
          {
            rows = (BIOrionObject[]) list.trim();
          }

          this.reachedMax = true;

          return;
        }
        count++;
      }

      // Get the current object
      BIOrionObject current = (BIOrionObject) cursor.get();

      if (!coalesce)
      {
        list.add(current);
      }
      else
      {
        // The handle is the row's key values encoded as a string. The first row seen for a handle
        // is stored as is, and the LinkedHashMap keeps first-seen order.
        String handle = BOrionScheme.encodePropertiesToString(current, keys);
        Object entry = map.get(handle);
              
        if (entry == null)
        {
          map.put(handle, current);

          continue;
        }
              
        BIOrionObject merged = (BIOrionObject)entry;
              
        for (int i = 0; i < props.length; i++)
        {
          // Differing values are joined with "; ". Merging "A" with "B" gives "A; B". A later "A"
          // is skipped because a trimmed part already equals it, and a later "C" gives "A; B; C".
          // Once there are more than COALESCE_LIMIT parts, "; ..." is appended once and later
          // values are dropped.
          if (!merged.get(props[i]).equals(current.get(props[i])))
          {
            if (!(merged.get(props[i]) instanceof BString) || merged.get(props[i]).toString().indexOf("; ") <= -1)
            {
              merged.set(props[i], BString.make(merged.get(props[i]) +"; " + current.get(props[i])));
            }
            else
            {
              String[] split = TextUtil.split(merged.get(props[i]).toString(), ';');
             
              if (split.length > COALESCE_LIMIT)
              {
                if (!split[split.length-1].equals(" ..."))
                {
                  merged.set(props[i], BString.make(""+merged.get(props[i]) + "; ..."));
                }
              } 
              else
              {
                boolean foundSplit = false;
                String currentValue = current.get(props[i]).toString(); 
                for (int j = 0; j < split.length; j++)
                {
                  if (split[j].trim().equals(currentValue))
                  {
                    foundSplit = true;
                  }
                }
                if (!foundSplit)
                {
                  merged.set(props[i], 
                    BString.make(""+merged.get(props[i])+"; "+currentValue));
                }
              }
            }
          }
        }
              
        // Putting an existing handle again keeps its first-seen position.
        map.put(handle, merged);
      }
    }
          
    if (coalesce)
    {
      rows = (BIOrionObject[]) map.values().toArray(new BIOrionObject[0]);
    }
    else
    {
      rows = (BIOrionObject[]) list.trim();
    }
  }

 
////////////////////////////////////////////////////////////////
// Static Factories
////////////////////////////////////////////////////////////////

  public static BDynamicTable ensureVisibleColumns(BDynamicTable table)
  {
    // If all columns are invisible
    BDynamicTableColumn[] columns = table.getColumns();
    // The table is returned unchanged if any column is visible. An empty column array falls
    // through to the copy, which drops its dynamic column children and takes the table's default
    // columns as TRANSIENT copies.
    for (int i=0; i < columns.length; i++)
    {
      if (!columns[i].getHiddenKey())
      {
        return table;
      }
    }


    // Create a new table with the default columns
    BDynamicTable copy = (BDynamicTable)table.newCopy();
    Property[] p = copy.getDynamicPropertiesArray();
    for (int i = 0; i<p.length; i++)
    {
      if (p[i].getType().is(BDynamicTableColumn.TYPE))
      {
        copy.remove(p[i]);
      }
    }

    copy.setResolveBase(table.getResolveBase());  
    BDynamicTableColumn[] defaultColumns = table.getDefaultColumns();
    for (int i = 0; i < defaultColumns.length; i++)
    {
      copy.add(defaultColumns[i].getColumnName(), defaultColumns[i].newCopy(), Flags.TRANSIENT);
    }
    
    return copy;
  }

  /**
   * Only the coalesce path sets this flag.
   */
  public boolean getReachedMax() { return reachedMax; }


////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  protected boolean reachedMax = false;
  protected boolean manualSort = false;

  protected OrionType               rowType;
  protected Property[]              props;
  protected BDynamicTableColumn[]   cols;
  protected BIOrionObject[]         rows;
  protected int                     colsCount;
  protected BDynamicTable           dt;
  protected Context                 cx;

  /**
   * Read once when the class loads from the system property niagara.dynamicTable.coalesceLimit.
   * Integer.getInteger falls back to 20 if the property is absent or not a number.
   */
  public static final int COALESCE_LIMIT = Integer.getInteger("niagara.dynamicTable.coalesceLimit", 20);
  
}
