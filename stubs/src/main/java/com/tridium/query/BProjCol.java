/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.query;

import javax.baja.query.BExpression;
import javax.baja.query.BProjectionColumn;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BProjCol is a projection column on an expression.
 */
public class BProjCol
  extends BProjectionColumn
{
  public BProjCol() { }

  public BProjCol(BExpression expr) { set(columnExpression, expr); }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BProjCol.class);
}
