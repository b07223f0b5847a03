package com.tridium.orion.test;

import com.tridium.orion.OrionType;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The app of the stock in the migration tests: its type refers to the parts' type.
 */
public class BStockApp
  extends BPartApp
{
  /**
   * Keeps version 1.2 and the empty upgrade of BPartApp.
   */
  public OrionType[] getOrionTypes() { return new OrionType[] { BStock.ORION_TYPE }; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStockApp.class);
}
