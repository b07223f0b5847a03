/*
 * A test Orion type that BItem.owner and BLink.owner refer to: an identity id and a 32-wide name
 * marked as the display id.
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
 * A test type that items refer to.
 */
public class BOwner
  extends BOrionObject
{
  public static final Property id = newProperty(0, 0, BOwner.ID_KEY);
  /**
   * The inner make sets width 32; the outer make adds displayId set to true.
   */
  public static final Property name = newProperty(0, "", BFacets.make(BFacets.make("width", 32), "displayId", BBoolean.TRUE));


  /**
   * Only id lacks a setter; name is read and written through getName and setName.
   */
  public int getId() { return getInt(id); }
  public String getName() { return getString(name); }
  public void setName(String v) { setString(name, v); }

  public Type getType() { return getTypeFromSpace(TYPE); }
  public static final Type TYPE = Sys.loadType(BOwner.class);
  /**
   * ORION_TYPE is TYPE cast, so class loading fails unless it is an OrionType.
   */
  public static final OrionType ORION_TYPE = (OrionType)TYPE;
}
