package com.tridium.orion.test;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A test app with two name factories: BAppNames (from NamedApp) and BDbNames.
 */
public class BTwoNamesApp
  extends BNamedApp
{
  /**
   * No code beyond BNamedApp's; only the type differs.
   */
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTwoNamesApp.class);
}
