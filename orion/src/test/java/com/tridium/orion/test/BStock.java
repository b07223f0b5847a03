/*
 * A test Orion type used by the migration tests that holds an identity id and one reference to a
 * BPart row.
 */
package com.tridium.orion.test;

import com.tridium.orion.BOrionObject;
import com.tridium.orion.BRef;
import com.tridium.orion.OrionType;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A type of the migration tests that refers to a part.
 */
public class BStock
  extends BOrionObject
{
  public static final Property id = newProperty(0, 0, BStock.ID_KEY);
  /**
   * The reference is typed to BPart's type spec, so a stock row can only point at a part.
   */
  public static final Property part = newProperty(0, BRef.make(BPart.TYPE.getTypeSpec()), null);

  public Type getType() { return getTypeFromSpace(TYPE); }
  public static final Type TYPE = Sys.loadType(BStock.class);
  /**
   * ORION_TYPE is TYPE cast, so class loading fails unless it is an OrionType.
   */
  public static final OrionType ORION_TYPE = (OrionType)TYPE;
}
