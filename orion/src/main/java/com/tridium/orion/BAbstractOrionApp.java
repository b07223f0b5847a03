package com.tridium.orion;

import javax.baja.naming.BOrd;
import javax.baja.rdb.BRdbms;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This class is intended to be a build-in implementation of a typical
 * Orion application.
 *
 */
public abstract class BAbstractOrionApp
  extends BAbstractService
  implements BIOrionApp, BIOrionDatabaseObject
{
  public BOrd getDbOrd() {
    return (BOrd) get(dbOrd);
  }

  public void setDbOrd(BOrd v) {
    set(dbOrd, v, null);
  }

  /**
   * Defaults to BOrd.NULL, which checkConfig reports as fatal; the facet limits the target to an
   * rdb:Rdbms.
   */
  public static final Property dbOrd = newProperty(0, BOrd.NULL,
    BFacets.make("targetType", "rdb:Rdbms"));

  /**
   * Perform config checks to make sure it's possible
   * for this app to start up.  Fatal problems should
   * be logged via the configFatal() method.
   */
  public void checkConfig()
  {
    // Normally, the default implementation should suffice.
    if(getDbOrd().isNull())
    {
      configFatal("Database ORD not configured.");
      return;
    }

    BRdbms db = null;
    try
    {
      // The result is only a check: a failed lookup or a target that is not a BRdbms throws and is
      // reported as fatal.
      db = (BRdbms) getDbOrd().resolve(this).get();
    }
    catch (Exception e)
    {
      configFatal("Database ORD not configured properly.");
      e.printStackTrace();
      return;
    }
  }

  /**
   * When the service is started, check the config and
   * register this app with its Orion database.
   */
  public void serviceStarted()
  {
    checkConfig();

    // Registers only when the config checks left the status out of fault.
    if(!getStatus().isFault())
      registerApp();
  }

  /**
   * Do the real registration.
   */
  public void registerApp()
  {
    BOrionService service = (BOrionService) Sys.getService(BOrionService.TYPE);

    // The cast expects the Orion service to return a local database; any other kind throws
    // ClassCastException.
    BLocalOrionDatabase db = (BLocalOrionDatabase)service.getOrionDatabase(getRdbms());
    db.registerApp(this);
  }

  /**
   * @return the resolved RDBMS.
   */
  public BRdbms getRdbms()
  {
    // Unlike checkConfig, an unconfigured ORD throws here, and resolve errors propagate to the
    // caller.
    if(getDbOrd().isNull())
      throw new OrionException("Database ORD not configured.");
    return (BRdbms)getDbOrd().resolve(this).get();
  }

  /**
   * @return the orion database instance associated with
   * this app's config property.
   */
  public BOrionDatabase getOrionDatabase()
  {
    BRdbms rdb = getRdbms();
    
    // Looked up through the orion: space, not through BOrionService as in registerApp.
    BOrionSpace space = (BOrionSpace)BOrd.make("orion:").resolve(this).get();

    return space.getOrionDatabase(rdb);
  }

  public OrionSession createSession(Context cx)
  {
    return getOrionDatabase().createSession(cx);
  }

  /**
   * Respond to the fact that Orion is ready for use on the
   * underlying RDB database.
   *
   * By default, we do nothing.
   */
  public void orionReady(BOrionDatabase db)
  {
  }

  public void changed(Property p, Context cx)
  {
    // Changes made before the service runs, such as loading saved values, are ignored.
    if(!isRunning())
      return;

    // The new ORD is not applied live; registration happens only in serviceStarted.
    if(p.equals(dbOrd))
    {
      // Changing the database requires a restart
      if(Sys.getStation().isRunning())
        configFatal("Database ORD changed, restart required.");
    }
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BAbstractOrionApp.class);
}
