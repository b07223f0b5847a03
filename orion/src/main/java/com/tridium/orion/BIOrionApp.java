package com.tridium.orion;

import javax.baja.sys.BIService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * An OrionApp is an Orion service that
 * defines the Orion types to register with
 * an Orion database and is notified via
 * orionReady() once that database is
 * ready for use.
 *
 */
public interface BIOrionApp
  extends BIService
{
  /**
   * You must return the array of Orion types
   * definitions that represent the types to
   * be registered with an Orion-enabled RDBMS.
   */
  OrionType[] getOrionTypes();
  
  /**
   * Return the schema version.
   */
  BSchemaVersion getSchemaVersion();
  
  /**
   * Perform an upgrade of this service's schema.
   */
  void performSchemaUpgrade(BLocalOrionDatabase db, BSchemaVersion currentSchema) throws Exception;

  /**
   * Respond to the "ready" state of the underlying
   * Orion database.
   */
  public void orionReady(BOrionDatabase db);

  /**
   * Implementers supply the types to register and a schema version; performSchemaUpgrade is given
   * the stored schema to upgrade from.
   */
  public static final Type TYPE = Sys.loadType(BIOrionApp.class);
}
