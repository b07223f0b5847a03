/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.sys.schema;

import javax.baja.sys.Action;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;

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

  private final BValue param;
}
