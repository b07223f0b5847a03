/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.fox.sys;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BFoxChannelRegistry holds the channels of one end of a session, by name.
 */
public class BFoxChannelRegistry
  extends BComponent
{
  /** A channel added while the session is open is told it is open. */
  public void added(Property p, Context cx)
  {
    if (session == null) return;
    try { ((BFoxChannel)get(p)).sessionOpened(); }
    catch (Exception e) { e.printStackTrace(); }
  }

  /** The channel of the name, made of the type of like if missing. */
  synchronized BFoxChannel channel(String name, BFoxChannel like)
  {
    BFoxChannel c = (BFoxChannel)get(name);
    if (c == null) add(name, c = (BFoxChannel)like.getType().getInstance());
    return c;
  }

  void open(BFoxSession s)
  {
    session = s;
    BComponent[] c = getChildComponents();
    for (int i = 0; i < c.length; ++i) added(c[i].getPropertyInParent(), null);
  }

  void close()
  {
    BComponent[] c = getChildComponents();
    for (int i = 0; i < c.length; ++i) ((BFoxChannel)c[i]).sessionClosed(null);
    session = null;
  }

  public Type getType() { return TYPE; }

  BFoxSession session;

  public static final Type TYPE = Sys.loadType(BFoxChannelRegistry.class);
}
