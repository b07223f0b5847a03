/*
 * Client-side view of one Orion database reached through a fox session, built from a FoxDbSpec and
 * its owning BFoxOrionSpace. Module and type metadata come from this component's own slots, loaded
 * with loadSlots before each read. Type ids, dependent types and name factories are fetched from
 * the station through the space's orion channel circuit handler. Resolved types and name factories
 * are kept in two per-instance maps that are never cleared, and checked failures from the channel
 * are rethrown as OrionException while runtime exceptions pass through unchanged.
 */
package com.tridium.orion.priv.fox;

import com.tridium.fox.sys.BFoxSession;
import com.tridium.orion.BNameFactory;
import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.BOrionModule;
import com.tridium.orion.BOrionSpace;
import com.tridium.orion.BOrionType;
import com.tridium.orion.BOrionTypeId;
import com.tridium.orion.BTypeDependency;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionSession;
import com.tridium.orion.OrionType;

import java.util.HashMap;

import javax.baja.driver.BDriverContainer;
import javax.baja.rdb.BRdbms;
import javax.baja.rdb.BRdbmsNetwork;
import javax.baja.security.BPermissions;
import javax.baja.sys.Context;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;
import javax.baja.util.BTypeSpec;
import javax.baja.util.Version;

public class BFoxOrionDatabase
  extends BOrionDatabase
{

  public BOrionSpace getOrionSpace()
  {
    return space;
  }

  public BOrionChannel getChannel()
  {
    return space.getChannel();
  }

  public String getDatabaseName()
  {
    return dbId.getName();
  }

  public String getId()
  {
    return dbId.getId();
  }

  /**
   * Collects the types of every module child in slot order; the array starts with room for 64 and
   * trim returns one sized to the actual count, empty when there are no modules.
   */
  public BOrionType[] getTypes()
  {
    Array types = new Array(BOrionType.class, 64);
    loadSlots();
    SlotCursor modules = getProperties();
    while (modules.next(BOrionModule.class))
    {
      BOrionModule m = (BOrionModule)modules.get();
      m.loadSlots();
      SlotCursor sc = m.getProperties();
      while (sc.next(BOrionType.class))
      {
        types.add(sc.get());
      }
    }
    return (BOrionType[])types.trim();
  }

  public BOrionType getType(BTypeSpec typeSpec)
  {
    loadSlots();
    String moduleName = typeSpec.getModuleName();
    String typeName = typeSpec.getTypeName();

    // An unknown module yields null rather than an exception; an unknown type name is left to
    // BOrionModule.getType.
    BOrionModule mod = getModule(moduleName);
    if (mod == null) return null;
    mod.loadSlots();
    return mod.getType(typeName);
  }

  public BOrionType getType(OrionType ot)
  {
    loadSlots();
    BOrionModule mod = getModule(ot.getModule().getModuleName());
    if (mod == null) return null;
    mod.loadSlots();
    return mod.getType(ot.getTypeName());
  }

  public OrionType getType(BOrionTypeId typeId)
  {
    // Only non-null results are cached, so a type id the station cannot resolve is asked for again
    // on the next call.
    OrionType ot = (OrionType)typeCache.get(typeId);
    if (ot == null)
    {
      try
      {
        ot = getChannel().circuitHandler.getType(this, typeId);
      }
      catch (RuntimeException e) { throw e; }
      catch (Exception e)
      {
        throw new OrionException("Cannot load type: " + typeId, e);
      }
      if (ot != null)
      {
        typeCache.put(typeId, ot);
      }
    }
    return ot;

  }

  public BTypeDependency[] getDependentTypes(OrionType ot)
  {
    try
    {
      // Not cached; every call makes a round trip to the station.
      BTypeDependency[] typeDeps = getChannel().circuitHandler.getDependentTypes(this, ot);
      return typeDeps;
    }
    catch (RuntimeException e) { throw e; }
    catch (Exception e)
    {
      throw new OrionException("Cannot get dependent types for: " + ot, e);
    }
  }

  public OrionSession createSession(Context cx)
  {
    return new FoxOrionSession(this, cx);
  }

  public BPermissions getPermissions(Context cx)
  {
    // The context is ignored; permissions come from the spec this database was created with.
    return dbId.getPermissions();
  }

  public BRdbms getRdbms()
  {
    // Walks the driver container, its first BRdbmsNetwork child, then the child named by this
    // database's id, leasing each before reading from it; with no network child the index throws.
    BFoxSession foxSession = space.getFoxSession();
    BDriverContainer dc = (BDriverContainer)foxSession.getService(BDriverContainer.TYPE);
    dc.lease();
    BRdbmsNetwork rnet = (BRdbmsNetwork) (dc.getChildren(BRdbmsNetwork.class)[0]);
    rnet.lease();
    BRdbms db = (BRdbms) rnet.get(getId());
    db.lease();
    return db;
  }

  public BNameFactory getNameFactory(OrionType ot)
  {
    BNameFactory nameFactory = (BNameFactory)factoryCache.get(ot);
    if (nameFactory == null)
    {
      // Stations older than 3.7 have no remote name factory lookup
      Version version = (Version)((BFoxSession)space.getSession()).fw(404,
                                                                     "orion", null, null, null);
      // A null version falls back to the default factory, which is cached; 3.6 compares below
      // [3,7] and also takes the default, while 3.8 asks the station and caches only a non-null
      // answer.
      if (version != null && version.compareTo(VERSION_37) >= 0)
      {
        try
        {
          nameFactory = getChannel().circuitHandler.getNameFactory(this, ot);
        }
        catch (RuntimeException e) { throw e; }
        catch (Exception e)
        {
          throw new OrionException("Cannot find name factory for : " + ot, e);
        }
        if (nameFactory != null)
        {
          factoryCache.put(ot, nameFactory);
        }
      }
      else
      {
        nameFactory = BNameFactory.INSTANCE;
        factoryCache.put(ot, nameFactory);
      }
    }
    return nameFactory;
  }

  private final void initCaches()
  {
    typeCache = new HashMap();
    factoryCache = new HashMap();
  }

  public BFoxOrionDatabase(BFoxOrionSpace space, FoxDbSpec dbId)
  {
    // Caches are created first because the fields have no initializers.
    initCaches();
    this.space  = space;
    this.dbId   = dbId;

    // The category mask is copied from the spec, with no context.
    setCategoryMask(dbId.getCategoryMask(), null);
  }

  private FoxDbSpec dbId;
  private BFoxOrionSpace space;
  private HashMap typeCache;
  private HashMap factoryCache;
  private static final Version VERSION_37 = new Version(new int[] {3,7});

  /**
   * Instances need a space and a spec, so this constructor always throws after setting up the
   * caches.
   */
  public BFoxOrionDatabase()
  {
    initCaches();
    throw new UnsupportedOperationException();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFoxOrionDatabase.class);

}
