package com.tridium.orion;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Marker interface for associations in the
 * Orion ORM framework.
 *
 */
public interface BIOrionAssociation
  extends BInterface
{
  /**
   * Declares no methods; implementing it only marks a type as an Orion association.
   */
  public static final Type TYPE = Sys.loadType(BIOrionAssociation.class);
}
