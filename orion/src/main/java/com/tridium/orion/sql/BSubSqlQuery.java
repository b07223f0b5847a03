/*
 * Wraps a BSqlQuery as a property of an expression node, so a whole query can stand where an
 * expression is expected, such as inside a condition.
 */
package com.tridium.orion.sql;

import javax.baja.query.BExpression;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BSubSqlQuery is a sub-query used as an expression.
 */
public class BSubSqlQuery
  extends BExpression
{
  /**
   * Defaults to a new empty BSqlQuery; the one-argument constructor replaces it.
   */
  public static final Property query = newProperty(0, new BSqlQuery(), null);

  public BSqlQuery getQuery() { return (BSqlQuery)get(query); }

  public BSubSqlQuery() { }

  public BSubSqlQuery(BSqlQuery q)
  {
    set(query, q);
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSubSqlQuery.class);
}
