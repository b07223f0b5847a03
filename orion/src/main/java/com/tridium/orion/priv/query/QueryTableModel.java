/*
 * Runs one query against an Orion session when the model is built and keeps the selected objects
 * as rows and their type's persistent properties as columns. The TableModel accessors then read
 * that stored snapshot by index, and export copies it into a BDataTable. The constructor must set
 * the query before load runs, because load selects with that field.
 */
package com.tridium.orion.priv.query;

import com.tridium.data.BDataTable;
import com.tridium.orion.BIOrionObject;
import com.tridium.orion.OrionCursor;
import com.tridium.orion.OrionSession;

import javax.baja.collection.BITable;
import javax.baja.naming.SlotPath;
import javax.baja.query.BQuery;
import javax.baja.sys.BFacets;
import javax.baja.sys.BSimple;
import javax.baja.sys.Property;
import javax.baja.ui.table.TableModel;

/**
 * QueryTableModel
 *
 */
public class QueryTableModel
  extends TableModel
{
  //region Population
  
  /**
   * Select the query's objects and their persistent columns from the session.
   */
  protected void load(OrionSession orionSession)
  {
    OrionCursor orionCursor = null;
    try {
      // If select or toArray throws, the exception reaches the constructor. The arrays keep their
      // empty values, or cols is already replaced if only toArray failed.
      orionCursor = orionSession.select(query);
      cols = orionCursor.getOrionType().getPersistentProperties();
      rows = orionCursor.toArray();
    }
    finally {
      // The cursor is closed whether or not reading it succeeded. The results are used afterwards
      // only through the two arrays.
      if (orionCursor != null) orionCursor.close();
    }
  }
  //endregion
  
  //region Construction

  /**
   * Constructor.
   */
  public QueryTableModel(OrionSession orionSession, BQuery query)
  {
    // Both arrays start out empty, so the count methods return zero instead of failing while load
    // has not replaced them.
    this.initFields();
    this.query = query;
    this.load(orionSession);
  }
  
  /**
   * initialize the fields
   */
  private final void initFields()
  {
    this.cols = new Property[0];
    this.rows = new BIOrionObject[0];
  }
  
  //endregion
  
  //region TableModel implementation
  
  @Override
  public Object getSubject(int row)
  {
    return rows[row];
  }

  @Override
  public int getColumnCount()
  {
    return cols.length;
  }

  @Override
  public String getColumnName(int col)
  {
    return cols[col].getName();
  }

  @Override
  public int getRowCount()
  {
    return rows.length;
  }

  @Override
  public Object getValueAt(int row, int col)
  {
    // A cell is the value of property cols[col] read from object rows[row].
    return rows[row].get(cols[col]);
  }
  
  //endregion
  
  //region Export to datatable
  
  public BITable export()
  {
    final int        colCount = getColumnCount();
    final int        rowCount = getRowCount();
    final BDataTable tab  = new BDataTable();
    
    for(int col = 0; col < colCount; ++col)
    {
      String name = getColumnName(col);
      // The column key is the escaped form of the property name, and the display name stays
      // unescaped. The column's type comes from the data value of the property type's default
      // instance.
      tab.addColumn(SlotPath.escape(name), name, this.cols[col].getType().getInstance().toDataValue().getType(), 0, BFacets.NULL);
    }
    
    tab.startRows();
    for(int row = 0; row < rowCount; ++row)
    {
      tab.startRow();
      for(int col = 0; col < colCount; ++col)
      {
        // Every cell value is cast to BSimple, and a value of any other kind throws here. Cells
        // are set in the same column order as the addColumn loop above.
        tab.set(((BSimple)getValueAt(row, col)).toDataValue(), BFacets.NULL);
      }
      tab.endRow();
    }
    tab.endRows();
    
    return tab;
  }
  
  //endregion
  
  //region Fields
  
  private BQuery query;
  private Property[] cols;
  private BIOrionObject[] rows;
  
  //endregion
  
}
