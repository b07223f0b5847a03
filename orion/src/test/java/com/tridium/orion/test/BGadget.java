/*
 * A plain component with two string properties, serial and label, that BGadgetRow.mapFrom reads
 * and copies into its own columns.
 */
package com.tridium.orion.test;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A foreign (non-Orion) component that BGadgetRow maps.
 */
public class BGadget
  extends BComponent
{
  public static final Property serial = newProperty(0, "");
  public static final Property label = newProperty(0, "");

  public BGadget() { }
  /**
   * Both values are set with a null context, as mapFrom later writes them.
   */
  public BGadget(String s, String l) { setString(serial, s, null); setString(label, l, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BGadget.class);
}
