package com.tridium.orion.priv.util;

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
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;

/**
 * Agent that supplies the default columns of a BDynamicTable
 * and applies user changes to its list of columns.
 */
public class BDynamicTableColumnsProvider
  extends BComponent
  implements BIAgent
{  
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDynamicTableColumnsProvider.class);

////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////

  /**
   * Return an array of default columns to display in the table
   * Subclasses should override to implement type-specific behavior.
   * @param table the BDynamicTable component
   * @return the default list of columns
   */
  public BDynamicTableColumn[] getDefaultColumns(BDynamicTable table)
  {
    // Summary properties become columns in row-property order. A reference property is never a
    // column itself; it is replaced by the display-id properties of the type it references.
    BOrionTypeId rowTypeId = table.getRowType();
    
    Array a = new Array(BDynamicTableColumn.class);
    Property[] rowProperties = ((OrionType) rowTypeId.getTypeSpec().getResolvedType()).getProperties();
    // Marks key properties already shown as summary columns. The second pass adds the remaining
    // keys as hidden columns, so every key property always appears once.
    boolean[] haveKey = new boolean[rowProperties.length];
    for (int i = 0; i < rowProperties.length; i++)
    {
      Property property = rowProperties[i];
      // summary properties only
      if ((property.getDefaultFlags() & Flags.SUMMARY) != 0) 
      {
        if (BOrionObject.isKey(property))
          haveKey[i] = true;
                    
        if (property.getType() == BRef.TYPE)        
        {
          BRef ref = (BRef) property.getDefaultValue();
          BOrionTypeId targetTypeId = ref.getTargetOrionTypeId();
          OrionType resolvedType = ((OrionType) targetTypeId.getTypeSpec().getResolvedType());
          Property[] targetRowProperties = resolvedType.getProperties();
            
          // Each display-id column joins through the first key property of the referenced type, so
          // a referenced type with display ids needs at least one key property.
          for (int j = 0; j < targetRowProperties.length; j++)
          {
            Property targetProperty = targetRowProperties[j];
            
            //add any displayId's with a linked dependency to the referenced type            
            if (BOrionObject.isDisplayId(targetProperty)) 
              a.add(new BDynamicTableColumn(targetProperty.getName(), targetProperty.getDefaultDisplayName(null), targetTypeId, targetProperty.getName(), BTypeDependency.make(ref.getTargetOrionTypeId(), resolvedType.getKey()[0].getName(), rowTypeId, property.getName())));
          }
          // Skips adding the reference property as a column of its own.
          continue;
        }
             
        a.add(new BDynamicTableColumn(property.getName(), property.getDefaultDisplayName(null), rowTypeId, property.getName(), BTypeDependency.NULL));
      }
    }
    
    // Hidden key columns are appended after all visible ones, so hidden keys always come last in
    // the default list.
    for (int i = 0; i < rowProperties.length; i++)
    {
      if (BOrionObject.isKey(rowProperties[i]) && !haveKey[i])
      {
        Property property = rowProperties[i];
        BDynamicTableColumn col = new BDynamicTableColumn(property.getName(), property.getDefaultDisplayName(null), rowTypeId, property.getName(), BTypeDependency.NULL);
        col.setHiddenKey(true);
        a.add(col);
      }
    }
    
    // Filters are set once the list is complete. getDefaultFilter returns null here, so columns
    // get a filter only when a subclass supplies one.
    BDynamicTableColumn[] defaultColumns = (BDynamicTableColumn[]) a.trim();
    for(int i=0; i< defaultColumns.length; i++)
    {
      BValue filter = getDefaultFilter(table, defaultColumns[i]);
      if (filter != null)
        defaultColumns[i].setDefaultFilter(filter);
    }
    
    return defaultColumns;
  }

  /**
   * Return a preset default filter for a specific property.
   * @param table the BDynamicTable component
   * @param column the BDynamicTableColumn that determine the default filter for
   * @return a preset default filter, null if none exists
   */
  public BValue getDefaultFilter(BDynamicTable table, BDynamicTableColumn column)
  {
    return null;
  }

  /**
   * Return the ordinal of the default table sort column.
   * 
   * @param table
   *          the BDynamicTable
   * @param cx
   *          the current Context
   * @return the col to sort by
   */
  public int getDefaultSortColumnIndex(BDynamicTable table, Context cx)
  {
    // The first column is the default sort column.
    return 0;
  }
  
  /**
   * Return true to perform client-side filtering. Otherwise, perform server-side
   * filtering.
   * @param table the BDynamicTable component
   * @return true to filter results on the client
   */
  public boolean getPrefiltering(BDynamicTable table)
  {
    return false;
  }
  
  /**
   * Return the options key the table should use to lookup its screen options.
   * Subclasses should override to implement type-specific behavior.
   * @param table the BDynamicTable component
   * @return the default option key
   */
  public String getOptionsKey(BDynamicTable table)
  {
    //default the options key to the table's row type spec
    return SlotPath.escape(table.getRowType().getTypeSpec().toString());
  }
  
  /**
   * Applies a user-chosen list of columns to the table's
   * column properties.
   */
  public void setColumns(BDynamicTable table, BDynamicTableColumn[] newColumns)
  {
    Context cx = null;    
    // Every existing column slot is a candidate for removal. A slot is taken off this list when a
    // new column reuses its name.
    Array oldProps = new Array(Property.class,16);
    
    // Collect the existing column properties in slot order
    for(SlotCursor cur = table.getProperties();cur.next(BDynamicTableColumn.class);)
    {      
      oldProps.add(cur.property());
    }

    // If the new list of columns matches the default,
    // remove all of the old properties
    if (table.isDefaultColumnsArray(newColumns))
    {
      for(Iterator i = oldProps.iterator(); i.hasNext();)
      {
        Property oldProp = (Property)i.next();
        table.remove(oldProp, cx);
      }
    }
    else
    {
      //get the key properties for the row type
      //and track whether each one is present in the new columns
      Property[] keyProps = ((OrionType) table.getRowType().getTypeSpec().getResolvedType()).getKey();
      // Entry j holds the new column that supplies key property j, or null if no new column does.
      BDynamicTableColumn[] haveKeyProp = new BDynamicTableColumn[keyProps.length];
 
      // With an empty list nothing is added, and the loop at the end removes every old column
      // except row-key columns.
      if (newColumns.length != 0)
      {
        NameContainer reserved = new NameContainer();
        for (int i = 0; i < newColumns.length; i++)
        {
          //take a copy of the column; if column names collide,
          //rename the copy
          BDynamicTableColumn newCol = (BDynamicTableColumn) newColumns[i].newCopy();

          //note the column if a key is present in the current list of columns
          if (newCol.isRowKey())
          {
            for (int j = 0; j < keyProps.length; j++)
            {
              if (newCol.getFromProperty().equals(keyProps[j].getName()))
                haveKeyProp[j] = newCol;
            }
          }
          
          String slotName = newCol.getColumnName();          
          // A repeated column name in the list gets a generated name that avoids every name
          // reserved so far in this call.
          if (reserved.contains(slotName))
          {
            //find an unused property name
            slotName = ObjectUtil.generateUniqueSlotName(slotName, reserved);
            newCol.setColumnName(slotName);
          }
                    
          // An existing slot is overwritten and moved to the bottom, while a new slot is appended.
          // Either way the kept columns end up in the order of newColumns, after the leftovers
          // that are removed below.
          BValue oldCol = table.get(slotName);
          if (oldCol == null)
          {
            // Default filters are applied only to newly added columns, not to ones replacing an
            // existing slot.
            BValue filter = getDefaultFilter(table, newCol);
            if (filter != null)
              newCol.setDefaultFilter(filter);
            table.add(slotName, newCol, cx);            
          }
          else
          {            
            table.set(slotName, newCol);
            
            // if oldProps contains the newProp slot name, remove it from the list.
            oldProps.remove(table.getProperty(slotName));         

            //ensure all replaced properties are reordered to bottom
            table.reorderToBottom(table.getProperty(slotName));                        
         }
          
          //mark the column as "used"
          reserved.put(slotName);                      
        }
        
        //deal with the key columns -- move them to the bottom
        for (int i = 0; i < keyProps.length; i++)
        {
          // A key with no column in the new list gets a hidden key column, placed after all user
          // columns.
          if (haveKeyProp[i] == null)
          {
            //we'll create a new hidden key column
            //and place it at the bottom of the table            
            Property keyProp = keyProps[i];
            BDynamicTableColumn newKeyCol = new BDynamicTableColumn(keyProp.getName(), keyProp.getDefaultDisplayName(cx), table.getRowType(), keyProp.getName(), BTypeDependency.NULL);
            newKeyCol.setHiddenKey(true);            
                      
            String slotName = newKeyCol.getColumnName();          
            if (reserved.contains(slotName))
            {
              slotName= ObjectUtil.generateUniqueSlotName(slotName, reserved);
              newKeyCol.setColumnName(slotName);
            }
            
            BValue oldCol = table.get(slotName);
            if (oldCol == null)
            {
              Property addedProperty = table.add(slotName, newKeyCol, cx);
              table.reorderToBottom(addedProperty, cx);
              //mark the column as "used"
              reserved.put(slotName);              
            }
            else
            {
              //we need to fix it up
              Property prevProperty = table.getProperty(slotName);
              table.set(prevProperty, newKeyCol, cx);
              table.reorderToBottom(prevProperty, cx);
              //mark the column as "used"
              reserved.put(slotName);             
            }
          }
          else
          {
            //just move it to the bottom like the other two use cases above
            String col = haveKeyProp[i].getColumnName();
            // Only a hidden key column is moved to the bottom. A visible key column keeps its
            // position in the user's order.
            if (((BDynamicTableColumn) table.get(col)).getHiddenKey())
              table.reorderToBottom(table.getProperty(col), cx);
          }
        }        
      }

      // Any remaining old columns should be removed since they weren't used,
      // except row key columns
      for(Iterator i = oldProps.iterator(); i.hasNext();)
      {
        Property oldProp = (Property)i.next();
        if (!((BDynamicTableColumn) table.get(oldProp)).isRowKey())        
          table.remove(oldProp, cx);
      }
    }
  }
  
  /**
   * Tracks the slot names used during one setColumns call. Each name is stored as its own value,
   * so contains is a plain null check.
   */
  class NameContainer implements ObjectUtil.NameContainer 
  {
    public void put(String s)
    {
      map.put(s, s);      
    }

    public boolean contains(String s)
    {
      boolean exist = false;
      if (map.get(s) != null)
        exist = true;
      return exist;
    }
    
    {
      initMap();
    }

    private void initMap() {
      map = new HashMap();
    }
    

    private HashMap map;
  }
}
