/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.bql.filter;

import javax.baja.query.BExpression;
import javax.baja.query.BIQueryFilter;
import javax.baja.query.expression.BBinaryExpression;
import javax.baja.query.util.Exprs;
import javax.baja.query.util.ExpressionBuilder;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BAbsTimeFilter passes the times from its start (included) to its end
 * (excluded); a null bound leaves that side open.
 */
public class BAbsTimeFilter
  extends BStruct
  implements BIQueryFilter
{
  public static final Property startTime = newProperty(0, BAbsTime.NULL, null);
  public static final Property endTime = newProperty(0, BAbsTime.NULL, null);

  /** Evaluate the range again (ranges relative to now move); these bounds are fixed. */
  public void init(BObject value) { }

  public BExpression getPredicate(BExpression column)
  {
    ExpressionBuilder eb = new ExpressionBuilder();
    BAbsTime start = (BAbsTime)get(startTime), end = (BAbsTime)get(endTime);
    if (!start.isNull()) eb.and(new BBinaryExpression(column.newExprCopy(), ">=", Exprs.simple(start)));
    if (!end.isNull()) eb.and(new BBinaryExpression(column.newExprCopy(), "<", Exprs.simple(end)));
    return eb.getExpression();
  }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BAbsTimeFilter.class);
}
