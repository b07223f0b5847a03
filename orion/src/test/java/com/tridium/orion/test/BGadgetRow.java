/*
 * An Orion row type that mirrors a BGadget: mapFrom copies the gadget's serial and label into two
 * string columns, and serial is the row's key. Its ORION_TYPE is the cast of TYPE.
 */
package com.tridium.orion.test;

import com.tridium.orion.BIMappable;
import com.tridium.orion.BOrionObject;
import com.tridium.orion.OrionType;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The Orion row of a BGadget: a BIMappable agent on orionTest:Gadget.
 */
public class BGadgetRow
  extends BOrionObject
  implements BIMappable
{
  /**
   * The inner make gives the width of 32, and the outer make adds KEY set to true, so serial is
   * both sized and keyed.
   */
  public static final Property serial = newProperty(0, "", BFacets.make(BFacets.make("width", 32), KEY, BBoolean.TRUE));
  public static final Property label = newProperty(0, "", BFacets.make("width", 64));

  /**
   * obj is cast to BGadget on each line, so any other object type throws ClassCastException and
   * null throws NullPointerException.
   */
  public void mapFrom(BObject obj)
  {
    setString(serial, ((BGadget)obj).getString(BGadget.serial), null);
    setString(label, ((BGadget)obj).getString(BGadget.label), null);
  }

  public Type getType() { return getTypeFromSpace(TYPE); }
  public static final Type TYPE = Sys.loadType(BGadgetRow.class);
  public static final OrionType ORION_TYPE = (OrionType)TYPE;
}
