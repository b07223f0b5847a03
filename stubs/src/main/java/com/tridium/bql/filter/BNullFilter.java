/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.bql.filter;

import javax.baja.query.BExpression;
import javax.baja.query.BIQueryFilter;
import javax.baja.sys.BObject;
import javax.baja.sys.BStruct;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BNullFilter is no filter: every value passes.
 */
public class BNullFilter
  extends BStruct
  implements BIQueryFilter
{
  public void init(BObject value) { }

  public BExpression getPredicate(BExpression column) { return null; }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BNullFilter.class);
}
