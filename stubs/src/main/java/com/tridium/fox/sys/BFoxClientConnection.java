/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.fox.sys;

import java.io.IOException;
import java.util.ArrayList;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;

/**
 * BFoxClientConnection opens a Fox session to the station running in
 * this process while some Interest holds it engaged.
 */
public class BFoxClientConnection
  extends BObject
{
  /** The client channels, kept across sessions. */
  public BFoxChannelRegistry getChannels() { return channels; }

  /** The user the station sees the sessions as; null for none. */
  public BUser getUser() { return user; }

  /** Log in as the user from the next session on. */
  public void setUser(BUser user) { this.user = user; }

  /** The open session, or null. */
  public BFoxSession getSession() { return session; }

  /** Open the session now if it is not open (one try), and hold it for who. */
  public synchronized void engageNoRetry(Interest who)
    throws Exception
  {
    if (!Sys.isStationStarted()) throw new IOException("Station not running");
    if (!interests.contains(who)) interests.add(who);
    if (session != null) return;
    session = new BFoxSession(this, null, channels);
    session.open();
    for (int i = 0; i < interests.size(); ++i) ((Interest)interests.get(i)).clientOpened();
  }

  /** Release who; the session closes when no one holds it. */
  public synchronized void disengage(Interest who)
  {
    if (!interests.remove(who) || !interests.isEmpty() || session == null) return;
    session.close();
    session = null;
    who.clientClosed();
  }

  public Type getType() { return TYPE; }

  private final BFoxChannelRegistry channels = new BFoxChannelRegistry();
  private final ArrayList interests = new ArrayList();
  private BFoxSession session;
  private BUser user;

  public static final Type TYPE = Sys.loadType(BFoxClientConnection.class);

  /**
   * Interest is told when the connection's sessions open and close.
   */
  public interface Interest
  {
    public void serverOpened();

    public void serverClosed();

    public void clientOpened();

    public void clientClosed();
  }
}
