/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.fox.sys;

import javax.baja.sys.BInterface;

/**
 * BIFoxProxySpace is a space that a client session mirrors from the station.
 */
public interface BIFoxProxySpace
  extends BInterface
{
  /** Called once when the session makes the space. */
  public void init(BFoxSession session)
    throws Exception;

  /** Called when the session closes. */
  public void cleanup(BFoxSession session)
    throws Exception;
}
