/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.fox.sys;

import com.tridium.fox.session.FoxCircuit;
import com.tridium.fox.session.FoxRequest;
import com.tridium.fox.session.FoxResponse;
import com.tridium.fox.session.InvalidCommandException;

import java.io.IOException;

import javax.baja.security.BIProtected;
import javax.baja.security.BPermissions;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;

/**
 * BFoxChannel is one named channel at one end of a Fox session.  Its
 * peer is the channel of the same name at the other end, made there of
 * the same type on first use.
 */
public abstract class BFoxChannel
  extends BComponent
{
  protected BFoxChannel(String name) { this.name = name; }

////////////////////////////////////////////////////////////////
// Callbacks
////////////////////////////////////////////////////////////////

  /** Answer a request sent by the peer. */
  public FoxResponse process(FoxRequest request)
    throws Exception
  {
    throw new InvalidCommandException(request.command);
  }

  /** Serve a circuit opened by the peer; it is closed when this returns. */
  public void circuitOpened(FoxCircuit circuit)
    throws Exception
  {
    throw new InvalidCommandException(circuit.command);
  }

  /** Called when the session opens, or when the channel joins an open one. */
  public void sessionOpened()
    throws Exception
  {
  }

  /** Called when the session closes. */
  public void sessionClosed(Throwable reason)
  {
  }

////////////////////////////////////////////////////////////////
// Peer
////////////////////////////////////////////////////////////////

  /** A new request of the command. */
  public FoxRequest makeRequest(String command) { return new FoxRequest(command); }

  /** The peer's response to the request, processed on this thread. */
  public FoxResponse sendSync(FoxRequest request)
    throws Exception
  {
    // The peer gets this same request object, unencoded, and runs process() on the calling thread,
    // unlike Niagara, where sendSync sends the request over the session's network connection.
    return peer().process(request);
  }

  /** Open a circuit; the peer serves its end on a thread of its own. */
  public FoxCircuit openCircuit(String command)
    throws Exception
  {
    BFoxChannel peer = peer();
    FoxCircuit[] c = FoxCircuit.pair(command);
    Thread t = new Thread(() ->
    {
      try { peer.circuitOpened(c[1]); }
      catch (Throwable e) { e.printStackTrace(); }
      finally { c[1].close(); }
    }, "FoxCircuit:" + command);
    t.setDaemon(true);
    t.start();
    return c[0];
  }

  private BFoxChannel peer()
    throws IOException
  {
    BFoxSession s = getFoxSession();
    if (s == null) throw new IOException("Fox session not open");
    return s.peer.channels.channel(name, this);
  }

////////////////////////////////////////////////////////////////
// Session
////////////////////////////////////////////////////////////////

  /** The session the channel runs in, or null when none is open. */
  public BFoxSession getFoxSession()
  {
    return getParent() instanceof BFoxChannelRegistry ? ((BFoxChannelRegistry)getParent()).session : null;
  }

  /** The context of the session's user. */
  public Context getSessionContext() { return getFoxSession().cx; }

  /** The session user's permissions on a protected object, else on the station. */
  public BPermissions getPermissionsFor(Object obj)
  {
    BIProtected p = obj instanceof BIProtected ? (BIProtected)obj : Sys.getStation();
    return p.getPermissions(getSessionContext());
  }

  private final String name;
}
