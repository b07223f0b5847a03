/*
 * An Orion app that owns only the BPart type, always reports schema version 1.2, and does nothing
 * when asked to upgrade.
 */
package com.tridium.orion.test;

import com.tridium.orion.BAbstractOrionApp;
import com.tridium.orion.BLocalOrionDatabase;
import com.tridium.orion.BSchemaVersion;
import com.tridium.orion.OrionType;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The app of the parts in the migration tests.
 */
public class BPartApp
  extends BAbstractOrionApp
{
  public OrionType[] getOrionTypes() { return new OrionType[] { BPart.ORION_TYPE }; }
  /**
   * "1.2" is decoded through BSchemaVersion.DEFAULT on every call, and the result is cast to
   * BSchemaVersion.
   */
  public BSchemaVersion getSchemaVersion() { return (BSchemaVersion)BSchemaVersion.DEFAULT.decodeFromString("1.2"); }
  /**
   * The body is empty, so no DDL runs whatever the from version is.
   */
  public void performSchemaUpgrade(BLocalOrionDatabase db, BSchemaVersion from) { }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPartApp.class);
}
