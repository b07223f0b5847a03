package com.tridium.orion;

import com.tridium.bql.cursor.BogCursor;

import java.util.HashMap;

import javax.baja.category.BCategoryMask;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.rdb.BRdbms;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BOrionService owns the orion: space.  It makes one BLocalOrionDatabase
 * per BRdbms of the station and, once the apps have registered
 * themselves, boots each database and tells its apps that it is ready.
 */
public class BOrionService
  extends BAbstractService
{
////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////

  /**
   * Slot for the testMode property: when true, every table is
   * dropped when the databases boot.
   */
  public static final Property testMode = newProperty(0, false, null);

  public boolean getTestMode() { return getBoolean(testMode); }

  public void setTestMode(boolean v) { setBoolean(testMode, v, null); }

  /**
   * Slot for the auditMode property: how changes of auditable
   * objects are audited.
   */
  public static final Property auditMode = newProperty(0, BAuditMode.DEFAULT, null);

  public BAuditMode getAuditMode() { return (BAuditMode)get(auditMode); }

  public void setAuditMode(BAuditMode v) { set(auditMode, v, null); }

  /**
   * Slot for the ordMap property: the category masks of the
   * databases, modules and types.
   */
  public static final Property ordMap = newProperty(0, new BOrionOrdMap(), null);

  public BOrionOrdMap getOrdMap() { return (BOrionOrdMap)get(ordMap); }

////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////

  /**
   * Return the station's Orion service.
   */
  public static BOrionService getService()
  {
    return (BOrionService)Sys.getService(TYPE);
  }

  public BOrionSpace getOrionSpace()
  {
    // Every accessor calls makeDatabases first, so the databases exist on first use even before
    // serviceStarted.
    makeDatabases();
    return space;
  }

  /**
   * Return the Orion database of the RDBMS.
   */
  public BOrionDatabase getOrionDatabase(BRdbms rdbms)
  {
    makeDatabases();
    return (BOrionDatabase)byRdbms.get(rdbms);
  }

  /**
   * Return the Orion database of the id (the RDBMS name).
   */
  public BOrionDatabase getOrionDatabase(String id)
  {
    makeDatabases();
    return (BOrionDatabase)space.getRootComponent().get(id);
  }

  public BOrionDatabase[] getOrionDatabases()
  {
    makeDatabases();
    return (BOrionDatabase[])space.getRootComponent().getChildren(BOrionDatabase.class);
  }

  /**
   * Store the category mask of an Orion database, module or type.
   */
  public void setCategoryMask(BOrd ord, BCategoryMask mask)
  {
    getOrdMap().setCategoryMask(ord, mask);
  }

////////////////////////////////////////////////////////////////
// Lifecycle
////////////////////////////////////////////////////////////////

  public void serviceStarted()
    throws Exception
  {
    makeDatabases();
  }

  /**
   * Once every service has started, and so every app has
   * registered itself, boot the databases.
   */
  public void atSteadyState()
    throws Exception
  {
    BOrionDatabase[] dbs = getOrionDatabases();
    for (int i = 0; i < dbs.length; ++i)
    {
      // The cast holds for the databases built by makeDatabases. Each one is booted, its types are
      // logged, and only then is it told it is ready.
      BLocalOrionDatabase db = (BLocalOrionDatabase)dbs[i];
      db.boot();
      StringBuffer types = new StringBuffer();
      BOrionType[] t = db.getTypes();
      for (int j = 0; j < t.length; ++j) types.append(j == 0 ? "" : ", ").append(t[j].getOrionTypeId());
      log.message("Orion database " + db.getId() + " booted with types: " + types);
      db.orionReady();
    }
  }

  public void stopped()
    throws Exception
  {
    BOrionDatabase[] dbs = getOrionDatabases();
    for (int i = 0; i < dbs.length; ++i) ((BLocalOrionDatabase)dbs[i]).close();
  }

  /**
   * Make the space and one database per RDBMS of the station.
   */
  private synchronized void makeDatabases()
  {
    // Synchronized and guarded by space, so everything is built once. An RDBMS added to the
    // station later gets no database.
    if (space != null) return;
    space = new BOrionSpace();
    space.setRootComponent(new BOrionRoot());
    // Collects every BRdbms in the station.
    BogCursor rdbs = new BogCursor(Sys.getStation(), 99, new Type[] { BRdbms.TYPE }, false, null);
    while (rdbs.next())
    {
      BRdbms rdb = (BRdbms)rdbs.get();
      BLocalOrionDatabase db = new BLocalOrionDatabase();
      db.init(this, rdb);
      space.getRootComponent().add(db.getId(), db);
      // A mask saved in ordMap under the database's ord is restored. With none saved, the database
      // keeps its default.
      BCategoryMask mask = getOrdMap().getCategoryMask(db.getOrdInSession());
      if (mask != null) db.setCategoryMask(mask, Context.decoding);
      // Indexed by the BRdbms instance for getOrionDatabase(BRdbms).
      byRdbms.put(rdb, db);
    }
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrionService.class);

  public static Log log = Log.getLog("orion");

  private BOrionSpace space;
  private HashMap byRdbms = new HashMap();
}
