/*
 * A test Orion type with an identity id and a 64-wide text column, marked auditable.
 */
package com.tridium.orion.test;

import com.tridium.orion.BOrionObject;
import com.tridium.orion.OrionType;

import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * An auditable test type.
 */
public class BNote
  extends BOrionObject
{
  public static final Property id = newProperty(0, 0, BNote.ID_KEY);
  public static final Property text = newProperty(0, "", BFacets.make("width", 64));

  /**
   * Returns true for every instance, without regard to its field values.
   */
  public boolean isAuditable() { return true; }

  public Type getType() { return getTypeFromSpace(TYPE); }
  public static final Type TYPE = Sys.loadType(BNote.class);
  /**
   * ORION_TYPE is TYPE cast, so class loading fails unless it is an OrionType.
   */
  public static final OrionType ORION_TYPE = (OrionType)TYPE;
}
