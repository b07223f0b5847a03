/*
 * A test Orion type that takes every column from BOrionBitString and declares nothing of its own.
 */
package com.tridium.orion.test;

import com.tridium.orion.OrionType;
import com.tridium.orion.util.BOrionBitString;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A test type on the BOrionBitString base table.
 */
public class BFlags
  extends BOrionBitString
{
  public Type getType() { return getTypeFromSpace(TYPE); }
  public static final Type TYPE = Sys.loadType(BFlags.class);
  /**
   * ORION_TYPE is TYPE cast, so class loading fails unless the type is an OrionType.
   */
  public static final OrionType ORION_TYPE = (OrionType)TYPE;
}
