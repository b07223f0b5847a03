/*
 * Runs the "orion" Fox channel: requests go to an OrionRequest and circuits to an OrionCircuit,
 * and both call back into this class for the shared helpers. It keeps a registry of server-side
 * OrionSessions keyed by int id, and the registry is guarded by its own monitor. It also encodes
 * and decodes property values and parameters as nested Fox messages. Category mask changes seen on
 * the nav tree are gathered into a SyncBuffer under syncLock, and a short-lived thread sends that
 * buffer to the client through the circuit handler.
 */
package com.tridium.orion.priv.fox;

import com.tridium.fox.message.FoxMessage;
import com.tridium.fox.message.FoxTuple;
import com.tridium.fox.session.FoxCircuit;
import com.tridium.fox.session.FoxRequest;
import com.tridium.fox.session.FoxResponse;
import com.tridium.fox.sys.BFoxChannel;
import com.tridium.orion.BOrionService;
import com.tridium.orion.BOrionSpace;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionSession;
import com.tridium.orion.OrionType;
import com.tridium.orion.sql.PropertyValue;

import java.io.IOException;

import javax.baja.nav.BINavNode;
import javax.baja.nav.BNavRoot;
import javax.baja.nav.NavEvent;
import javax.baja.nav.NavListener;
import javax.baja.space.BSpace;
import javax.baja.sync.SetCategoryMaskOp;
import javax.baja.sync.SyncBuffer;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;
import javax.baja.util.IntHashMap;

public class BOrionChannel
  extends BFoxChannel
  implements NavListener

{

  //region Fox callbacks
  
  public FoxResponse process(FoxRequest request)
    throws Exception
  {
    // All request processing is delegated; the handler is created in initialize, so it exists
    // before any callback arrives.
    return requestHandler.process(request);
  }

  public void circuitOpened(FoxCircuit circuit)
    throws Exception
  {
    circuitHandler.circuitOpened(circuit);
  }

  public void sessionOpened()
    throws Exception
  {
    // Only sessions whose getConnection() returns null register this channel as a nav listener,
    // while sessionClosed removes it unconditionally.
    if (getFoxSession().getConnection() == null) BNavRoot.INSTANCE.addNavListener(this);
  }
  
  public void sessionClosed(Throwable reason)
  {
    BNavRoot.INSTANCE.removeNavListener(this);
    OrionSession[] toClose = null;
    synchronized (sessionReg)
    {
      // The registry is copied under the lock so the sessions can be closed against a fixed
      // snapshot even if the registry changes meanwhile.
      toClose = new OrionSession[sessionReg.size()];
      toClose = (OrionSession[])sessionReg.toArray(toClose);
    }
    //Close sessions outside the sessionReg lock
    for (int sessionCtr = 0; sessionCtr < toClose.length; sessionCtr++)
    {
      // A failure closing one session is swallowed, so the remaining sessions are still closed.
      try {toClose[sessionCtr].close();}
      catch(Exception e) {}
    }
  }
  
  //endregion Fox callbacks
  
  //region Fox message helpers
  
  //region PropertyValue 
  
  /**
   * Encodes a PropertyValue array. 
   */
  void encodePropertyValues(FoxMessage fm, String msgName, PropertyValue[] propVals)
    throws Exception
  {
    // Each value becomes its own child message holding name, type spec and value string, all added
    // under msgName so decodePropertyValues can list them back in the same order.
    for(int ctr = 0; ctr < propVals.length; ctr++)
    {
      FoxMessage msg = new FoxMessage(msgName);
      msg.add("name", propVals[ctr].getProperty().getName());
      msg.add("type", propVals[ctr].getProperty().getType().getTypeSpec().encodeToString());
      msg.add("value", PropertyValue.encodeValueToString(propVals[ctr].getValue()));
      fm.add(msgName, msg);
    }
  }
  
  /**
   * Decodes an Array of PropertyValue
   */
  PropertyValue[] decodePropertyValues(OrionType type, FoxMessage fm, String msgName)
    throws Exception
  {
    FoxTuple[] msgs = fm.list(msgName);
    PropertyValue[] propVals = new PropertyValue[msgs.length];
    for(int ctr = 0; ctr < msgs.length; ctr++)
    {
      FoxMessage msg = (FoxMessage)msgs[ctr];
      String propName = msg.getString("name");
      BTypeSpec ts = (BTypeSpec)BTypeSpec.DEFAULT.decodeFromString(msg.getString("type"));
      BValue v = PropertyValue.decodeValueFromString(ts.getResolvedType(), msg.getString("value"));
      // The property is looked up by name on the caller's OrionType, so both sides must agree on
      // the type's property names.
      propVals[ctr] = new PropertyValue( type.getProperty(propName), v);
    }
    return propVals;
  }
  
  //endregion
  
  //region Parameters
  
  /**
   * Encode an array of BSimple parameters into a "params" message
   */
  void encodeParameters(FoxMessage fm, BSimple[] params)
    throws Exception
  {
    FoxMessage msgs = new FoxMessage("params");
    // The count is written separately from the children, and each child carries its own index "i",
    // so decoding places values by index rather than by arrival order.
    msgs.add("count", params.length);
    for(int ctr = 0; ctr < params.length; ctr++)
    {
      FoxMessage msg = new FoxMessage("p");
      msg.add("t", params[ctr].getType().getTypeSpec().encodeToString());
      msg.add("v", params[ctr].encodeToString());
      msg.add("i", ctr);
      msgs.add("p", msg);
    }
    fm.add("params", msgs);
  }

  /**
   * Decode the "params" message into an array of BSimples
   */
  BSimple[] decodeParameters(FoxMessage fm) 
    throws Exception
  {
    FoxMessage msgs = (FoxMessage)fm.getOptional("params");
    if (msgs == null)
    {
      // A message with no "params" child decodes to an empty array rather than null.
      return new BSimple[0];
    }
    
    int size = msgs.getInt("count");
    FoxTuple[] ms = msgs.list("p");
    // Only the first count children are read. For example, count 2 with 3 "p" children reads two
    // of them, while count 4 with 3 children throws.
    if (size < 0 || size > ms.length)
      throw new OrionException("Invalid parameter count. (" + size + ")");
    BSimple[] params = new BSimple[size];
    for(int ctr = 0; ctr < size; ctr++)
    {
      FoxMessage msg = (FoxMessage)ms[ctr];
      int i = msg.getInt("i");
      if (i < 0 || i >= size)
        throw new OrionException("Invalid parameter index. (" + i + ")");
      BTypeSpec ts = (BTypeSpec)BTypeSpec.DEFAULT.decodeFromString(msg.getString("t"));
      // A default instance of the resolved type is needed because decodeFromString is an instance
      // method that returns a new BSimple.
      BSimple bval = (BSimple)ts.getResolvedType().getInstance();
      bval = (BSimple)bval.decodeFromString(msg.getString("v"));
      params[i] = bval;
    }
    return params;
  }
  
  //endregion
  
  //endregion Fox message helpers
  
  //region Session/Circuit Registry

  /**
   * Register the session and return its id
   */
  private final int registerSession(OrionSession s)
  {
    synchronized(sessionReg)
    {
      // Ids are handed out round-robin and wrap back to 0, since nextId is taken modulo
      // Integer.MAX_VALUE-1. Ids still in use are skipped: if nextId is 5 and 5 is taken, 6 is
      // tried next.
      int id = nextId;
      nextId = (nextId+1) % (Integer.MAX_VALUE-1);
      while (sessionReg.get(id) != null)
      {
        id = nextId;
        nextId = (nextId+1) % (Integer.MAX_VALUE-1);
      }
      sessionReg.put(id, s);
      return id;
    }
  }
  
  void unregisterSession(int id)
  {
    synchronized(sessionReg)
    {
      sessionReg.remove(id);
    }
  }

  /**
   * Get a session by its id.
   */
  private final OrionSession getSession(int sessionId)
  {
    synchronized(sessionReg)
    {
      return (OrionSession)sessionReg.get(sessionId);
    }
  }
  
  /**
   * Write the session info into the request
   */
  void setSession(FoxOrionSession fs, FoxRequest req)
  {
    // Writes the same four keys that getSession(FoxMessage, FoxResponse, boolean) reads back on
    // the other side.
    req.add("dbId", ((BFoxOrionDatabase)fs.getOrionDatabase()).getId());
    req.add("sessionId", fs.getSessionId());
    req.add("autoCommit", fs.getAutoCommit());
    try { req.add("facets", fs.getFacets().encodeToString()); }
    catch(IOException ex) { throw new BajaRuntimeException(ex); }
  }

  /**
   * Get the session from the message, creating one if allowed
   */
  OrionSession getSession(FoxMessage fm, FoxResponse res, boolean reuseSession)
    throws Exception
  {

    int sessionId = fm.getInt("sessionId");
    boolean autoCommit = fm.getBoolean("autoCommit");

    OrionSession os = null;
    // An id of -1 means the client has no server session yet. A new one is created and registered
    // only when reuseSession is true; otherwise the request fails.
    if (sessionId == -1)
    {
      if (reuseSession)
      {
        String dbId = fm.getString("dbId");
        BOrionService service = (BOrionService)Sys.getService(BOrionService.TYPE);
        os = service.getOrionDatabase(dbId).createSession(
          new BasicContext(getSessionContext(), BFacets.make(fm.getString("facets"))));
        os.setAutoCommit(autoCommit);
        sessionId = registerSession(os);  //may be a different sid if collision
        // The assigned id is returned in the response so the client can adopt it through
        // assignSessionId.
        res.add("sessionId", sessionId);
      }
      else
        throw new OrionException("Invalid session id. (" + sessionId + ")");
    }
    else //(sessionId != -1)
    {
      os = getSession(sessionId);
      if (os == null)
        throw new OrionException("Invalid session id. (" + sessionId + ")");
      // The client's current autoCommit flag is sent with every message, so an existing session is
      // brought in line with it here.
      if (os.getAutoCommit() != autoCommit) os.setAutoCommit(autoCommit);
    }
    return os;
  }

  void setSession(FoxOrionSession fs, FoxCircuit fc)
    throws Exception
  {
    // This is the circuit form of setSession: the same keys are sent as a "session" message and
    // flushed, so getSession(FoxCircuit, ...) can read them first with readMessage.
    FoxMessage fm = new FoxMessage("session");
    fm.add("dbId", ((BFoxOrionDatabase)fs.getOrionDatabase()).getId());
    fm.add("sessionId", fs.getSessionId());
    fm.add("autoCommit", fs.getAutoCommit());
    try { fm.add("facets", fs.getFacets().encodeToString()); }
    catch(IOException ex) { throw new BajaRuntimeException(ex); }
    fc.writeMessage(fm);
    fc.flush();
  }

  /**
   * Get the session from the *circuit* - not from the request's *response*
   */
  OrionSession getSession(FoxCircuit fc, FoxMessage resFm, boolean reuseSession)
    throws Exception
  {
    // The session message must be the next message on the circuit, so it has to be read before any
    // other payload.
    FoxMessage fm = fc.readMessage();
    int sessionId = fm.getInt("sessionId");
    boolean autoCommit = fm.getBoolean("autoCommit");

    OrionSession os = null;
    if (sessionId == -1)
    {
      if (reuseSession)
      {
        String dbId = fm.getString("dbId");
        BOrionService service = (BOrionService)Sys.getService(BOrionService.TYPE);
        os = service.getOrionDatabase(dbId).createSession(
          new BasicContext(getSessionContext(), BFacets.make(fm.getString("facets"))));
        os.setAutoCommit(autoCommit);
        sessionId = registerSession(os);  //may be a different sid if collision
        resFm.add("sessionId", sessionId);
      }
      else
        throw new OrionException("Invalid session id. (" + sessionId + ")");
    }
    else
    {
      os = getSession(sessionId);
      if (os == null)
        throw new OrionException("Invalid session id. (" + sessionId + ")");
      else
      {
        // Unlike the request form, an existing session's id is echoed back as well, so resFm
        // always carries a sessionId on success.
        resFm.add("sessionId", sessionId);
        if (os.getAutoCommit() != autoCommit) os.setAutoCommit(autoCommit);
      }
    }
    return os;
  }
  
  FoxMessage assignSessionId(FoxOrionSession fs, FoxMessage fm)
    throws Exception
  {
    // A missing sessionId defaults to -1, meaning the server assigned none. In that case the local
    // session must already be open.
    int sessionId = fm.getInt("sessionId", -1);
    if (sessionId == -1)
    {
      if (fs.getSessionId() == -1)
        throw new OrionException("Missing session id.");
      return fm;  //already has a sessionId
    }
    // A server-assigned id is adopted by opening the local session with it.
    fs.open(sessionId);
    return fm; //same fm
  }
  
  //endregion Session/Circuit Registry

  //region Server/client sync
  
  /**
   * nav listener for category masks, to import to client
   */
  public void navEvent(NavEvent ev)
  {

    BINavNode parent = ev.getParent();
    // Events are ignored unless the parent component lives in an BOrionSpace other than a
    // BFoxOrionSpace.
    if (!(parent instanceof BComponent))
      return;

    BSpace space = ((BComponent)parent).getSpace();
    if (!(space instanceof BOrionSpace))
      return;
    if (space instanceof BFoxOrionSpace)
      return;
    // only category mask changes (event id 6) are synced
    switch(ev.getId())
    {
      case 6: break; 
      default: return;
    }

    synchronized(syncLock)
    {
      boolean startThread = false;
      // Only the first event that finds no pending buffer creates one and starts a SyncThread.
      // Later events add to the same buffer until syncToClient takes it, and the buffer stays
      // bound to the space of that first event.
      if (syncBuffer == null)
      {
        startThread = true;
        syncBuffer = new SyncBuffer((BOrionSpace)space, true);
      }

      int eventId = ev.getId(); 
      switch(eventId)
      {
        case 6: 
          syncBuffer.add(new SetCategoryMaskOp((BComponent)ev.getParent(), ev.getNewChildName()));
          break;
      }
      
      if (startThread)
        new SyncThread().start();
    } //end synchronized
  }

  /**
   * Used solely by SyncThread
   */
  private class SyncThread
    extends Thread
  {
    public void run()
    {
      // The one-second pause lets further events join the pending buffer before it is sent.
      // Exceptions from the sleep and from the send are both dropped.
      try { Thread.sleep(1000); }   //Give thread building the SyncBuffer a chance to finish up
      catch(Exception e) {}
      
      try { BOrionChannel.this.syncToClient(); }
      catch(Exception e) { }
    }
  }
  
  /**
   * When nav listener gets ev, call this with syncBuffer so we can sync data to client
   */
  void syncToClient()
    throws Exception
  {
    SyncBuffer toSend = null;
    synchronized(syncLock)
    {
      // The buffer is swapped out under the lock, so the next navEvent starts a fresh buffer and
      // thread, while the send itself happens outside the lock.
      toSend = syncBuffer;
      syncBuffer = null;
    }
    circuitHandler.sendSyncBufferToClient(toSend);
  }
  
  //endregion Server/Client Sync
  
  //region Fields
  
  /**
   * Access the type for this object.
   */
  public Type getType() { return TYPE; }

  /**
   * Type for this object.
   */
  public static final Type TYPE = Sys.loadType(BOrionChannel.class);
  
  //endregion Fields
  
  /**
   * Constructor.
   */
  public BOrionChannel()
  {
    // Passes "orion" to BFoxChannel as this channel's name.
    super("orion");
    initialize();
  }

  //region Members
  
  private final void initialize()
  {
    this.sessionReg = new IntHashMap();
    // Session ids start at 0.
    this.nextId = 0;
    this.syncLock = new Object();
    this.requestHandler  = new OrionRequest(this);
    this.circuitHandler = new OrionCircuit(this);
  }

  /**
   * Store all OrionSession objects
   */
  private IntHashMap sessionReg;
  /**
   * The next candidate id. It is read and advanced only under sessionReg's lock.
   */
  private int nextId;
  
  /**
   * Guards syncBuffer, which is shared between nav event callers and SyncThread.
   */
  private Object syncLock;
  /**
   * Null when no sync is pending; a non-null value means a SyncThread has been started and has not
   * yet taken it.
   */
  private SyncBuffer syncBuffer;
  
  /**
   * Delegate to public methods of this class
   */
  OrionRequest requestHandler;
  /**
   * Handles circuit-level work, including the batch operations used by FoxBatch subclasses and
   * sending sync buffers.
   */
  OrionCircuit circuitHandler;
  
  //endregion
  
}
