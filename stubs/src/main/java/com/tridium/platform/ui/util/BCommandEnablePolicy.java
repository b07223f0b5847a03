/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.platform.ui.util;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BCommandEnablePolicy tells when a bound command is enabled: singleSelection when one row is selected.
 */
public final class BCommandEnablePolicy
  extends BFrozenEnum
{
  public static final BCommandEnablePolicy singleSelection = new BCommandEnablePolicy(0);

  private BCommandEnablePolicy(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BCommandEnablePolicy.class);
}
