package com.tridium.orion.sql;

import javax.baja.query.BExpression;
import javax.baja.query.BQueryNode;
import javax.baja.sys.BVector;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/**
 * BSqlUpdate describes a bulk UPDATE: the table of an Orion type, the
 * column := value map and an optional condition.
 */
public class BSqlUpdate
  extends BQueryNode
{
  /** The type whose table is updated. */
  public static final Property updateTable = newProperty(0, BTypeSpec.DEFAULT, null);

  /** The columns to set, each a simple value named after its column. */
  public static final Property updateMap = newProperty(0, new BVector(), null);

  public BTypeSpec getUpdateTable() { return (BTypeSpec)get(updateTable); }

  public BVector getUpdateMap() { return (BVector)get(updateMap); }

  /**
   * Return true when a condition limits the rows.
   */
  public boolean hasCondition() { return getCondition() != null; }

  /**
   * The condition is a dynamic slot that the constructor adds only when it is non-null.
   * hasCondition relies on this returning null when the slot was never added.
   */
  public BExpression getCondition() { return (BExpression)get("condition"); }

  public BSqlUpdate() { }

  /**
   * Update the table of the type, setting the map's values where the
   * condition holds (null for every row).
   */
  public BSqlUpdate(BTypeSpec table, BVector map, BExpression condition)
  {
    set(updateTable, table);
    set(updateMap, map);
    // With no condition no slot is added, so the update applies to every row of the table.
    if (condition != null) add("condition", condition);
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSqlUpdate.class);
}
