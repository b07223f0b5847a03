/*
 * Orion component space mirrored over a fox session. init must run first: it stores the session
 * and loads the root component through the request handler, and getChannel depends on that session
 * to reach the connection's shared "orion" channel, creating it on first use; cleanup clears the
 * session again. Databases are found as named slots of the root, and lookups by application ord
 * are answered by the station and remembered in a per-space map. Transactions commit their sync
 * buffer through the channel's circuit handler.
 */
package com.tridium.orion.priv.fox;

import com.tridium.fox.sys.BFoxClientConnection;
import com.tridium.fox.sys.BFoxSession;
import com.tridium.fox.sys.BIFoxProxySpace;
import com.tridium.orion.BIOrionApp;
import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.BOrionModule;
import com.tridium.orion.BOrionRoot;
import com.tridium.orion.BOrionSpace;
import com.tridium.orion.BOrionType;
import com.tridium.orion.OrionException;
import com.tridium.orion.priv.sys.OrionLoadCallbacks;

import java.util.HashMap;

import javax.baja.naming.BOrd;
import javax.baja.rdb.BRdbms;
import javax.baja.space.LoadCallbacks;
import javax.baja.sync.Transaction;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BFoxOrionSpace
  extends BOrionSpace
  implements BIFoxProxySpace
{

  public LoadCallbacks getLoadCallbacks()
  {
    return loadCallbacks;
  }

  public void init(BFoxSession session)
    throws Exception
  {
    // The session must be stored before loadOrionRoot because getChannel reads it to reach the
    // connection.
    foxSession = session;
    BOrionRoot root = getChannel().requestHandler.loadOrionRoot();
    setRootComponent(root);
  }

  public void cleanup(BFoxSession session)
    throws Exception
  {
    // After this, getChannel and everything built on it fail until init is called again.
    this.foxSession = null;
  }

  public BOrionDatabase getOrionDatabase(String name)
  {
    BOrionRoot root = (BOrionRoot)getRootComponent();
    // Root slots are loaded before the lookup; a name with no slot gives null.
    root.loadSlots();
    return (BOrionDatabase)root.get(name);
  }

  public BOrionDatabase getOrionDatabase(BRdbms db)
  {
    // Matches by the rdbms component's name, so the Orion database slot must carry that same name.
    return getOrionDatabase(db.getName());
  }

  public BOrionDatabase getOrionDatabaseForApp(BOrd ord)
  {
    BOrionDatabase db = (BOrionDatabase)dbsByAppOrd.get(ord);
    if (db == null)
    {
      try
      {
        // Any failure is printed and null returned; a null name or missing database is not cached,
        // so the station is asked again on the next call.
        String dbName = getChannel().requestHandler.getDbForApp(ord);
        if (dbName != null)
        {
          db = getOrionDatabase(dbName);
        }
        if (db != null)
        {
          dbsByAppOrd.put(ord, db);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return db;
  }

  public BOrionDatabase getOrionDatabaseForApp(BIOrionApp app)
  {
    return getOrionDatabaseForApp(((BComponent)app).getOrdInSession());
  }

  public BOrionDatabase[] getOrionDatabases()
    throws Exception
  {
    FoxDbSpec[] ids = getChannel().requestHandler.getOrionDatabases();
    BOrionDatabase[] dbs = new BFoxOrionDatabase[ids.length];
    for (int i=0; i<ids.length; i++)
    {
      // A new database object is made per spec on every call, each with empty caches, rather than
      // the root's slot children.
      dbs[i] = new BFoxOrionDatabase(this, ids[i]);
    }
    return dbs;
  }

  public BOrionModule[] listModules(BOrionDatabase db)
  {
    BOrionChannel channel = getChannel();
    try
    {
      // db must be a BFoxOrionDatabase or the cast throws ClassCastException; the same holds for
      // listTypes.
      return channel.requestHandler.listModules((BFoxOrionDatabase)db);
    }
    catch (RuntimeException e) { throw e; }
    catch (Exception e)
    {
      throw new OrionException("Cannot list modules for " + db.getName(), e);
    }
  }

  public BOrionType[] listTypes(BOrionDatabase db, BOrionModule module)
  {
    BOrionChannel channel = getChannel();
    try
    {
      return channel.requestHandler.listTypes((BFoxOrionDatabase)db, module);
    }
    catch (RuntimeException e) { throw e; }
    catch (Exception e)
    {
      throw new OrionException("Cannot list modules for " + db.getName(), e);
    }
  }

  public Transaction newTransaction(Context cx)
  {
    return new Transaction(this, cx)
    {
      public final void commit(Context cx)
        throws Exception
      {
        BFoxOrionSpace.this.getChannel().circuitHandler.commitSyncBuffer(this);
      }
    };
  }

  public BFoxSession getFoxSession()
  {
    return foxSession;
  }

  /**
   * Synchronized on the space so two callers here cannot each create a channel; the channel lives
   * on the connection and is shared with anything else that registers "orion" there.
   */
  public synchronized BOrionChannel getChannel()
  {
    BOrionChannel channel = null;
    BFoxSession session = getFoxSession();
    BFoxClientConnection connection = session.getConnection();
    channel = (BOrionChannel) connection.getChannels().get("orion");
    if (channel == null)
    {
      channel = new BOrionChannel();
      connection.getChannels().add("orion", channel);
    }
    return channel;
  }

  private final void initFields()
  {
    // Set in the constructor because the fields have no initializers.
    loadCallbacks = new OrionLoadCallbacks();
    dbsByAppOrd = new HashMap();
  }

  public BFoxOrionSpace()
  {
    initFields();
  }

  private BFoxSession foxSession;
  private OrionLoadCallbacks loadCallbacks;
  private HashMap dbsByAppOrd;

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFoxOrionSpace.class);


}
