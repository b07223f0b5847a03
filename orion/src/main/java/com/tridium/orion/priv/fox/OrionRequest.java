/*
 * Carries Orion database operations over a Fox channel and holds both ends of each exchange. Each
 * public method runs on the client: it builds a named request, sends it synchronously and turns
 * the reply into a value or a thrown exception. Each private overload of the same name is a server
 * handler, reached through process, which dispatches on the command name. Both ends share the
 * BOrionChannel in channel, which creates requests, looks up sessions, encodes values and checks
 * permissions. Failures inside a handler's try block come back as a response holding "exception",
 * which every client method checks before reading anything else.
 */
package com.tridium.orion.priv.fox;

import com.tridium.fox.encoding.BogCodec;
import com.tridium.fox.encoding.DecoderFactory;
import com.tridium.fox.message.FoxMessage;
import com.tridium.fox.message.FoxTuple;
import com.tridium.fox.session.Fox;
import com.tridium.fox.session.FoxRequest;
import com.tridium.fox.session.FoxResponse;
import com.tridium.fox.session.InvalidCommandException;
import com.tridium.orion.BIOrionApp;
import com.tridium.orion.BIOrionObject;
import com.tridium.orion.BLocalOrionDatabase;
import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.BOrionModule;
import com.tridium.orion.BOrionRoot;
import com.tridium.orion.BOrionService;
import com.tridium.orion.BOrionType;
import com.tridium.orion.BOrionTypeId;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionSession;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.db.DbOrionSession;
import com.tridium.orion.priv.db.sql.Ddl;
import com.tridium.orion.sql.BSqlUpdate;
import com.tridium.orion.sql.PropertyValue;

import javax.baja.category.BCategoryMask;
import javax.baja.naming.BOrd;
import javax.baja.query.BExpression;
import javax.baja.security.BPermissions;
import javax.baja.security.PermissionException;
import javax.baja.sys.BComponent;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;
import javax.baja.sys.Sys;
import javax.baja.util.BTypeSpec;

/**
 * Holds no state besides channel, so one instance can serve many requests. Client methods and
 * server handlers share names and differ only by parameter list; the server ones take a
 * FoxRequest.
 */
class OrionRequest
{
  /**
   * Matches the incoming command against each literal with ==, which compares references, so a
   * command matches only when it is the same interned String instance as the literal. Any name
   * that matches nothing is thrown as InvalidCommandException rather than returned as an
   * "exception" response.
   */
  public FoxResponse process(FoxRequest foxRequest)
    throws Exception
  {
    String command = foxRequest.command;
    
    if (command == "ping")
      return ping(foxRequest);
    if (command == "root")
      return loadOrionRoot(foxRequest);
    if (command == "closeSession")
      return closeSession(foxRequest);
    if (command == "commit")
      return commit(foxRequest);
    if (command == "rollback")
      return rollback(foxRequest);
    if (command == "exists")
      return exists(foxRequest);
    if (command == "updateRaw")
      return updateRaw(foxRequest);
    if (command == "qupdate")
      return qupdate(foxRequest);
    if (command == "deleteRaw")
      return deleteRaw(foxRequest);
    if (command == "insertRaw")
      return insertRaw(foxRequest);
    if (command == "invokeDdl")
      return invokeDdl(foxRequest);
    if (command == "getRdbmsTypeSpec")
      return getRdbmsTypeSpec(foxRequest);
    if (command == "qdelete")
      return qdelete(foxRequest);
    if (command == "getDbs")
      return getOrionDatabases( foxRequest );
    if (command == "listModules")
      return listModules( foxRequest );
    if (command == "listTypes")
      return listTypes( foxRequest );
    if (command == "getDbForApp")
      return getDbForApp( foxRequest );
    
    throw new InvalidCommandException(foxRequest.command);
  }
  
  //
  // getRdbmsTypeSpec
  //
  public BTypeSpec getRdbmsTypeSpec(FoxOrionSession foxOrionSession)
    throws Exception
  {
    // Asks the server for the type spec of the session database's RDBMS and rebuilds it locally.
    // The "exception" check comes first, so a server failure surfaces as a translated exception
    // instead of a missing "result".
    FoxRequest req = channel.makeRequest("getRdbmsTypeSpec");
    channel.setSession(foxOrionSession, req);

    FoxResponse res = channel.sendSync(req);
    String errStr = res.getString("exception", null);

    if (errStr != null)
      throw Fox.exceptionTranslator.messageToException(res);

    // Reached only on a successful reply, so channel.assignSessionId is handed only replies that
    // carried no failure.
    channel.assignSessionId(foxOrionSession, res);

    return BTypeSpec.make(res.getString("result"));
  }

  /**
   * Resolves the session with the flag true, as every handler except closeSession does, and
   * replies with the RDBMS type spec as a string. The cast means this only succeeds for a
   * BLocalOrionDatabase; a failed cast is caught below and returned as an "exception" response.
   */
  private final FoxResponse getRdbmsTypeSpec(FoxRequest req)
    throws Exception
  {
    try
    {
      FoxResponse res = new FoxResponse(req);

      OrionSession ds = channel.getSession(req, res, true);
      BLocalOrionDatabase db = (BLocalOrionDatabase)ds.getOrionDatabase();

      res.add("result", db.getRdbms().getType().getTypeSpec().toString());

      return res;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      
      return exceptionToResponse(e);
    }
  }  
  
  //
  // invokeDdl
  //
  public void invokeDdl(FoxOrionSession foxOrionSession, String ddl)
    throws Exception
  {
    // Sends the DDL text under "sql". Nothing is returned, so success means only that the reply
    // had no "exception" entry.
    FoxRequest req = channel.makeRequest("invokeDdl");
    channel.setSession(foxOrionSession, req);
    req.add("sql", ddl);
    
    FoxResponse res = channel.sendSync(req);
    String errStr = res.getString("exception", null);

    if (errStr != null)
      throw Fox.exceptionTranslator.messageToException(res);
    channel.assignSessionId(foxOrionSession, res);
  }
  
  private final FoxResponse invokeDdl(FoxRequest req)
    throws Exception
  {
    try
    {
      FoxResponse res = new FoxResponse(req);
      DbOrionSession ds = (DbOrionSession)channel.getSession(req, res, true);
      Ddl ddl = new Ddl(ds);

      // Requires admin write on the session's database before any DDL runs. The
      // PermissionException is caught below and sent back as an "exception" entry, which the
      // client side rethrows.
      if (!channel.getPermissionsFor(ds.getOrionDatabase()).hasAdminWrite())
        throw new PermissionException("Insufficient Permission");
  
      ddl.invokeDdl(req.getString("sql"));
      
      return res;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return exceptionToResponse(e);
    }
  }

  //
  // ping
  //
  public void ping()
    throws Exception
  {
    // Takes no session and checks reachability and service state in one round trip. A reply with
    // "exception" is rethrown, and a reply with enabled false becomes OrionException, so a normal
    // return means the remote Orion service answered and is not disabled.
    FoxRequest foxRequest   = channel.makeRequest("ping");
    FoxResponse foxResponse = channel.sendSync(foxRequest);
    String s                = foxResponse.getString("exception", null);

    if (s != null) throw Fox.exceptionTranslator.messageToException(foxResponse);
    if (!foxResponse.getBoolean("enabled"))  throw new OrionException("Target disabled.");
  }

  private final FoxResponse ping(FoxRequest foxRequest)
    throws Exception
  {
    try
    {
      FoxResponse foxResponse = new FoxResponse(foxRequest);
      BOrionService srv = (BOrionService)Sys.getService(BOrionService.TYPE);
      // enabled is the inverse of the service status's disabled flag, read from the service looked
      // up on this call.
      boolean enabled = !srv.getStatus().isDisabled();
      foxResponse.add("enabled", enabled);
      
      return foxResponse;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return exceptionToResponse(e);
    }
  }
  
  //
  // loadOrionRoot
  //
  public BOrionRoot loadOrionRoot()
    throws Exception
  {
    FoxRequest foxRequest   = channel.makeRequest("root");
    FoxResponse foxResponse = channel.sendSync(foxRequest);
    String s                = foxResponse.getString("exception", null);

    if (s != null) throw Fox.exceptionTranslator.messageToException(foxResponse);
                                                                    
    // A reply without "p" means the server withheld the root because the caller lacks operator
    // read. A null return here means no access, not an error.
    s = foxResponse.getString("p", null);
    if (s == null) return null;

    // Permissions and category mask travel as encoded strings and are decoded using the DEFAULT
    // instances. The mask is applied under Context.decoding.
    BPermissions perms = (BPermissions)BPermissions.DEFAULT.decodeFromString(foxResponse.getString("p"));
    BCategoryMask cat = (BCategoryMask)BCategoryMask.DEFAULT.decodeFromString(foxResponse.getString("c"));
    BOrionRoot root = new BOrionRoot(perms);
    root.setCategoryMask(cat, Context.decoding);

    return root;
  }

  private final FoxResponse loadOrionRoot(FoxRequest foxRequest)
    throws Exception
  {
    try
    {
      FoxResponse foxResponse = new FoxResponse(foxRequest);

      BOrionService srv = (BOrionService)Sys.getService(BOrionService.TYPE);
      BComponent root = srv.getOrionSpace().getRootComponent();

      // Denial is signalled by returning the response with no entries. The client reads the
      // missing "p" as a null root.
      if (!channel.getPermissionsFor(root).hasOperatorRead()) return foxResponse;

      // The permissions sent are the caller's own permissions on the root, as computed by the
      // channel, not a fixed value.
      foxResponse.add("p", channel.getPermissionsFor(root).encodeToString());
      foxResponse.add("c", root.getCategoryMask().encodeToString());

      return foxResponse;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return exceptionToResponse(e);
    }
  }  

  //
  // closeSession
  //
  public void closeSession(FoxOrionSession orionSession)
    throws Exception
  {
    // Unlike the other session calls, no session id is assigned from the reply. The local session
    // is marked closed only after a reply without "exception"; a failed reply throws first and
    // leaves it open.
    FoxRequest req = channel.makeRequest("closeSession");
    channel.setSession(orionSession, req);

    FoxResponse res = channel.sendSync(req);
    String errStr = res.getString("exception", null);

    if (errStr != null) throw Fox.exceptionTranslator.messageToException(res);

    orionSession.closed();
  }

  private final FoxResponse closeSession(FoxRequest req)
    throws Exception
  {
    try
    {
      FoxResponse res = new FoxResponse(req);
      // The id is read up front so the channel registration can be removed after the close.
      // getSession gets false here, where the other handlers pass true. If ds.close throws,
      // unregisterSession is not reached and the id stays registered.
      int sessionId = req.getInt("sessionId");
      OrionSession ds = channel.getSession(req, res, false);
      ds.close();
      channel.unregisterSession(sessionId);

      return res;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return exceptionToResponse(e);
    }
  }

  //
  // commit
  //
  public void commit(FoxOrionSession orionSession)
    throws Exception
  {
    // Same round trip as the other session calls: attach the session, send, rethrow any
    // "exception", then pass the reply to assignSessionId.
    FoxRequest req = channel.makeRequest("commit");
    channel.setSession(orionSession, req);

    FoxResponse res = channel.sendSync(req);
    String errStr = res.getString("exception", null);

    if (errStr != null) throw Fox.exceptionTranslator.messageToException(res);

    channel.assignSessionId(orionSession, res);
  }

  private final FoxResponse commit(FoxRequest req)
    throws Exception
  {
    try
    {
      FoxResponse res = new FoxResponse(req);
      OrionSession ds = channel.getSession(req, res, true);
      // Commits the session's pending work. Any failure reaches the client as an "exception"
      // response and is rethrown by the public commit.
      ds.commit();

      return res;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return exceptionToResponse(e);
    }
  }

  //
  // rollback
  //
  public void rollback(FoxOrionSession orionSession)
    throws Exception
  {
    // Mirrors commit, with the reply checked for "exception" before assignSessionId is called.
    FoxRequest req = channel.makeRequest("rollback");
    channel.setSession(orionSession, req);

    FoxResponse res = channel.sendSync(req);
    String errStr = res.getString("exception", null);

    if (errStr != null) throw Fox.exceptionTranslator.messageToException(res);

    channel.assignSessionId(orionSession, res);
  }

  private final FoxResponse rollback(FoxRequest req)
    throws Exception
  {
    try
    {
      FoxResponse res = new FoxResponse(req);
      OrionSession ds = channel.getSession(req, res, true);
      // Rolls back the session's pending work. Failures are returned the same way as in commit.
      ds.rollback();

      return res;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return exceptionToResponse(e);
    }
  }
  
  //
  // listModules
  //
  public BOrionModule[] listModules( BFoxOrionDatabase dbDescriptor )
    throws Exception
  {
    // Scoped by the descriptor's id, sent as "dbId". The server drops modules the caller cannot
    // read, so the array has one entry per readable module, in the order the server sent them, and
    // is empty when none are readable.
    FoxRequest foxRequest   = channel.makeRequest("listModules");
    foxRequest.add( "dbId", dbDescriptor.getId() );
    FoxResponse foxResponse = channel.sendSync(foxRequest);
    String s                = foxResponse.getString("exception", null);

    if (s != null) throw Fox.exceptionTranslator.messageToException(foxResponse);

    FoxTuple[] mods = foxResponse.list("m");
    BOrionModule[] results = new BOrionModule[mods.length];
    
    for(int i = 0; i<mods.length; i++)
    {
      // Each tuple is a FoxMessage holding the module name in "n", the category mask in "c" and
      // the caller's permissions in "p", as written by the server handler.
      FoxMessage mod = (FoxMessage) mods[i];
      String name = mod.getString( "n" );
      BCategoryMask cat = (BCategoryMask) BCategoryMask.DEFAULT.decodeFromString(mod.getString("c"));
      BPermissions p = (BPermissions) BPermissions.DEFAULT.decodeFromString(mod.getString("p"));
      results[i] = new BOrionModule( name, p );
      results[i].setCategoryMask( cat, Context.decoding);
    }
    
    return results;
  }

  private final FoxResponse listModules(FoxRequest foxRequest)
    throws Exception
  {
    try
    {
      FoxResponse foxResponse = new FoxResponse(foxRequest);
      BOrionService srv = (BOrionService)Sys.getService(BOrionService.TYPE);
      String dbId = foxRequest.getString( "dbId" );
      // dbId selects the database through the service. An unknown id either fails inside the try
      // block and comes back as an "exception" response, or depends on what getOrionDatabase
      // returns for it.
      BOrionDatabase sysDb = srv.getOrionDatabase( dbId );
      BOrionModule[] mods = sysDb.getModules();
      for(int i=0; i<mods.length; i++)
      {
        BPermissions p = channel.getPermissionsFor( mods[i] );
        // Modules without operator read are skipped entirely, not sent with reduced rights. For
        // modules A, B and C where only B is unreadable, the response carries two "m" messages, A
        // then C.
        if(!p.hasOperatorRead()) continue;
        FoxMessage fm = new FoxMessage( "m" );
        fm.add( "n", mods[i].getName() );
        fm.add( "c", mods[i].getCategoryMask().encodeToString() );
        fm.add( "p", p.encodeToString() );
        foxResponse.add( "m", fm );
      }

      return foxResponse;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return exceptionToResponse(e);
    }
  }
  
  //
  // listTypes
  //
  public BOrionType[] listTypes( BFoxOrionDatabase db, BOrionModule module)
    throws Exception
  {
    FoxRequest foxRequest   = channel.makeRequest("listTypes");
    foxRequest.add( "dbId", db.getId());
    // The module is optional. When it is null no "m" entry is sent, the server reads "m" with a
    // null default, and it passes a null module to the space's listTypes.
    if(module != null)
      foxRequest.add( "m", module.getModuleName() );    
    FoxResponse foxResponse = channel.sendSync(foxRequest);
    String s                = foxResponse.getString("exception", null);

    if (s != null) throw Fox.exceptionTranslator.messageToException(foxResponse);

    FoxTuple[] types = foxResponse.list("t");
    BOrionType[] results = new BOrionType[types.length];
    
    for(int i = 0; i<types.length; i++)
    {
      FoxMessage typeMsg = (FoxMessage) types[i];
      // Module and type names arrive as separate entries and are combined with the decoded
      // permissions into a client-side BOrionType.
      String modName = typeMsg.getString( "m" );
      String tName = typeMsg.getString( "t" );      
      BCategoryMask cat = (BCategoryMask) BCategoryMask.DEFAULT.decodeFromString(typeMsg.getString("c"));
      BPermissions p = (BPermissions) BPermissions.DEFAULT.decodeFromString(typeMsg.getString("p"));
      results[i] = new BOrionType( modName, tName, p );
      results[i].setCategoryMask( cat, Context.decoding);
    }
    
    return results;
  }

  private final FoxResponse listTypes(FoxRequest foxRequest)
    throws Exception
  {
    try
    {
      FoxResponse foxResponse = new FoxResponse(foxRequest);
      String dbId = foxRequest.getString( "dbId" );
      String mName = foxRequest.getString( "m", null );
      BOrionService srv = (BOrionService)Sys.getService(BOrionService.TYPE);
      BOrionDatabase sysDb = srv.getOrionDatabase( dbId );
      // A module name, when given, is resolved against the database named by dbId, not against any
      // other database.
      BOrionModule mod = mName == null ? null : sysDb.getModule( mName );
      BOrionType[] types = srv.getOrionSpace().listTypes( sysDb, mod );
      for(int i=0; i<types.length; i++)
      {
        BPermissions p = channel.getPermissionsFor( types[i] );
        // Filters out unreadable types the same way listModules does. Three types with one
        // unreadable produce a client array of length two.
        if(!p.hasOperatorRead()) continue;
        FoxMessage fm = new FoxMessage( "t" );
        fm.add( "m", types[i].getModule().getModuleName() );
        fm.add( "t", types[i].getTypeName() );      
        fm.add( "c", types[i].getCategoryMask().encodeToString() );
        fm.add( "p", p.encodeToString() );
        foxResponse.add( "t", fm );
      }

      return foxResponse;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return exceptionToResponse(e);
    }
  }
  
  //
  // getDbForApp
  //
  public String getDbForApp( BOrd appOrd )
    throws Exception
  {
    // The app is identified by its encoded ord. A null return covers both an app the caller cannot
    // read and an app with no database, because the server omits "dbId" in both cases.
    FoxRequest foxRequest   = channel.makeRequest("getDbForApp");
    foxRequest.add( "appOrd", appOrd.encodeToString());
    FoxResponse foxResponse = channel.sendSync(foxRequest);
    String s                = foxResponse.getString("exception", null);

    if (s != null) throw Fox.exceptionTranslator.messageToException(foxResponse);
    return foxResponse.getString( "dbId", null );
  }

  private final FoxResponse getDbForApp(FoxRequest foxRequest)
    throws Exception
  {
    try
    {
      FoxResponse foxResponse = new FoxResponse(foxRequest);
      // Resolves the ord on the server and casts the target to BIOrionApp. An ord that fails to
      // resolve, or resolves to something else, ends as an "exception" response.
      BOrd appOrd = (BOrd)BOrd.DEFAULT.decodeFromString(foxRequest.getString( "appOrd" ));
      BIOrionApp app = (BIOrionApp)appOrd.get();
      // Denial returns the response with no entries, which the client reads as a null database id.
      if (!channel.getPermissionsFor(app).hasOperatorRead()) return foxResponse;
      BOrionService srv = (BOrionService)Sys.getService(BOrionService.TYPE);
      BOrionDatabase db = srv.getOrionSpace().getOrionDatabaseForApp( app );
      if(db != null)
        foxResponse.add( "dbId", db.getId() );
      return foxResponse;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return exceptionToResponse(e);
    }
  }  
  
  //
  // exists
  //
  public boolean exists(FoxOrionSession foxOrionSession, OrionType objType, PropertyValue[] objKey)
    throws Exception
  {
    FoxRequest foxRequest   = channel.makeRequest("exists");
    channel.setSession(foxOrionSession, foxRequest);
    // The type goes as an encoded BOrionTypeId. The key goes as property values under "key", which
    // the server decodes against that same type.
    foxRequest.add("objType", objType.getOrionTypeId().encodeToString());
    channel.encodePropertyValues(foxRequest, "key", objKey);
    FoxResponse foxResponse = channel.sendSync(foxRequest);
    String s                = foxResponse.getString("exception", null);

    if (s != null) throw Fox.exceptionTranslator.messageToException(foxResponse);
    
    channel.assignSessionId(foxOrionSession, foxResponse);

    return foxResponse.getBoolean("result");
  }

  private final FoxResponse exists(FoxRequest foxRequest)
    throws Exception
  {
    try
    {
      FoxResponse foxResponse = new FoxResponse(foxRequest);
      OrionSession ds = channel.getSession(foxRequest, foxResponse, true);
      BOrionTypeId typeId = (BOrionTypeId)BOrionTypeId.DEFAULT.decodeFromString(foxRequest.getString("objType"));
      // The type id is resolved against the session's own database, so the key values are decoded
      // against that database's definition of the type.
      OrionType type = ds.getOrionDatabase().getType(typeId);
      PropertyValue[] values = channel.decodePropertyValues(type, foxRequest, "key");      
      BIOrionObject obj = null;

      obj = ds.read( type, values );
      boolean result = false;
      // An object the caller cannot read is reported as absent. A false result therefore does not
      // distinguish a missing object from a hidden one.
      if ((obj != null) && (channel.getPermissionsFor(obj).hasOperatorRead()))
        result = true;
      
      foxResponse.add("result", result);
      return foxResponse;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return exceptionToResponse(e);
    }
  }
  
  //
  // qupdate
  //
  public int qupdate(FoxOrionSession foxOrionSession, BSqlUpdate update)
    throws Exception
  {
    FoxRequest foxRequest = channel.makeRequest("qupdate");
    channel.setSession(foxOrionSession, foxRequest);
    // The whole BSqlUpdate is serialized with BogCodec under "update". The reply's "result" is the
    // int returned by the session's update.
    BogCodec.add(foxRequest, "update", update, null);

    FoxResponse foxResponse = channel.sendSync(foxRequest);
    String s                = foxResponse.getString("exception", null);

    if (s != null) throw Fox.exceptionTranslator.messageToException(foxResponse);
    
    channel.assignSessionId(foxOrionSession, foxResponse);

    return foxResponse.getInt("result");
  }

  private final FoxResponse qupdate(FoxRequest foxRequest)
    throws Exception
  {
    try
    {
      FoxResponse foxResponse = new FoxResponse(foxRequest);

      OrionSession ds = channel.getSession(foxRequest, foxResponse, true);
      // Decoded with DecoderFactory, the counterpart of BogCodec.add on the client side. Unlike
      // the raw SQL handlers, this method performs no admin-write check of its own.
      BSqlUpdate update = (BSqlUpdate)DecoderFactory.decode(foxRequest, "update", null);
      int result = ds.update( update );
      
      foxResponse.add("result", result);
      return foxResponse;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return exceptionToResponse(e);
    }
  }

  //
  // updateRaw
  //
  public int updateRaw(FoxOrionSession foxOrionSession, String sql, BSimple[] parameters)
    throws Exception
  {
    FoxRequest foxRequest = channel.makeRequest("updateRaw");
    channel.setSession(foxOrionSession, foxRequest);

    foxRequest.add("sql", sql);
    // When parameters is null, none are encoded and only the SQL text is sent.
    if (parameters != null)
      channel.encodeParameters(foxRequest, parameters);
    
    FoxResponse foxResponse = channel.sendSync(foxRequest);
    String s                = foxResponse.getString("exception", null);

    if (s != null) throw Fox.exceptionTranslator.messageToException(foxResponse);
    
    channel.assignSessionId(foxOrionSession, foxResponse);

    return foxResponse.getInt("result");
  }

  private final FoxResponse updateRaw(FoxRequest foxRequest)
    throws Exception
  {
    try
    {
      FoxResponse foxResponse = new FoxResponse(foxRequest);

      OrionSession ds = channel.getSession(foxRequest, foxResponse, true);
      // Permissions are fetched and the SQL and parameters decoded before the admin-write check. A
      // decode failure is therefore reported ahead of a permission denial.
      BPermissions p = channel.getPermissionsFor(ds.getOrionDatabase());
      String sql = foxRequest.getString( "sql" );
      BSimple[] params = channel.decodeParameters(foxRequest);

      if (!p.hasAdminWrite())
        throw new PermissionException("Insufficient Permission");
  
      // Runs the raw SQL with the decoded parameters and returns the session's int result to the
      // client.
      int result = ds.update( sql, params );
      
      foxResponse.add("result", result);
      return foxResponse;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return exceptionToResponse(e);
    }
  }  
  
  //
  // qdelete
  //
  public int qdelete(FoxOrionSession foxOrionSession, OrionType type, BExpression condition)
    throws Exception
  {
    FoxRequest foxRequest = channel.makeRequest("qdelete");
    channel.setSession(foxOrionSession, foxRequest);
    foxRequest.add("typeId", type.getOrionTypeId().encodeToString());
    // hasCondition tells the server whether a "condition" entry follows, since a null condition is
    // not written at all. With a null condition, the request carries only typeId and hasCondition
    // false, and the server calls delete with a null condition.
    boolean hasCondition = false;
    if(condition != null)
      hasCondition = true;
    foxRequest.add("hasCondition", hasCondition);
    if(condition != null)
      BogCodec.add(foxRequest, "condition", condition, null);

    FoxResponse foxResponse = channel.sendSync(foxRequest);
    String s                = foxResponse.getString("exception", null);

    if (s != null) throw Fox.exceptionTranslator.messageToException(foxResponse);
    
    channel.assignSessionId(foxOrionSession, foxResponse);

    return foxResponse.getInt("result");
  }

  private final FoxResponse qdelete(FoxRequest foxRequest)
    throws Exception
  {
    try
    {
      FoxResponse foxResponse = new FoxResponse(foxRequest);
      OrionSession ds = channel.getSession(foxRequest, foxResponse, true);
      // typeId is the encoded BOrionTypeId, resolved against the session's database.
      OrionType type = ds.getOrionDatabase().getType(BOrionTypeId.make(foxRequest.getString("typeId")));
      BExpression condition = null;
      // The condition is decoded only when the flag says one was sent. Otherwise it stays null and
      // is passed to delete as null.
      if(foxRequest.getBoolean("hasCondition"))
        condition = (BExpression)DecoderFactory.decode(foxRequest, "condition", null);
      int result = ds.delete( type, condition );
      
      foxResponse.add("result", result);
      return foxResponse;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return exceptionToResponse(e);
    }
  }

  //
  // insertRaw
  //
  public int insertRaw(FoxOrionSession foxOrionSession, String sql, BSimple[] parameters)
    throws Exception
  {
    FoxRequest foxRequest = channel.makeRequest("insertRaw");
    channel.setSession(foxOrionSession, foxRequest);

    foxRequest.add("sql", sql);
    // Parameters are optional here too; null means only the SQL goes out.
    if (parameters != null)
      channel.encodeParameters(foxRequest, parameters);
    
    FoxResponse foxResponse = channel.sendSync(foxRequest);
    String s                = foxResponse.getString("exception", null);

    if (s != null) throw Fox.exceptionTranslator.messageToException(foxResponse);
    
    channel.assignSessionId(foxOrionSession, foxResponse);

    return foxResponse.getInt("result");
  }

  private final FoxResponse insertRaw(FoxRequest foxRequest)
    throws Exception
  {
    try
    {
      FoxResponse foxResponse = new FoxResponse(foxRequest);

      OrionSession ds = channel.getSession(foxRequest, foxResponse, true);

      // Admin write on the session's database is checked before the SQL or parameters are decoded,
      // so a denied caller's payload is never decoded.
      if (!channel.getPermissionsFor(ds.getOrionDatabase()).hasAdminWrite())
        throw new PermissionException("Insufficient Permission");
  
      String sql = foxRequest.getString( "sql" );
      BSimple[] params = channel.decodeParameters(foxRequest);
      // The int returned by the session's insert goes back as "result".
      int result = ds.insert( sql, params );
      
      foxResponse.add("result", result);
      return foxResponse;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return exceptionToResponse(e);
    }
  }  
  
  //
  // deleteRaw
  //
  public int deleteRaw(FoxOrionSession foxOrionSession, String sql, BSimple[] parameters)
    throws Exception
  {
    FoxRequest foxRequest = channel.makeRequest("deleteRaw");
    channel.setSession(foxOrionSession, foxRequest);

    foxRequest.add("sql", sql);
    // Same optional-parameter encoding as insertRaw and updateRaw.
    if (parameters != null)
      channel.encodeParameters(foxRequest, parameters);
    
    FoxResponse foxResponse = channel.sendSync(foxRequest);
    String s                = foxResponse.getString("exception", null);

    if (s != null) throw Fox.exceptionTranslator.messageToException(foxResponse);
    
    channel.assignSessionId(foxOrionSession, foxResponse);

    return foxResponse.getInt("result");
  }

  private final FoxResponse deleteRaw(FoxRequest foxRequest)
    throws Exception
  {
    try
    {
      FoxResponse foxResponse = new FoxResponse(foxRequest);

      OrionSession ds = channel.getSession(foxRequest, foxResponse, true);

      // Same admin-write gate as insertRaw, applied before decoding.
      if (!channel.getPermissionsFor(ds.getOrionDatabase()).hasAdminWrite())
        throw new PermissionException("Insufficient Permission");
  
      String sql = foxRequest.getString( "sql" );
      BSimple[] params = channel.decodeParameters(foxRequest);
      int result = ds.delete( sql, params );
      
      foxResponse.add("result", result);
      return foxResponse;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return exceptionToResponse(e);
    }
  }  
  
  //
  // orionDatabases
  //
  public FoxDbSpec[] getOrionDatabases()
    throws Exception
  {
    // Takes no session. Each returned FoxDbSpec holds the name, id, category mask and caller's
    // permissions of one readable database. The array is empty when the caller can read none.
    FoxRequest foxRequest = channel.makeRequest( "getDbs" );
    FoxResponse foxResponse = channel.sendSync( foxRequest );
    String s = foxResponse.getString( "exception", null );
    if (s != null)
      throw Fox.exceptionTranslator.messageToException( foxResponse );

    FoxTuple[] dbs = foxResponse.list( "db" );
    FoxDbSpec[] result = new FoxDbSpec[ dbs.length ];
    for (int i = 0; i < dbs.length; i++)
    {
      FoxMessage db = (FoxMessage) dbs[i];
      BCategoryMask cat = (BCategoryMask) BCategoryMask.DEFAULT.decodeFromString( db.getString("c") );
      BPermissions p = (BPermissions) BPermissions.DEFAULT.decodeFromString( db.getString( "p" ) );
      // The name and id strings are read directly from the message, while the mask and permissions
      // are decoded from their string form.
      result[i] = new FoxDbSpec( db.getString( "name" ), db.getString( "id" ), cat, p );
    }

    return result;
  }

  private final FoxResponse getOrionDatabases( FoxRequest foxRequest )
    throws Exception
  {
    try
    {
      FoxResponse foxResponse = new FoxResponse( foxRequest );

      BOrionRoot root = (BOrionRoot) ((BOrionService) Sys.getService( BOrionService.TYPE ))
        .getOrionSpace().getRootComponent();

      Cursor c = root.getProperties();
      // Visits only root properties whose values are BOrionDatabase, so other root children are
      // skipped. Each readable database becomes one "db" message.
      while (c.next(BOrionDatabase.class))
      {
        BOrionDatabase db = (BOrionDatabase)c.get();
        BPermissions p = channel.getPermissionsFor( db );
        // As in listModules, an unreadable database is left out rather than sent with reduced
        // permissions.
        if (!p.hasOperatorRead())
          continue;
        FoxMessage fm = new FoxMessage( "db" );
        fm.add( "name", db.getName() );
        fm.add( "id", db.getId() );
        fm.add( "c", db.getCategoryMask().encodeToString() );
        fm.add( "p", p.encodeToString() );
        foxResponse.add( "db", fm );
      }

      return foxResponse;
    }
    catch (Exception e)
    {
      e.printStackTrace();

      return exceptionToResponse( e );
    }
  }

  //
  // exceptionToResponse
  //
  public FoxResponse exceptionToResponse(Throwable e)
  {
    // Builds a fresh response not tied to a request and stores only e.toString(), the exception's
    // class name and message. The client checks for this key and has Fox.exceptionTranslator turn
    // the response back into an exception.
    FoxResponse foxResponse = new FoxResponse();
    foxResponse.add("exception", e.toString());

    return foxResponse;
  }

  /**
   * Binds both the client and server halves to one channel. The instance is created only from
   * within this package.
   */
  OrionRequest(BOrionChannel channel)
  {
    this.channel = channel;
  }

  //////////////////////////////////////////////////////////////////////////
  // Attributes
  //////////////////////////////////////////////////////////////////////////
  
  private BOrionChannel channel;
}
