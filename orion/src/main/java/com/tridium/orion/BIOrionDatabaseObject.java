package com.tridium.orion;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * An interface that represents a classifier for
 * Orion database objects.
 */
public interface BIOrionDatabaseObject
  extends BInterface
{
  /**
   * Return the Orion database instance managing this object.
   */
  public BOrionDatabase getOrionDatabase();

  /**
   * BAbstractOrionApp implements this from its dbOrd, so an unconfigured app throws here.
   */
  public static final Type TYPE = Sys.loadType(BIOrionDatabaseObject.class);
}
