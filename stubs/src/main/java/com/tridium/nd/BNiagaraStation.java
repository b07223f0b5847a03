/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.nd;

import com.tridium.fox.sys.BFoxClientConnection;

import javax.baja.driver.BDevice;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BNiagaraStation is a station seen as a device; here it is always the
 * station running in this process.
 */
public class BNiagaraStation
  extends BDevice
{
  /** The Fox connection to the station. */
  public BFoxClientConnection getClientConnection() { return connection; }

  public Type getType() { return TYPE; }

  private final BFoxClientConnection connection = new BFoxClientConnection();

  public static final Type TYPE = Sys.loadType(BNiagaraStation.class);
}
