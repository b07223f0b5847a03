/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.data;

import javax.baja.collection.BITable;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;

/**
 * BDataTable is a table filled column by column, then row by row.
 */
public class BDataTable
  extends BObject
  implements BITable
{
  /** Add a column. */
  public void addColumn(String name, String displayName, Type type, int flags, BFacets facets)
  {
    columns.add(new Object[] { name, displayName, type, Integer.valueOf(flags), facets });
  }

  /** Start the rows. */
  public void startRows() { rows.clear(); }

  /** Start a row. */
  public void startRow() { row = new Array(BObject.class); }

  /** Set the next cell of the row. */
  public void set(BObject value, BFacets facets) { row.add(value); }

  /** End the row. */
  public void endRow() { rows.add(row.trim()); }

  /** End the rows. */
  public void endRows() { row = null; }

  /** The number of rows. */
  public int getRowCount() { return rows.size(); }

  /** The cells of a row. */
  public BObject[] getRow(int i) { return (BObject[])rows.get(i); }

  public Type getType() { return TYPE; }

  private Array columns = new Array(Object[].class);
  private Array rows = new Array(BObject[].class);
  private Array row;

  public static final Type TYPE = Sys.loadType(BDataTable.class);
}
