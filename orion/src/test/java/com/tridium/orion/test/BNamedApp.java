/*
 * A BTestApp variant whose schema upgrade first lets BTestApp record the old version, then alters
 * the item's name column through DDL.
 */
package com.tridium.orion.test;

import com.tridium.orion.BLocalOrionDatabase;
import com.tridium.orion.BSchemaVersion;
import com.tridium.orion.OrionSession;
import com.tridium.orion.util.SchemaUpgradeUtil;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The test app with the BAppNames factory; its upgrade widens the item's name column.
 */
public class BNamedApp
  extends BTestApp
{
  public void performSchemaUpgrade(BLocalOrionDatabase db, BSchemaVersion from)
  {
    // The super call runs first, so the old version is in upgrades before any DDL runs.
    super.performSchemaUpgrade(db, from);
    OrionSession s = db.createSession(null);
    // The DDL comes from SchemaUpgradeUtil.alterColumn for BItem.name against this database, and
    // runs in a session opened with a null argument.
    s.invokeDdl(SchemaUpgradeUtil.alterColumn(BItem.ORION_TYPE, BItem.name, db));
    s.close();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNamedApp.class);
}
