/*
 * A test Orion type used by the migration tests, with an identity id, a 32-wide name marked
 * unique, and an int count.
 */
package com.tridium.orion.test;

import com.tridium.orion.BOrionObject;
import com.tridium.orion.OrionType;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A type of the migration tests: its name is unique.
 */
public class BPart
  extends BOrionObject
{
  public static final Property id = newProperty(0, 0, BPart.ID_KEY);
  /**
   * The inner make sets width 32; the outer make adds unique set to true on the name column.
   */
  public static final Property name = newProperty(0, "", BFacets.make(BFacets.make("width", 32), "unique", BBoolean.TRUE));
  public static final Property count = newProperty(0, 0, null);

  public Type getType() { return getTypeFromSpace(TYPE); }
  public static final Type TYPE = Sys.loadType(BPart.class);
  /**
   * ORION_TYPE is TYPE cast, so class loading fails unless it is an OrionType.
   */
  public static final OrionType ORION_TYPE = (OrionType)TYPE;
}
