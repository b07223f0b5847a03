/*
 * Exposes the Orion database as a component space mounted at the "orion:" ord, with a single root
 * component that holds the databases. Database lookups by name, by RDBMS and for the full list go
 * through the BOrionService found in Sys. Lookup by app instead walks the root's children. Module
 * and type listings walk slot cursors over a database and its modules. The Orion session for a
 * call is found by walking a Context's base chain until an OrionSession appears. Transactions and
 * sync buffers are created for this space. Mounting and unmounting are skipped for components that
 * implement BIOrionObject.
 */
package com.tridium.orion;

import com.tridium.orion.priv.model.DynamicOrionProperty;
import com.tridium.orion.priv.model.DynamicOrionType;
import com.tridium.orion.priv.sys.OrionSyncBuffer;
import com.tridium.sys.schema.ComponentSlotMap;

import javax.baja.agent.AgentList;
import javax.baja.naming.BOrd;
import javax.baja.naming.UnresolvedException;
import javax.baja.rdb.BRdbms;
import javax.baja.space.BComponentSpace;
import javax.baja.sync.SyncBuffer;
import javax.baja.sync.Transaction;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;
import javax.baja.util.LexiconText;

/**
 * Provides access to the Orion database.
 */
public class BOrionSpace
  extends BComponentSpace
{

  /**
   * The space is named "orion", takes its display text from the "space.orion" key of the "orion"
   * lexicon, and is rooted at the ord "orion:".
   */
  public BOrionSpace()
  { super("orion", LexiconText.make("orion", "space.orion"), BOrd.make("orion:")); }

  public AgentList getAgents(Context cx)
  {
    // Takes the list built by the superclass, removes two BQL agent types from it, and returns
    // that same list.
    AgentList agents = super.getAgents(cx);
    agents.remove("bql:BBqlEngine");
    agents.remove("bql:CompProvider");
    return agents;
  }

  /**
   * Get the number of components in the tree.
   */
  public int getComponentCount()
  { return 1; }

  /**
   * Get the components added to the tree.
   */
  public BComponent[] getAllComponents()
  { return new BComponent[] { getRootComponent() }; }

  /**
   * Get the component added to the tree by handle.
   */
  public BComponent findByHandle(Object handle, boolean createIfMissing)
  {
    // Tries the superclass's handle lookup first, so the ord fallback below runs only for handles
    // it does not know.
    BComponent c = super.findByHandle(handle, createIfMissing);
    if (c != null) return c;
    // The handle's string form is treated as an ord resolved against this space; a null handle
    // that reaches here throws NullPointerException.
    BOrd ord = BOrd.make(handle.toString());
    try
    {
      // A resolved object that is not a component falls through to null, and an
      // UnresolvedException is printed and also yields null.
      BObject obj = ord.resolve(this).get();
      if (obj instanceof BComponent) return (BComponent)obj;
    }
    catch (UnresolvedException x) { x.printStackTrace(); }

    return null;
  }

  /**
   * Do not support mixin spaces.
   */
  public boolean isMixinSpace()
  { return false; }

  ////////////////////////////////////////////////////////////////
  //  BComponent container management
  ////////////////////////////////////////////////////////////////

  /**
   * Mount child component slot.
   */
  protected synchronized void mount(Object data)
  { if (!(((ComponentSlotMap)data).getInstance() instanceof BIOrionObject)) super.mount(data); }

  /**
   * Unmount child component slot.
   */
  protected synchronized void unmount(Object data)
  { if (!(((ComponentSlotMap)data).getInstance() instanceof BIOrionObject)) super.unmount(data); }

  ////////////////////////////////////////////////////////////////
  // Module & Type Content
  ////////////////////////////////////////////////////////////////

  /**
   * Get the database with the given name.
   */
  public BOrionDatabase getOrionDatabase(String name)
  {
    // The cast requires the service registered for BOrionService.TYPE to be a BOrionService.
    return ((BOrionService)Sys.getService(BOrionService.TYPE)).getOrionDatabase(name);
  }
  
  public BOrionDatabase getOrionDatabaseForApp(BOrd orionOrd)
  {
    // The ord is resolved with no base object, and the result must implement BIOrionApp or a
    // ClassCastException is thrown.
    BIOrionApp orionApp = (BIOrionApp) orionOrd.get();
    return getOrionDatabaseForApp(orionApp);
  }
  
  public BOrionDatabase getOrionDatabaseForApp(BIOrionApp orionApp)
  {
    // Unlike the name and RDBMS lookups, this searches the root component's own BOrionDatabase
    // children rather than the service. It returns the first one where the app is registered, or
    // null when none matches.
    SlotCursor spaceDbs = ((BOrionRoot)getRootComponent()).getProperties();
    while (spaceDbs.next(BOrionDatabase.class))
    {
      BOrionDatabase orionDb = (BOrionDatabase)spaceDbs.get();
      if (orionDb.isRegistered(orionApp))
      {
        return orionDb;
      }
    }
    return null;
  }
  
  /**
   * Get the Orion database for the given RDBMS.
   */
  public BOrionDatabase getOrionDatabase(BRdbms rdbms)
  {
    return ((BOrionService)Sys.getService(BOrionService.TYPE)).getOrionDatabase(rdbms);
  }

  /**
   * Get all Orion databases.
   */
  public BOrionDatabase[] getOrionDatabases()
    throws Exception
  {
    return ((BOrionService)Sys.getService(BOrionService.TYPE)).getOrionDatabases();
  }

  /**
   * List the known modules in the specified database.
   */
  public BOrionModule[] listModules(BOrionDatabase dba)
  {
    return dba.getModules();
  }

  /**
   * List the known types in the specified database module.   If null
   * is passed as the module, then all types in all modules for
   * the database are returned.
   */
  public BOrionType[] listTypes(BOrionDatabase dba, BOrionModule module)
  {
    // The module is looked up again by name in the given database, so the types returned come from
    // that database's module of the same name.
    if (module != null) return dba.getModule(module.getModuleName()).getTypes();

    // Capacity 32 is only a starting size; trim returns an array sized to the number of types
    // collected, which can be cast because the Array was made for BOrionType.
    Array list = new Array(BOrionType.class, 32);
    // Only module children of the database are walked, and only type children of each module are
    // collected.
    SlotCursor e = dba.getProperties();
    while (e.next(BOrionModule.class))
    {
      SlotCursor eType = ((BOrionModule)e.get()).getProperties();
      while (eType.next(BOrionType.class))
        list.add(eType.get());
    }
    return (BOrionType[])list.trim();
  }

  ////////////////////////////////////////////////////////////////
  // OrionSession Context
  ////////////////////////////////////////////////////////////////

  /**
   * Get the OrionSession from the space context.
   */
  public static OrionSession getSessionFromContext(Context cx)
  {
    // Follows getBase() from the given context; a null context or a chain with no OrionSession
    // ends in an OrionException.
    Context look = cx;
    while (look != null && !(look instanceof OrionSession)) look = look.getBase();

    if (look != null)
      return (OrionSession)look;
    else
      throw new OrionException("No session available.");
  }
  
  /**
   * Same walk as getSessionFromContext, but returns null instead of throwing when no session is
   * found.
   */
  public static OrionSession findSessionInContext(Context cx)
  {
    Context look = cx;
    while (look != null && !(look instanceof OrionSession)) look = look.getBase();
    
    return (OrionSession)look;
  }
  
  ////////////////////////////////////////////////////////////////
  // Transactions
  ////////////////////////////////////////////////////////////////

  /**
   * Callback to create Orion transaction.
   */
  public Transaction newTransaction(Context cx)
  { return new Transaction(this, cx) {}; }

  ////////////////////////////////////////////////////////////////
  // SyncBuffer
  ////////////////////////////////////////////////////////////////

  public SyncBuffer makeSyncBuffer(boolean upload)
  { return new OrionSyncBuffer(this, upload); }

  ////////////////////////////////////////////////////////////////
  // Property & Type Management
  ////////////////////////////////////////////////////////////////

  public static OrionType createDynamicType(Property[] props)
  {
    return DynamicOrionType.makeTemporary(props);
  }

  public static Property createProperty(String name, Type type, BValue def, BFacets f, int flags)
  {
    return new DynamicOrionProperty(name, type, def, f, flags);
  }

  public static Property createProperty(String name, Type type)
  {
    // Uses the type's instance as the default value, with no facets and no flags; the type's
    // instance must be a BValue.
    return new DynamicOrionProperty(name, type, ((BValue)type.getInstance()), BFacets.NULL, 0);
  }

  ////////////////////////////////////////////////////////////////
  // Naming
  ////////////////////////////////////////////////////////////////

  /**
   * The nav ord for BOrionSpace is its absolute ord.
   */
  public BOrd getNavOrd()
  { return getAbsoluteOrd(); }

  /**
   * Return "orion:".
   */
  public BOrd getOrdInSession()
  { return BOrd.make("orion:"); }
  
  ////////////////////////////////////////////////////////////////
  // BObject
  ////////////////////////////////////////////////////////////////

  public BIcon getIcon()
  { return icon; }

  public Type getType()
  { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrionSpace.class);
  
  private static final BIcon icon = BIcon.make("module://orion/rc/orion.png");

  private static BOrd ordInSession = BOrd.make("orion:");
}
