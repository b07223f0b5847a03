/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.fox.sys;

import java.util.HashMap;
import java.util.Iterator;

import javax.baja.naming.BISession;
import javax.baja.space.BSpace;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Version;

/**
 * BFoxSession is one end of a Fox session.  Both ends live in this
 * process: the client end on a BFoxClientConnection, and its peer, the
 * station's end, with channels of its own.
 */
public class BFoxSession
  extends BObject
  implements BISession
{
  BFoxSession(BFoxClientConnection connection, BFoxSession peer, BFoxChannelRegistry channels)
  {
    this.connection = connection;
    this.channels = channels;
    this.peer = peer != null ? peer : new BFoxSession(null, this, new BFoxChannelRegistry());
    this.cx = new BasicContext((connection != null ? connection : this.peer.connection).getUser());
  }

  /** The connection of the client end; null at the station's end. */
  public BFoxClientConnection getConnection() { return connection; }

  /** The station's service of the type. */
  public BComponent getService(Type type) { return Sys.getService(type); }

  /** The session's proxy space of the type, made and initialized on first use. */
  public synchronized BSpace getProxySpace(Type type)
  {
    BSpace s = (BSpace)spaces.get(type);
    if (s == null)
    {
      s = (BSpace)type.getInstance();
      s.setSession(this);
      try { ((BIFoxProxySpace)s).init(this); }
      catch (Exception e) { throw new BajaRuntimeException(e); }
      spaces.put(type, s);
    }
    return s;
  }

  /** fw(404, moduleName): the station's version of the module, which is this host's. */
  public Object fw(int id, Object a, Object b, Object c, Object d)
  {
    return id == 404 ? HOST_VERSION : super.fw(id, a, b, c, d);
  }

  void open()
  {
    peer.channels.open(peer);
    channels.open(this);
  }

  synchronized void close()
  {
    for (Iterator i = spaces.values().iterator(); i.hasNext(); )
    {
      try { ((BIFoxProxySpace)i.next()).cleanup(this); }
      catch (Exception e) { e.printStackTrace(); }
    }
    channels.close();
    peer.channels.close();
  }

  public Type getType() { return TYPE; }

  final BFoxSession peer;
  final BFoxChannelRegistry channels;
  final Context cx;
  private final BFoxClientConnection connection;
  private final HashMap spaces = new HashMap();

  private static final Version HOST_VERSION = new Version(new int[] { 4, 0 });
  public static final Type TYPE = Sys.loadType(BFoxSession.class);
}
