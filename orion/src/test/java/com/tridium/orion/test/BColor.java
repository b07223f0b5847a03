/*
 * A test Orion type whose table and columns all come from BOrionEnum; it adds only the two
 * constructors and its type registration.
 */
package com.tridium.orion.test;

import com.tridium.orion.OrionType;
import com.tridium.orion.util.BOrionEnum;

import javax.baja.sys.BEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A test type on the BOrionEnum base table.
 */
public class BColor
  extends BOrionEnum
{
  public BColor() { }
  public BColor(BEnum e) { super(e); }

  public Type getType() { return getTypeFromSpace(TYPE); }
  public static final Type TYPE = Sys.loadType(BColor.class);
  /**
   * ORION_TYPE is TYPE cast, so loading this class fails if the registered type is not an
   * OrionType.
   */
  public static final OrionType ORION_TYPE = (OrionType)TYPE;
}
