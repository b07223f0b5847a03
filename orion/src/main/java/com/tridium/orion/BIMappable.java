package com.tridium.orion;

import javax.baja.agent.BIAgent;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The BIMappable interface is used with object mapping
 * in the <i>orion</i> module.  An implementer maps
 * itself from some other source object.
 *
 */
public interface BIMappable
  extends BIAgent
{
  /**
   * Copies state from obj into this object; which source types are accepted is up to the
   * implementer.
   */
  public void mapFrom(BObject obj);

  public static final Type TYPE = Sys.loadType(BIMappable.class);
}
