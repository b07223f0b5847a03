/*
 * Table model over Orion query results for a dynamic table. calculateResults fills the rows from a
 * cursor, either taking rows as they come or, through coalesce, merging rows that share the row
 * type's key. In a merge, differing values in coalescable columns are joined with "; ". The column
 * count leaves out hidden-key columns, and getResolvedSubject rereads a complete row by its key in
 * a new session.
 */
package com.tridium.orion.priv.util;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.BOrionScheme;
import com.tridium.orion.OrionCursor;
import com.tridium.orion.OrionSession;
import com.tridium.orion.OrionType;
import com.tridium.orion.sql.PropertyValue;

import java.util.LinkedHashMap;

import javax.baja.sys.BString;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.ui.table.TableModel;
import javax.baja.util.Array;
import javax.baja.util.TextUtil;

public
class DynamicTableResultModel
  extends TableModel
{

  /**
   * An empty model has zero rows and columns; rowType, props, dt and cx stay null.
   */
  public DynamicTableResultModel() {
    cols = new BDynamicTableColumn[0];
    rows = new BIOrionObject[0];
  }

  public DynamicTableResultModel(OrionType rowType, BDynamicTableColumn[] cols, BIOrionObject[] rows, BDynamicTable dt, Context cx) {
    this.rowType = rowType;
    this.props = rowType.getProperties();
    this.cols = cols;
    this.rows = rows;
    this.dt = dt;
    this.cx = cx;

    // Only columns that are not hidden keys are counted, so four columns including one hidden key
    // report 3.
    int count = 0;
    for( int i=0; i<cols.length; ++i )
      if( !cols[i].getHiddenKey() )
        ++count;
    this.colsCount = count;
  }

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
    return cols[col].getAlias().format(dt,cx);
  }

  public int getColumnIndex(BDynamicTableColumn tableColumn)
  {
    for (int i=0; i<cols.length; i++)
    {
      // Matches by column name and returns the first match, or -1 if there is none.
      if (cols[i].getColumnName().equals(tableColumn.getColumnName()))
        return i;
    }
    return -1;
  }

  public BIOrionObject getResolvedSubject(int row)
  {
    BOrionDatabase db = dt.getOrionDatabase();
    // Each call opens its own session and closes it in finally.
    OrionSession session = db.createSession(cx);
    try
    {
      // Uses the table's row type rather than the cached rowType, and copies the key values from
      // the cached row.
      OrionType rowType = db.getType(dt.getRowType());
      Property[] key = rowType.getKey();

      PropertyValue[] values = new PropertyValue[key.length];
      for( int i=0; i<key.length; ++i )
        values[i] = new PropertyValue( key[i], rows[row].get(key[i]) );

      return session.read( rowType, values );
    }
    finally
    {
      session.close();
    }
  }

  public Object getSubject(int row) {
    return rows[row];
  }

  public Object getValueAt(int row, int col)
  {
    BIOrionObject rowObj = rows[row];
    Property      prop   = props[col];
    // The slot's facets are passed in the context so the value's text formatting uses them.
    return rowObj.get(prop).toString( new BasicContext(cx,rowObj.getSlotFacets(prop)) );
  }

  public boolean isColumnSortable(int col) {
    return true;
  }

  public void sortByColumn(int col, boolean ascending)
  {
  }

  public void setManualSort(boolean sortEnabled)
  {
    this.manualSort = sortEnabled;
  }

  /**
   *  Calculate results for a cursor, subfunction
   */
  public void calculateResults(
    BDynamicTable dt,
    OrionType oType,
    OrionCursor cursor,
    Context cx)
  {
    // A max of -1 means there is no row limit.
    calculateResults( dt, oType, cursor, -1, cx );
  }

  /**
   *  Calculate results for a cursor, subfunction max of zero or less
   *  returns all
   */
  public void calculateResults(
    BDynamicTable dt,
    OrionType oType,
    OrionCursor cursor,
    int max,
    Context cx)
  {

    // Paginated, non-full reports keep rows exactly as returned with no coalescing, and reachedMax
    // is not set on this path.
    if( dt.supportsPaginatedQuery(cx) && dt.getWorkingReportType(cx) != BDynamicTableReportType.fullReport )
    {
      Array rowsArr = new Array( BIOrionObject.class );
      // With a max of 2, the first two rows are added and the third pass breaks when count reaches
      // 2.
      boolean hasMax = max > 0;
      int count = 0;
      while( cursor.next() )
      {
        if( hasMax )
        {
          if( count >= max )
            break;
          ++count;
        }
        rowsArr.add( (BIOrionObject)cursor.get() );
      }
      rows = (BIOrionObject[])rowsArr.trim();
    }
    else
    {
      coalesce( dt, oType, cursor, max, cx );
    }
  }

  /**
   *  Optimize a result set based on table columns
   */
  public void coalesce(
    BDynamicTable dt,
    OrionType oType,
    OrionCursor cursor,
    int max,
    Context cx) {

    // The key of the table's row type decides which result rows are merged together.
    Property[] oKey = dt.getOrionDatabase().getType(dt.getRowType()).getKey();
    Property[] props = oType.getProperties();

    Array array = new Array( Property.class );
    BDynamicTableColumn[] actual = dt.getWorkingColumns(cx);
    // props[i] is taken at the working column's index, so the result type's properties must follow
    // the working-column order.
    for( int i=0; i<actual.length; ++i )
      if( actual[i].canCoalesce(dt.getRowType()) )
        array.add( props[i] );
    Property[] coalesceProps = (Property[])array.trim();

    LinkedHashMap coalesce = new LinkedHashMap();
    Array rowsArr = new Array( BIOrionObject.class );

    // Coalescing runs only when the table enables it and at least one column can coalesce.
    boolean doCoalesce = dt.getCoalesce() && coalesceProps.length > 0;
    boolean hasMax = max > 0;
    int count = 0;
    while( cursor.next() )
    {
      // max counts cursor rows, not merged rows; for example, with a max of 3 and three rows
      // sharing one key, the result is a single merged row.
      if( hasMax )
      {
        if( count >= max )
        {
          // On reaching max, the rows gathered so far are kept and reachedMax is set.
          rows = doCoalesce ? (BIOrionObject[])coalesce.values().toArray( new BIOrionObject[0] )
                            : (BIOrionObject[])rowsArr.trim();
          reachedMax = true;
          break;
        }
        ++count;
      }

      BIOrionObject obj = (BIOrionObject)cursor.get();
      if( !doCoalesce )
      {
        rowsArr.add( obj );
        continue;
      }

      // The key values are encoded into a map key, and LinkedHashMap keeps first-seen key order in
      // the output.
      String encoded = BOrionScheme.encodePropertiesToString( obj, oKey );
      Object prev = coalesce.get( encoded );
      if( prev == null )
      {
        // The first row for each key is stored as it is, and later rows with that key are merged
        // into this same object in place.
        coalesce.put( encoded, obj );
        continue;
      }

      // coalesce
      BIOrionObject merged = (BIOrionObject)prev;
      for( int p=0; p<coalesceProps.length; ++p )
      {
    	  // Only values that differ from the merged row are combined.
    	  if( !merged.get(coalesceProps[p]).equals(obj.get(coalesceProps[p])) )
        {
          // A string that already contains "; " is treated as a joined list of values.
          if( merged.get(coalesceProps[p]) instanceof BString && merged.get(coalesceProps[p]).toString().indexOf("; ") > -1 )
          {
            // Splitting on ';' counts the entries; for example, "a; b" gives 2, and entries are
            // trimmed before they are compared.
            String[] splitLevelValues = TextUtil.split( merged.get(coalesceProps[p]).toString(), ';' );
            // While the list has at most COALESCE_LIMIT entries, new values are added; beyond
            // that, a "; ..." marker is appended instead.
            if( !( splitLevelValues.length > COALESCE_LIMIT ) )
            {
              String currentField = obj.get(coalesceProps[p]).toString();
              boolean found = false;
              for( int i=0; i<splitLevelValues.length; i++ )
              {
                if( splitLevelValues[i].trim().equals(currentField) )
                {
                  found = true;
                }
              }
              // Values already in the list are skipped: "a; b" plus "b" stays unchanged, while "a;
              // b" plus "c" becomes "a; b; c".
              if( !found )
              {
                merged.set( coalesceProps[p], BString.make(merged.get(coalesceProps[p]) + "; " + currentField) );
              }
              continue;
            }
            else
            {
              // After the marker has been added, the last split entry is " ...", so the marker is
              // appended only once.
              if( !splitLevelValues[splitLevelValues.length-1].equals(" ...") )
              {
                merged.set(coalesceProps[p], BString.make(merged.get(coalesceProps[p]) + "; ...") );
              }
            }
          }
          else
          {
            // The first merge joins the two values as text; for example, 1 and 2 become "1; 2".
            merged.set( coalesceProps[p], BString.make(merged.get(coalesceProps[p]) + "; " + obj.get(coalesceProps[p])) );
          }
        }
      }
      coalesce.put( encoded, merged );
    }

    if( doCoalesce )
      rows = (BIOrionObject[])coalesce.values().toArray( new BIOrionObject[0] );
    else
      rows = (BIOrionObject[])rowsArr.trim();
  }

  /**
   * Read from the system property niagara.dynamicTable.coalesceLimit, with a default of 20.
   */
  public static final int COALESCE_LIMIT = Integer.getInteger("niagara.dynamicTable.coalesceLimit", 20);

  /**
   * Helper method to ensure at least one column is visible.
   *
   * @return the original if any column is visible, or a copy with the default columns
   */
  public static BDynamicTable ensureVisibleColumns(BDynamicTable dt)
  {
    // The table is returned unchanged as soon as any column is not a hidden key.
    BDynamicTableColumn[] cols = dt.getColumns();

    for( int i=0; i<cols.length; ++i )
    {
      boolean ok = !cols[i].getHiddenKey();
      if( ok )
        return dt;
    }

    // clean out the table

    BDynamicTable copy = (BDynamicTable)dt.newCopy();

    // The copy is stripped of every dynamic column property before copies of the default columns
    // are added as transient slots.
    Property[] props = copy.getDynamicPropertiesArray();
    for( int i=0; i<props.length; ++i )
      if( props[i].getType().is(BDynamicTableColumn.TYPE) )
        copy.remove( props[i] );

    // The resolve base is copied from the original table.
    copy.setResolveBase( dt.getResolveBase() );

    BDynamicTableColumn[] defCols = dt.getDefaultColumns();
    for( int i=0; i<defCols.length; ++i )
    {
      BDynamicTableColumn dCol = defCols[i];
      copy.add( null, dCol.newCopy(), Flags.TRANSIENT );
    }

    return copy;
  }

  public boolean getReachedMax()
  {
    return reachedMax;
  }

  /**
   * Set only by coalesce when the max is reached.
   */
  protected      boolean reachedMax;
  protected boolean manualSort;
  protected OrionType rowType;
  protected Property[] props;
  protected BDynamicTableColumn[] cols;
  protected BIOrionObject[] rows;
  protected int colsCount;
  protected BDynamicTable dt;
  protected Context cx;

}
