/*
 * Turns an Orion type's table definition into DDL commands that create or drop its table. The
 * constructor takes the database's registered TableDefinition, or builds one when the type is not
 * registered. createTable walks its columns to fill a single CreateTable and collects separate
 * CreateIndex commands after it. Names for constraints, indexes and columns come from the
 * database.
 */
package com.tridium.orion.sql;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.BLocalOrionDatabase;
import com.tridium.orion.BOrionObject;
import com.tridium.orion.BRef;
import com.tridium.orion.Index;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.db.ColumnDefinition;
import com.tridium.orion.priv.db.TableDefinition;

import javax.baja.rdb.ddl.Column;
import javax.baja.rdb.ddl.CreateIndex;
import javax.baja.rdb.ddl.CreateTable;
import javax.baja.rdb.ddl.DdlCommand;
import javax.baja.rdb.ddl.DropTable;
import javax.baja.sys.Property;
import javax.baja.util.Array;

/**
 * TableBuilder makes the DDL of an Orion type's table: a column per
 * property (a CLOB for a complex value's Bog text), the key as primary
 * key, unique constraints, indexes and a foreign key per reference.
 */
public class TableBuilder
{
  public TableBuilder(BLocalOrionDatabase db, OrionType type)
  {
    this.db = db;
    this.type = type;
    this.def = TableDefinition.get(db, type);
    // TableDefinition.get returns null for an unregistered type, so a definition is built directly
    // from the type's properties.
    if (def == null) def = new TableDefinition(db, type);
  }

  public String getTableName() { return def.getTableName(); }

  /**
   * The CREATE TABLE of the type, then its CREATE INDEXes.
   */
  public DdlCommand[] createTable()
  {
    // The CreateTable is added first, so it comes before every CreateIndex in the returned array.
    Array acc = new Array(DdlCommand.class);
    String table = getTableName();
    CreateTable ct = new CreateTable(table);
    acc.add(ct);

    ColumnDefinition[] cols = def.getColumns();
    for (int i = 0; i < cols.length; ++i)
    {
      Property p = cols[i].getProperty();
      String name = cols[i].getColumnName();
      // The fourth argument flags a CLOB column, set when the property is marked clob or holds a
      // complex value.
      ct.addColumn(new Column(name, cols[i].getTranslator().getSqlType(),
        BOrionObject.getWidth(p), BOrionObject.isClob(p) || p.getType().isComplex(), BOrionObject.isIdentity(p)));

      if (BOrionObject.isUnique(p))
        ct.addUnique(db.getConstraintName(type, p, "_UQ", false), new String[] { name });
      if (BOrionObject.isIndexed(p))
        acc.add(new CreateIndex(db.getIndexName(type, p), table, new String[] { name }, false,
          new boolean[] { BOrionObject.isDescending(p) }));
      // A reference column gets a foreign key to the target type's table, pointing only at the
      // first column of the target's key, with the property's on-delete rule.
      if (p.getType() == BRef.TYPE)
      {
        OrionType target = db.getType(((BRef)p.getDefaultValue()).getTargetOrionTypeId());
        ct.addForeignKey(db.getConstraintName(type, p, "_FK", false), name, db.getTableName(target),
          db.getColumnName(target, target.getKey()[0]), BOrionObject.getOnDelete(p));
      }
    }

    ColumnDefinition[] keys = def.getKeyColumns();
    // A type with no key columns gets no primary key constraint.
    if (keys.length > 0)
    {
      String[] names = new String[keys.length];
      for (int i = 0; i < keys.length; ++i) names[i] = keys[i].getColumnName();
      ct.setPrimaryKey(db.getConstraintName(type, null, "_PK", true), names);
    }

    Index[] indexes = getIndexes();
    for (int i = 0; i < indexes.length; ++i)
    {
      Property[] props = indexes[i].getProperties();
      String[] names = new String[props.length];
      for (int j = 0; j < props.length; ++j) names[j] = db.getColumnName(type, props[j]);
      // Declared indexes are named by joining the table name, an underscore and the index name, so
      // table T with index byName gives T_byName.
      acc.add(new CreateIndex(table + '_' + indexes[i].getName(), table, names, indexes[i].isUnique(), indexes[i].getDescending()));
    }
    return (DdlCommand[])acc.trim();
  }

  /**
   * The DROP TABLE of the type.
   */
  public DdlCommand[] dropTable()
  {
    return new DdlCommand[] { new DropTable(getTableName()) };
  }

  /**
   * The indexes an instance of the type declares.
   */
  public Index[] getIndexes()
  {
    return ((BIOrionObject)type.getInstance()).getIndexes();
  }

  private BLocalOrionDatabase db;
  private OrionType type;
  private TableDefinition def;
}
