package com.tridium.orion.priv.db;

import com.tridium.orion.BLocalOrionDatabase;
import com.tridium.orion.BOrionObject;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.db.trans.TranslatorFactory;
import com.tridium.rdb.jdbc.RdbmsDialect;

import javax.baja.sys.Property;

/**
 * TableDefinition maps an Orion type to its table: a column per property.
 */
public class TableDefinition
{
  /**
   * Return the definition of the type in the database, or null for a
   * type that is not registered.
   */
  public static TableDefinition get(BLocalOrionDatabase db, OrionType type)
  {
    return (TableDefinition)db.fw(701, type, null, null, null);
  }

  public OrionType getOrionType() { return type; }

  public String getTableName() { return tableName; }

  /**
   * Return the columns in the order of the type's properties.
   */
  public ColumnDefinition[] getColumns() { return columns; }

  /**
   * Return the key columns in the order of the type's key.
   */
  public ColumnDefinition[] getKeyColumns() { return keyColumns; }

  /**
   * Return the identity column, or null.
   */
  public ColumnDefinition getIdentityColumn() { return identityColumn; }

  /**
   * Return the column of the property, or null.
   */
  public ColumnDefinition getColumn(Property p)
  {
    // Matching is by property name, not by Property identity, so a Property taken from another
    // instance of the type still finds its column.
    for (int i = 0; i < columns.length; ++i)
      if (columns[i].getProperty().getName().equals(p.getName())) return columns[i];
    return null;
  }

  public TableDefinition(BLocalOrionDatabase db, OrionType type)
  {
    this.type = type;
    this.tableName = db.getTableName(type);

    RdbmsDialect dialect = (RdbmsDialect)db.getRdbms().getRdbmsContext();
    Property[] props = type.getProperties();
    // Columns run parallel to type.getProperties(), so columns[i] belongs to props[i]; Fetch
    // relies on this order when it reads a row by position.
    columns = new ColumnDefinition[props.length];
    for (int i = 0; i < props.length; ++i)
    {
      // The translator is chosen from the property's default value, so the type of that default
      // decides how the column is written and read.
      columns[i] = new ColumnDefinition(db, type, props[i], TranslatorFactory.make(dialect, props[i].getDefaultValue()));
      // If more than one property is an identity, the last one wins.
      if (BOrionObject.isIdentity(props[i])) identityColumn = columns[i];
    }

    Property[] keys = type.getKey();
    keyColumns = new ColumnDefinition[keys.length];
    // Key columns are found through getColumn by name; a key property without a column leaves a
    // null entry.
    for (int i = 0; i < keys.length; ++i) keyColumns[i] = getColumn(keys[i]);
  }

  private OrionType type;
  private String tableName;
  private ColumnDefinition[] columns;
  private ColumnDefinition[] keyColumns;
  private ColumnDefinition identityColumn;
}
