/*
 * A test Orion type whose table and columns all come from BOrionDate; it adds only the two
 * constructors and its type registration.
 */
package com.tridium.orion.test;

import com.tridium.orion.OrionType;
import com.tridium.orion.util.BOrionDate;

import javax.baja.sys.BDate;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A test type on the BOrionDate base table.
 */
public class BDay
  extends BOrionDate
{
  public BDay() { }
  public BDay(BDate d) { super(d); }

  public Type getType() { return getTypeFromSpace(TYPE); }
  public static final Type TYPE = Sys.loadType(BDay.class);
  /**
   * ORION_TYPE is TYPE cast, so loading this class fails if the registered type is not an
   * OrionType.
   */
  public static final OrionType ORION_TYPE = (OrionType)TYPE;
}
