/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.sys.schema;

import javax.baja.sys.Action;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Type;

/**
 * ActionImpl is a frozen action slot.
 */
public class ActionImpl
  extends SlotImpl
  implements Action
{
  public ActionImpl(int flags, BValue param, BFacets facets)
  {
    super(null, flags, facets, false);
    this.param = param;
  }

  public Type getParameterType() { return param == null ? null : param.getType(); }
  public BValue getParameterDefault() { return param; }
  public Type getReturnType() { return null; }

  private final BValue param;
}
