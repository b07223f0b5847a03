package com.tridium.orion.sql;

import com.tridium.query.BProjCol;

import javax.baja.query.BExpression;
import javax.baja.query.BProjection;
import javax.baja.query.BProjectionColumn;
import javax.baja.util.BTypeSpec;

/**
 * SqlColumns makes projection columns; the expression becomes a child
 * of its column.
 */
public final class SqlColumns
{
  /**
   * A column on the expression.
   */
  public static BProjectionColumn make(BExpression expr)
  {
    // Per the class rule, the expression becomes the column's child, so each column needs its own
    // expression.
    return new BProjCol(expr);
  }

  /**
   * A column on a property of the type.
   */
  public static BProjectionColumn make(BTypeSpec type, String property)
  {
    // A new field expression is built on every call, so no two columns share a child.
    return make(new BSqlField(type, property));
  }

  /**
   * A projection of the column.
   */
  public static BProjection projection(BProjectionColumn column)
  {
    // The projection holds this single column.
    return new BProjection().add(column);
  }
}
