/*
 * Runs a local Orion database on top of a BRdbms. Registered apps contribute Orion types, and each
 * type becomes a BOrionType child under a per-module BOrionModule, gets an id-map entry and gets a
 * name factory. boot registers those types and then calls open. open commits the model by checking
 * refs, keys and super-type chains and sorting the types, then builds one TableDefinition per
 * type. It then ensures the version and audit tables exist and creates or upgrades each app's
 * schema from its stored version row. init must run before boot, and registerType is only accepted
 * until the commit.
 */
package com.tridium.orion;

import com.tridium.orion.priv.audit.BOrionAudit;
import com.tridium.orion.priv.db.DbOrionSession;
import com.tridium.orion.priv.db.TableDefinition;
import com.tridium.orion.priv.model.SortingUtil;
import com.tridium.orion.priv.util.BOrionAppVersion;
import com.tridium.orion.sql.PropertyValue;
import com.tridium.orion.sql.TableBuilder;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.AgentList;
import javax.baja.category.BCategoryMask;
import javax.baja.log.Log;
import javax.baja.rdb.BRdbms;
import javax.baja.rdb.ddl.DdlCommand;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BObject;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;
import javax.baja.util.BTypeSpec;

/**
 * All collections are built by the constructor, but service and rdb stay null until init, so init
 * must precede boot, getId and any schema or session work.
 */
public class BLocalOrionDatabase
  extends BOrionDatabase
{
////////////////////////////////////////////////////////////////////////////
// Orion Database
////////////////////////////////////////////////////////////////////////////

  public void init(BOrionService service, BRdbms rdb)
  {
    this.service = service;
    this.rdb = rdb;
  }

  public String getId()
  {
    // The database id is the name of the backing BRdbms, so it is only meaningful after init.
    return rdb.getName();
  }

  public BOrionSpace getOrionSpace()
  {
    return service.getOrionSpace();
  }

  /**
   * Boot the database.  This registers all models and
   * creates any necessary tables in the database.
   */
  public void boot()
  {
    // Each app's Orion types are registered while the model is still uncommitted; an app whose
    // getOrionTypes returns null contributes nothing.
    BIOrionApp[] apps = getApps();
    for(int i=0; i<apps.length; ++i)
    {
      OrionType[] types = apps[i].getOrionTypes();
      if (types!=null)
        for(int j=0; j<types.length; ++j)
          registerType(types[j], apps[i]);
    }
    
    // always register the orion-version type
    registerType(BOrionAppVersion.ORION_TYPE, null);    

    // register audit type
    registerType(BOrionAudit.ORION_TYPE, null);          
    
    // open commits the model, so any registerType call after this point throws OrionException.
    open();
  }

  private final void open()
  {
    // commit the database model
    commitTypes();
    // Table definitions are built after the commit from the BOrionType children, so they also
    // cover the version and audit types registered in boot.
    createTableMap();

    // open a database connection
    OrionSession c = null;
    try
    {
      // If the service is running in test mode,
      // make sure that any old tables are nuked.
      BBoolean testMode = (BBoolean)service.get("testMode");
      // In test mode every table is dropped before anything is created, so the steps below rebuild
      // the schema from scratch; a missing testMode property counts as off.
      if (testMode != null && testMode.getBoolean()) dropAllTables();
      
      // Ensure that all of the tables exist.
      c = createSession(null);
        
      // force the version table to exist
      ensureTableExists(c, BOrionAppVersion.ORION_TYPE);

      // force the audit table to exist
      ensureTableExists(c, BOrionAudit.ORION_TYPE);

      // go
      BIOrionApp[] apps = SortingUtil.sortApps(this, getApps());
      // Each app's version row is read from the version table ensured just above, which is why the
      // two bootstrap tables must exist before this loop runs in sortApps order.
      for(int i=0; i<apps.length; ++i) createOrUpgradeApp(c, apps[i]);
    }
    catch(RuntimeException e)
    {
      log.error("Cannot create database schema.", e);
      // Runtime exceptions are logged and rethrown unchanged, while checked ones, such as those
      // createOrUpgradeApp declares, are wrapped in OrionException.
      throw e;      
    }
    catch(Exception e)
    {
      log.error("Cannot create database schema.", e);
      throw new OrionException("Cannot create database schema.", e); 
    }
    finally
    {
      // The bootstrap session is closed on success and on failure alike.
      if (c != null) c.close();
    }
  }
  
  /*
   * Notify apps that database is ready.
   */
  void orionReady() 
  {
    // Each app is notified on its own, so an exception from one is logged and the remaining apps
    // are still told that the database is ready.
    BIOrionApp[] apps = getApps();
    for (int i = 0; i < apps.length; ++i)
      try { apps[i].orionReady(this); }
      catch (Exception e) 
      { 
        log.error("App notification failed for " + apps[i], e); 
      }
  } 

  public void close()
  {
  }

////////////////////////////////////////////////////////////////////////////
// Apps
////////////////////////////////////////////////////////////////////////////

  public void registerApp(BIOrionApp app)
  {
    // appList keeps registration order for getApps and appSet serves membership tests; both change
    // under the appList monitor so they stay in step, and registering an app twice is a no-op.
    synchronized(appList)
    {
      if (!appList.contains(app))
      {
        appList.add(app);
        appSet.add(app);
      }
    }
  }

  public boolean isRegistered(BIOrionApp app)
  {
    synchronized(appList)
    {
      return appSet.contains(app);
    }
  }
  
  public void unregisterApp(BIOrionApp app)
  {
    synchronized(appList)
    {
      appList.remove(app);
      appSet.remove(app);
    }
  }

  public BIOrionApp[] getApps()
  {
    synchronized(appList)
    {
      // The list is turned into a typed BIOrionApp array while the appList monitor is held.
      return (BIOrionApp[])appList.trim();
    }
  }

////////////////////////////////////////////////////////////////////////////
// Model
////////////////////////////////////////////////////////////////////////////

  public BNameFactory getNameFactory(OrionType type)
  {
    // The factory is fixed per type at registration; an unregistered dynamic type falls back to
    // the shared INSTANCE, and any other unknown type is an error.
    BNameFactory factory = (BNameFactory)typeToFactory.get(type);
    if (factory!=null) return factory;
    
    if (type.isDynamic()) return BNameFactory.INSTANCE;
    
    throw new IllegalStateException("Cannot find NameFactory for type " + type);
  }
  
  /**
   * Lookup order is a single NameFactory agent on the app, then a single one on this database,
   * then the shared INSTANCE; more than one agent at either level makes findNameFactoryAgents
   * throw.
   */
  private final BNameFactory makeNameFactory(OrionType type, BIOrionApp app)
  {
    AgentList alist;
    
    if (app!=null)
    {
      alist = findNameFactoryAgents((BObject)app);
      if (alist.size()==1)
        return (BNameFactory)alist.getDefault().getInstance();
    }
    
    alist = findNameFactoryAgents(this);
    if (alist.size()==1)
      return (BNameFactory)alist.getDefault().getInstance();
      
    return BNameFactory.INSTANCE;              
  }

  private final static AgentList findNameFactoryAgents(BObject obj)
  {
    AgentList alist =
      obj.getAgents().filter(AgentFilter.is(BNameFactory.TYPE));
    if (alist.size()>1)
      throw new IllegalStateException("More than one NameFactory found: " + alist);
    return alist;
  }
    
  public void registerType(OrionType type, BIOrionApp app)
  {
    // if someone registers a type after the database has
    // been committed, it is too late to try and add it to
    // the backing schema
    if (committed)
    {
      throw new OrionException("Cannot add " + type.getOrionTypeId() +
        " to the database model.  The database model has " +
        "already been committed.");
    }
    
    // model
    String module = type.getModule().getModuleName();
    // One BOrionModule child is created per module name on first use, and types are added beneath
    // it under their type names, which is the tree getTypes walks later.
    BOrionModule m = (BOrionModule)get(module);
    if (m == null)
    {
      m = new BOrionModule(module);
      add(module, m);

      // coordinate category mask
      BCategoryMask mask = service.getOrdMap().getCategoryMask(m.getOrdInSession());
      // A category mask already stored in the service's ord map for the new component is reapplied
      // to it, using Context.decoding.
      if (mask!=null) m.setCategoryMask(mask, Context.decoding);
    }
    
    BOrionType bt = new BOrionType(type);
    m.add(bt.getOrionType().getTypeName(), bt);
    
    // coordinate category mask
    BCategoryMask mask = service.getOrdMap().getCategoryMask(bt.getOrdInSession());
    if (mask!=null) bt.setCategoryMask(mask, Context.decoding);
    
    // java model
    synchronized(typeList) { typeList.add(type); }
    // idMap is what resolve checks ref targets against, so every ref target type must be
    // registered before the commit.
    synchronized(idMap) { idMap.put(type.getOrionTypeId(), type); }
    
    // name factory
    typeToFactory.put(type, makeNameFactory(type, app));
  }


  public BOrionType[] getTypes()
  {
    // The walk goes module by module and then over each module's type children, so the result
    // follows slot order, not the sorted order of typeList.
    Array result = new Array(BOrionType.class, 64);

    SlotCursor c = getProperties();
    while(c.next(BOrionModule.class))
    {
      BOrionModule module = (BOrionModule)c.get();
      SlotCursor d = module.getProperties();
      while(d.next(BOrionType.class))
      {
        result.add(d.get());
      }
    }

    return (BOrionType[])result.trim();
  }


////////////////////////////////////////////////////////////////////////////
// Type resolution
////////////////////////////////////////////////////////////////////////////

  public BOrionType getType(BTypeSpec spec)
  {
    String    module = spec.getModuleName();
    String    type   = spec.getTypeName();
    // A missing module yields null; a missing type name within the module is left to
    // BOrionModule.getType.
    BOrionModule m = getModule(module);
    if (m == null) return null;
    return m.getType(type);
  }

  public OrionType getType(BOrionTypeId id)
  {
    synchronized(idMap)
    {
      return (OrionType)idMap.get(id);
    }
  }

  
  /**
   * Scans every registered type for BRef properties whose default ref targets the given type and
   * records one dependency per such property, naming the first key property of the target; for
   * example, a ref property owner on A aimed at B keyed by id gives (A, owner, B, id).
   */
  public BTypeDependency[] getDependentTypes(OrionType type)
  {
    BOrionTypeId id = type.getOrionTypeId();
    Array acc = new Array(BTypeDependency.class);
    synchronized(typeList)
    {
      Iterator i = typeList.iterator();
      while(i.hasNext())
      {
        OrionType tt = (OrionType)i.next();
        Property[] props = tt.getProperties();
        for(int j=0; j<props.length; ++j)
        {
          Property p = props[j];
          if (p.getType()==BRef.TYPE)
          {
            BRef dflt = (BRef)p.getDefaultValue();
            if (dflt.getTargetOrionTypeId().equals(id))
            {
              acc.add(BTypeDependency.make(tt.getOrionTypeId(), p.getName(), type.getOrionTypeId(), type.getKey()[0].getName()));
            }
          }
        }
      }
    }
    
    return (BTypeDependency[])acc.trim();
  }
  
////////////////////////////////////////////////////////////////////////////
// Table Schema
////////////////////////////////////////////////////////////////////////////

  /*
   * Create a map of OrionType to TableDefinition.
   */
  private final void createTableMap()
  {
    // tableDefs follows getTypes order, and tablesByType indexes the same definitions by type id
    // for createTable, dropTable, doesTableExist and fw.
    BOrionType[] btypes = getTypes();
    tableDefs = new TableDefinition[btypes.length];
    for(int i=0; i<btypes.length; ++i)
    {
      tableDefs[i] = new TableDefinition(this, btypes[i].getOrionType());
      tablesByType.put(btypes[i].getOrionTypeId(), tableDefs[i]);
    }
  }

////////////////////////////////////////////////////////////////////////////
// Committing
////////////////////////////////////////////////////////////////////////////
  
  private final void commitTypes()
  {
    // The checks run in two passes, so every type's refs are resolved before any hierarchy is
    // validated; typeList is then replaced by its sortTypes order.
    for(int i=0; i<typeList.size(); ++i)
    {
      OrionType type = (OrionType)typeList.get(i);
      resolve(type);
    }
    
    for(int i=0; i<typeList.size(); ++i)
    {
      OrionType type = (OrionType)typeList.get(i);
      validateTypeHierarchy(type);
    }
    
    // sort the types
    typeList = new Array(SortingUtil.sortTypes(this, (OrionType[])typeList.trim()));
    
    // mark the model as committed
    committed = true;
  }


  private final void resolve(OrionType type)
  {
    // foundKey stops changing once it is true, but every property is still passed to resolve.
    boolean foundKey = false;
    Property[] props = type.getProperties();
    for(int i=0; i<props.length; ++i)
    {
      Property p = props[i];
      resolve(type, p);

      // check for key
      if (!foundKey) foundKey = BOrionObject.isKey(p);
    }

    // Association types are exempt from the identity-property requirement.
    if (!type.isAssociation())
    {
      // non-association types must have a key
      if (!foundKey)
      {
        throw new OrionException("Non-association types must have at least one " +
          "identity property. (" + type.getOrionTypeId() + ")");
      }
    }
  }

  private final void resolve(OrionType type, Property prop)
  {
    // Only ref properties need resolving: the ref's default value names its target type, and that
    // type must already be in idMap or the commit fails.
    if (prop.getType()==BRef.TYPE)
    {
      BRef ref = (BRef)prop.getDefaultValue();
      BOrionTypeId id = ref.getTargetOrionTypeId();
      OrionType other = getType(id);
      if (other == null)
      {
        throw new OrionException("Cannot resolve target type for ref " +
          type.getTypeName() + '.' + prop.getName() + "->" +
          id);
      }
    }
  }
  
  
  private final void validateTypeHierarchy(OrionType type)
  {
    // The super-type chain is followed while each id is remembered; meeting an id twice means the
    // chain loops, which would otherwise keep this walk from ending.
    HashMap cache = new HashMap();
    
    OrionType x = type;
    while(x!=null)
    {
      if (cache.get(x.getOrionTypeId())!=null)
        throw new OrionException("Cycle detected in type hierarchy for " + this);
      
      cache.put(x.getOrionTypeId(), x);
      x = x.getOrionSuperType();
    }
  }
 
////////////////////////////////////////////////////////////////////////////
// DDL operations
////////////////////////////////////////////////////////////////////////////


  public DdlCommand[] createTables()
  {
    // Commands are emitted in tableDefs order, which is getTypes order rather than the sorted
    // order that createOrUpgradeApp uses.
    Array acc = new Array(DdlCommand.class);
    
    for(int i=0; i<tableDefs.length; ++i)
    {
      TableBuilder tb = new TableBuilder(this, tableDefs[i].getOrionType());
      DdlCommand[] sql = tb.createTable();
      acc.addAll(sql);
    }
    
    return (DdlCommand[])acc.trim();
  }

  public DdlCommand[] dropTables()
  {
    Array acc = new Array(DdlCommand.class);
    
    // sort the types so that all DROP operations appear
    // in the reverse order of the CREATE operations
    OrionType[] types = SortingUtil.sortTypes(this, (OrionType[])typeList.trim());
    
    // Types are walked backward and each type's commands are reversed as well; for sorted types
    // [A, B] where B yields [b1, b2], the list starts b2, b1 and then holds A's commands in
    // reverse.
    for(int i=types.length-1; i>=0; --i)
    {
      TableBuilder tb = new TableBuilder(this, types[i]);
      DdlCommand[] sql = tb.dropTable();
      for(int j=sql.length-1; j>=0; --j) acc.add(sql[j]);
    }
    
    return (DdlCommand[])acc.trim();
  }


  public DdlCommand[] createTable(OrionType type)
  {
    // The type must have been registered before open built tablesByType, because the definition
    // comes only from that map.
    TableDefinition t = (TableDefinition)tablesByType.get(type.getOrionTypeId());
    TableBuilder tb = new TableBuilder(this, t.getOrionType());
    return tb.createTable();    
  }

  
  public DdlCommand[] dropTable(OrionType type)
  {
    TableDefinition t = (TableDefinition)tablesByType.get(type.getOrionTypeId());
    TableBuilder tb = new TableBuilder(this, t.getOrionType());
    return tb.dropTable();    
  }


  private final void dropAllTables()
  {
    rdb.getRdbmsContext();

    // Each DROP is tried separately and a failure is only logged, so one missing table does not
    // stop the remaining drops.
    OrionSession c = createSession(null);
    DdlCommand[] sql = dropTables();
    for(int i=0; i<sql.length; ++i)
    {
      try
      {
        c.invokeDdl(sql[i]);
      }
      catch(Exception e)
      {
        log.error("DROP FAILED: " + e.getMessage());
      }
    }
    c.close();
  }
  
////////////////////////////////////////////////////////////////////////////
// Bootstrap operations
////////////////////////////////////////////////////////////////////////////

  private final void ensureTableExists(OrionSession c, OrionType type)
  {
    // Tables are created only when the metadata lookup finds no table of that name, so repeated
    // boots leave existing tables alone.
    if (!doesTableExist(c, type))
    {
      rdb.getRdbmsContext();
  
      DdlCommand[] sql = createTable(type);
      for(int i=0; i<sql.length; ++i) c.invokeDdl(sql[i]);
    }
  }

  private final boolean doesTableExist(OrionSession s, OrionType type)
  {
    TableDefinition t = (TableDefinition)tablesByType.get(type.getOrionTypeId());
    
    // clean up table name
    String tableName = t.getTableName();
    BTypeSpec spec = rdb.getType().getTypeSpec();
    // For these three rdbms types the name is upper-cased before the metadata lookup so that it
    // matches how those databases report unquoted identifiers.
    if (spec.equals(BTypeSpec.make("rdbHsqlDb:HsqlDatabase")) ||
        spec.equals(BTypeSpec.make("rdbOracle:OracleDatabase")) ||
        spec.equals(BTypeSpec.make("rdbDb2:Db2Database")))
    {
      tableName = tableName.toUpperCase();
    }

    Connection c = null;
    try
    {
      c = rdb.getConnection();
      DatabaseMetaData meta = c.getMetaData();
      // Any returned row means the table exists; null catalog and schema arguments apply no
      // catalog or schema filter.
      ResultSet rs = meta.getTables(null, null, tableName, null);
      boolean result = rs.next();
      rs.close(); rs = null;
      return result;
    }
    
    // runtime exceptions
    catch(RuntimeException e)
    {
      throw e;
    }
    
    // everything else
    catch(Exception e)
    {
      throw new BajaRuntimeException(e);
    }
    
    // cleanup
    finally
    {
      // Errors on close are swallowed so they cannot replace the result or the exception already
      // in flight.
      try { c.close(); } catch(Exception e) { }
    }
  }

////////////////////////////////////////////////////////////////////////////
// Application DDL operations
////////////////////////////////////////////////////////////////////////////
  
  /*
   * This method is responsible for sorting out whether an app
   * must be installed or upgraded and invoking the correct
   * steps.
   */
  private final void createOrUpgradeApp(OrionSession c, BIOrionApp app)
    throws Exception
  {
    // See if the application's db schema is installed.
    BOrionAppVersion haveObj = (BOrionAppVersion)c.read(BOrionAppVersion.ORION_TYPE, 
      new PropertyValue(BOrionAppVersion.app, app.getType().getTypeSpec()));
   
    // the app does not exist in the database
    if (haveObj==null)
    { 
      // create the new db schema
      rdb.getRdbmsContext();
      
      // we must sort the app types in order to produce valid DDL
      // that specifies the referential integrity constraints
      OrionType[] types = SortingUtil.sortTypes(c.getOrionDatabase(),
        app.getOrionTypes());
      // Tables come from createTable, so every type of the app must be in tablesByType; the
      // version row is inserted only after all of this DDL has run.
      for(int i=0; i<types.length; ++i)
      {
        DdlCommand[] sql = createTable(types[i]);
        for(int j = 0; j < sql.length; ++j) c.invokeDdl(sql[j]);
      }
      
      // write a new orion, version object to the database
      BOrionAppVersion newObj = new BOrionAppVersion();
      newObj.setApp(app.getType().getTypeSpec());
      newObj.setSchemaVersion(app.getSchemaVersion());
      c.insert(newObj);
    }
    
    // the app does exist in the database, see if we need to upgrade
    else 
    {
      // compare the installed version with the app's current version
      int ver = app.getSchemaVersion().compareTo(haveObj.getSchemaVersion());
      
      // an upgrade is needed
      if (ver > 0)
      {
        // The upgrade is given the installed version to step from, and the stored version changes
        // only after performSchemaUpgrade returns, so a failed upgrade leaves the old version and
        // is attempted again on the next open.
        app.performSchemaUpgrade(this, haveObj.getSchemaVersion());
        // once upgrade is complete update the version info
        haveObj.setSchemaVersion(app.getSchemaVersion());
        c.update(haveObj);
      }
      
      // this catches the case where you somehow install an older
      // version of an app over a newer one.
      else if (ver < 0)
      {
        // A stored version newer than the app's own stops open with OrionException, while equal
        // versions need no action.
        throw new OrionException("Application version mismatch: " + 
          app.getType().getTypeSpec() + 
          " has version " + app.getSchemaVersion() + 
          "database  has version " + haveObj.getSchemaVersion());
      }
    }
  }

////////////////////////////////////////////////////////////////////////////
// Sessions
////////////////////////////////////////////////////////////////////////////

  public OrionSession createSession(Context cx)
  {
    // Each session is made by makeSession and then passed to the sessionOpened hook, so subclasses
    // can override either to change the session type or to track sessions.
    OrionSession session = makeSession(cx);
    sessionOpened(session);
    return session;
  }

  protected OrionSession makeSession(Context cx)
  {
    return new DbOrionSession(this, cx);
  }

  public void sessionOpened(OrionSession session)
  {
  }

  public void sessionClosed(OrionSession session)
  {
  }

////////////////////////////////////////////////////////////////////////////
// Misc
////////////////////////////////////////////////////////////////////////////

  public BOrionService getOrionService()
  {
    return service;
  }

  public BRdbms getRdbms()
  {
    return rdb;
  }

////////////////////////////////////////////////////////////////////////////
// Misc
////////////////////////////////////////////////////////////////////////////
  
  public Object fw(int id, Object a, Object b, Object c, Object d)
  {
    // look up the table definition of an orion type
    if (id==701)
    {
      // Returns null when the type has no table definition; every other id is handled by the
      // superclass.
      return tablesByType.get(((OrionType)a).getOrionTypeId());
    }
    
    return super.fw(id, a, b, c, d);
  } 

////////////////////////////////////////////////////////////////////////////
// Category Management
////////////////////////////////////////////////////////////////////////////
  
  public void setCategoryMask(BCategoryMask mask, Context cx)
  {
    // The mask is stored in the service under this database's ord and also applied locally, and
    // registerType reads masks from the service's ord map when it creates modules and types.
    BOrionService.getService().setCategoryMask(getOrdInSession(), mask);
    super.setCategoryMask(mask, cx);
  }  

////////////////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLocalOrionDatabase.class);
  
////////////////////////////////////////////////////////////////////////////
// Debugging
////////////////////////////////////////////////////////////////////////////

  public static Log log = Log.getLog("orion");

////////////////////////////////////////////////////////////////////////////
// Initialization
////////////////////////////////////////////////////////////////////////////

  private final void initialize()
  {
    // apps
    appList = new Array(BIOrionApp.class);
    appSet = new HashSet();    

    // model
    typeList = new Array(OrionType.class);
    idMap = new HashMap();
    committed = false;
    typeToFactory = new HashMap();
    
    // schema
    tablesByType = new HashMap();
  }
  
  /**
   * initialize runs from the constructor so that every collection exists before init, registerApp
   * or registerType is called.
   */
  public BLocalOrionDatabase() { initialize(); }
  
////////////////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////////////////

  private BOrionService service;

  // apps
  private Array                       appList;
  /**
   * appSet mirrors appList for membership checks, and both are guarded by appList's monitor.
   */
  private HashSet                     appSet;

  // java model
  private Array                       typeList;
  /**
   * idMap maps BOrionTypeId to OrionType and is guarded by its own monitor.
   */
  private HashMap                     idMap;
  /**
   * Set to true at the end of commitTypes and never reset, after which registerType refuses new
   * types.
   */
  private boolean                     committed;
  /**
   * typeToFactory maps each registered OrionType to the BNameFactory chosen by makeNameFactory.
   */
  private HashMap                     typeToFactory;


  private BRdbms              rdb;
  /**
   * tableDefs stays null and tablesByType empty until open runs createTableMap.
   */
  private TableDefinition[]  tableDefs;
  private Map                 tablesByType;
}
