/*
 * Builds the column set of a BDynamicTable from its row type and applies a requested column set to
 * the table. getDefaultColumns turns the row type's summary properties into columns and expands
 * each BRef property into the display-id columns of its target type. It then appends every key not
 * already flagged as a hidden key column and passes each column through getDefaultFilter.
 * setColumns replaces the table's column children with copies of a requested array, renaming
 * duplicates, reusing existing slots and keeping every row key. The remaining methods return fixed
 * defaults.
 */
package com.tridium.orion.priv.dt;

import com.tridium.orion.BOrionObject;
import com.tridium.orion.BOrionTypeId;
import com.tridium.orion.BRef;
import com.tridium.orion.BTypeDependency;
import com.tridium.orion.OrionType;
import com.tridium.util.ObjectUtil;

import java.util.HashMap;
import java.util.Iterator;

import javax.baja.agent.BIAgent;
import javax.baja.naming.SlotPath;
import javax.baja.nre.util.Array;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

public class BDynamicTableColumnsProvider
  extends BComponent
  implements BIAgent
{

//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDynamicTableColumnsProvider.class);


////////////////////////////////////////////////////////////////
// DynamicTableColumnsProvider
////////////////////////////////////////////////////////////////

  public BDynamicTableColumn[] getDefaultColumns(BDynamicTable dt)
  {
    BOrionTypeId rowType = dt.getRowType();
    Array        cols = new Array(BDynamicTableColumn.class);
    OrionType    orionType = (OrionType)rowType.getTypeSpec().getResolvedType();
    Property[]   props = orionType.getProperties();
    // keyAdded is indexed like props. A key is marked here as soon as it carries the SUMMARY flag,
    // even when it is a BRef and so gets only the referenced display-id columns. The second loop
    // then skips it.
    boolean[]    keyAdded = new boolean[props.length];
    for (int i = 0; i < props.length; i++)
    {
      Property p = props[i];
            
      // Only properties whose default flags include SUMMARY become visible default columns. Keys
      // without the flag still come back below as hidden columns.
      if ((p.getDefaultFlags() & Flags.SUMMARY) != 0)
      {
        if (BOrionObject.isKey(p))
        {
          keyAdded[i] = true;
        }

        // A plain property is read straight from the row type, so its dependency is NULL. isRowKey
        // and canCoalesce then treat it as a row-level column.
        if (!(p.getType() == BRef.TYPE))
        {
          BDynamicTableColumn col = new BDynamicTableColumn(
            p.getName(), p.getDefaultDisplayName(null), rowType, p.getName(), BTypeDependency.NULL);
          cols.add(col);
        }
        else
        {
          // For a BRef property, the default value names the target type. Each display-id property
          // of that target becomes a column read through a dependency.
          BRef         ref = (BRef)p.getDefaultValue();
          BOrionTypeId refTypeId = ref.getTargetOrionTypeId();
          OrionType    refOrionType = (OrionType)refTypeId.getTypeSpec().getResolvedType();
          Property[]   refProps = refOrionType.getProperties();
          for (int j = 0; j < refProps.length; j++)
          {
            Property rp = refProps[j];
            if (BOrionObject.isDisplayId(rp))
            {
              // The dependency is built from the target type and the name of its first key
              // property, then the row type and the ref property's name. For a row type with ref
              // "owner" pointing at a type keyed by "id", each display-id column links target.id
              // to row.owner.
              BDynamicTableColumn col = new BDynamicTableColumn(
                rp.getName(),
                rp.getDefaultDisplayName(null), 
                refTypeId,
                rp.getName(), 
                BTypeDependency.make(
                  ref.getTargetOrionTypeId(), refOrionType.getKey()[0].getName(), rowType, p.getName()));
              cols.add(col);
            }
          }
        }
      }
    }

    // Add every key that is not already a column as a hidden key column
    for (int i = 0; i < props.length; i++)
    {
      // Each key of the row type that did not get a column above is added here.
      if (BOrionObject.isKey(props[i]) && 
          !keyAdded[i])
      {
        Property p        = props[i];
        BDynamicTableColumn keyColumn = 
          new BDynamicTableColumn(
            p.getName(),
            p.getDefaultDisplayName(null),
            rowType,
            p.getName(), 
            BTypeDependency.NULL);
        // A hidden key keeps the key in queries, but DynamicTableResultModel leaves hidden columns
        // out of its column count.
        keyColumn.setHiddenKey(true);
      
        cols.add(keyColumn);
      }
    }    
      
    // trim returns a typed array sized to the added columns, so every column gets the filter hook
    // below.
    BDynamicTableColumn[] columns = (BDynamicTableColumn[])cols.trim();
    for (int i=0; i<columns.length; i++)
    {
      // A null result leaves the column's existing default filter in place.
      BValue defaultFilter = getDefaultFilter(dt, columns[i]);
      if (defaultFilter != null)
        columns[i].setDefaultFilter(defaultFilter);
    }
    
    return columns;
  }
  
  /**
   * Null means "no filter to apply". Both getDefaultColumns and setColumns skip the set on null,
   * and setColumns calls this only for newly added columns.
   */
  public BValue getDefaultFilter(BDynamicTable dt, BDynamicTableColumn column)
  {
    return null;
  }
  
  /**
   * Index 0 selects the first column.
   */
  public int getDefaultSortColumnIndex(BDynamicTable dt, Context cx)
  {
    return 0;
  }

  public boolean getPrefiltering(BDynamicTable dt)
  {
    return false;
  }

  public String getOptionsKey(BDynamicTable dt)
  {
    // The key is the row type spec's string, escaped as a slot path. Tables with the same row type
    // therefore get the same key.
    BTypeSpec typeSpec = dt.getRowType().getTypeSpec();
    return SlotPath.escape(typeSpec.toString());
  }

  /**
   * Reconciles dt's column children with cols, passing a null context to every add, set and
   * remove.
   */
  public void setColumns(BDynamicTable dt, BDynamicTableColumn[] cols)
  {
    Context  tx = null;
    Array    toRemove = new Array(Property.class, 16);

    // Every existing column child starts as a removal candidate. Children reused below are taken
    // off the list.
    SlotCursor slots = dt.getProperties();
    while (slots.next(BDynamicTableColumn.class))
    {
      toRemove.add(slots.property());
    }

    // Check to see if we are removing the columns
    if (dt.isDefaultColumnsArray(cols))
    {
      // Remove all columns
      Iterator x = toRemove.iterator();
      // When cols is the default columns array, all existing column children are removed, keys
      // included, and the method stops.
      while (x.hasNext())
      {
        Property p = (Property)x.next();
        dt.remove(p, tx);
      }

      return;
    }

    
    OrionType orionRowType = ((OrionType)dt.getRowType().getTypeSpec().getResolvedType());
    Property[] keys = orionRowType.getKey();
    BDynamicTableColumn[] keyFound = new BDynamicTableColumn[keys.length];
    // An empty array means the table should have no columns;
    // the existing ones are removed below
    if (cols.length != 0)
    {
      // NameContainer records the names used so far in this call. A repeated name in cols is given
      // a unique name from ObjectUtil.generateUniqueSlotName before it is looked up in dt.
      NameContainer nameContainer = new NameContainer();
      for (int i = 0; i < cols.length; i++)
      {
        // A copy is added, so the caller's column objects are not themselves parented under dt.
        BDynamicTableColumn column = (BDynamicTableColumn)cols[i].newCopy();

        // isRowKey is true only for dependency-free columns whose fromProperty is a key of
        // fromType. Matching by property name records which row keys the caller supplied.
        if (column.isRowKey())
        {
          // update keyFound if we find the key in the requested columns
          for (int j=0; j<keys.length; j++)
          {
            if (column.getFromProperty().equals(keys[j].getName()))
              keyFound[j] = column;
          }
        }
        
        String colName = column.getColumnName();
        if (nameContainer.contains(colName))
        {
           colName = ObjectUtil.generateUniqueSlotName(colName, nameContainer);
           column.setColumnName(colName);
        } 
        // A new name adds a child, and add places it at the end. An existing name is replaced in
        // place, kept off the removal list and moved to the bottom. Either way the children end up
        // in the order of cols.
        if (dt.get(colName) == null)
        {
          // Add the column
          BValue filter = getDefaultFilter(dt, column);
          if (filter != null)
            column.setDefaultFilter(filter);
          dt.add(colName, column, tx);
        }
        else
        {
          // Set the column 
          dt.set(colName, column);

          // Dont remove unchanged columns
          toRemove.remove(dt.getProperty(colName));

          dt.reorderToBottom(dt.getProperty(colName));
        }
        nameContainer.put(colName); // add new col name we used to NameContainer implementation
      }

      // If the key is not found in the user added columns add it
      for (int j=0; j< keys.length; j++)
      {
        // A row key the caller did not supply is added, or written over an existing slot, as a
        // hidden key column and moved after the requested columns. An existing slot stays in
        // toRemove, but the final loop keeps row-key columns, so it survives.
        if (keyFound[j] == null)
        {
          Property p        = keys[j];
          BDynamicTableColumn keyColumn = 
            new BDynamicTableColumn(
              p.getName(),
              p.getDefaultDisplayName(tx),
              dt.getRowType(),
              p.getName(), 
              BTypeDependency.NULL);
          keyColumn.setHiddenKey(true);
          
          String keyName = keyColumn.getColumnName();
          if (nameContainer.contains(keyName))
          {
            keyName = ObjectUtil.generateUniqueSlotName(keyName, nameContainer);
            keyColumn.setColumnName(keyName);
          }
          if (dt.get(keyName) == null)
          {
            Property keyProp = dt.add(keyName, keyColumn, tx);
            dt.reorderToBottom(keyProp, tx); 
            nameContainer.put(keyName);
          }
          else
          {
            Property keyProp = dt.getProperty(keyName);
            dt.set(keyProp, keyColumn, tx);
            dt.reorderToBottom(keyProp, tx);
            nameContainer.put(keyName);
          }
        }
        else // we found it!
        {
          String keyName = keyFound[j].getColumnName();
          BDynamicTableColumn keyColumn = (BDynamicTableColumn)dt.get(keyName);
          // A supplied key column that is flagged hidden is also moved to the bottom, so hidden
          // keys follow the visible columns.
          if (keyColumn.getHiddenKey())
          {
            dt.reorderToBottom(dt.getProperty(keyName), tx);
          }
        }
      }
    } // end if cols.length != 0

    // Remove any non-key columns not found in the incoming columns
    Iterator x = toRemove.iterator();
    while (x.hasNext())
    {
      Property p = (Property)x.next();
      BDynamicTableColumn col = (BDynamicTableColumn)dt.get(p);
      // Row-key columns are never removed here, even when they were not requested.
      if (!col.isRowKey())
      {
        dt.remove(p, tx);
      }
    }
  }

  /**
   * Backs ObjectUtil.NameContainer with a HashMap from each name to itself. contains is true once
   * a name has been put.
   */
  class NameContainer implements ObjectUtil.NameContainer {
    public void put( String name){
      map.put(name, name);
    }
    public boolean contains( String name){
      return map.get(name) != null;
    }
    private HashMap map = new HashMap();
  }
}
