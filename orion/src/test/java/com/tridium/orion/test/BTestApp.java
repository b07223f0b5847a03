/*
 * An Orion app whose tables come from a static types array and whose version comes from a string
 * property. Tests change either one and then read what the app saw: each upgrade's from version is
 * added to upgrades, and each database passed to orionReady is added to ready.
 */
package com.tridium.orion.test;

import com.tridium.orion.BAbstractOrionApp;
import com.tridium.orion.BLocalOrionDatabase;
import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.BSchemaVersion;
import com.tridium.orion.OrionType;

import java.util.ArrayList;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The Orion app of the tests: its types and version are set per test.
 */
public class BTestApp
  extends BAbstractOrionApp
{
  public static final Property version = newProperty(0, "1.0", null);

  /**
   * types is static, so every instance shares it; a test that replaces it changes the app's types
   * for all later tests.
   */
  public static OrionType[] types = { BOwner.ORION_TYPE, BItem.ORION_TYPE, BLink.ORION_TYPE };

  public OrionType[] getOrionTypes() { return types; }

  public BSchemaVersion getSchemaVersion()
  {
    // The version slot is decoded on each call, so setting it to "1.1" makes the next call report
    // 1.1.
    return (BSchemaVersion)BSchemaVersion.DEFAULT.decodeFromString(getString(version));
  }

  /**
   * Records the old version as its string, for example "1.0", in call order.
   */
  public void performSchemaUpgrade(BLocalOrionDatabase db, BSchemaVersion from) { upgrades.add(from.encodeToString()); }

  public void orionReady(BOrionDatabase db) { ready.add(db); }

  /**
   * Both lists belong to each instance and start empty.
   */
  public final ArrayList upgrades = new ArrayList();
  public final ArrayList ready = new ArrayList();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTestApp.class);
}
