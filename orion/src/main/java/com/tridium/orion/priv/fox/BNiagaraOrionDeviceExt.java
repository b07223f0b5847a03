/*
 * Device extension under a Niagara station that reports whether Orion on that station answers. Its
 * status is recomputed from the parent device's status, the enabled flag and faultCause whenever
 * this class changes one of them, and the ping action sets or clears faultCause after a round trip
 * over the connection's shared "orion" channel. As a connection interest it creates a fresh
 * BFoxOrionSpace when the client side opens and drops it on close.
 */
package com.tridium.orion.priv.fox;

import com.tridium.fox.sys.BFoxClientConnection;
import com.tridium.nd.BINiagaraDeviceExt;
import com.tridium.nd.BNiagaraStation;
import com.tridium.orion.BOrionDeviceExt;

import javax.baja.driver.BDevice;
import javax.baja.log.Log;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BIMixIn;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNiagaraOrionDeviceExt
  extends BOrionDeviceExt
  implements  BINiagaraDeviceExt, 
              BFoxClientConnection.Interest,
              BIMixIn
{

  /**
   * Slot for the <code>enabled</code> property.
   * @see #getEnabled
   * @see #setEnabled
   */
  public static final Property enabled = newProperty(0, true, null);
  
  /**
   * Get the <code>enabled</code> property.
   * @see #enabled
   */
  public boolean getEnabled() { return getBoolean(enabled); }
  
  /**
   * Set the <code>enabled</code> property.
   * @see #enabled
   */
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }
  
  //////////////////////////////////////////////////////////////
  // Property "status"
  //////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>status</code> property.
   * @see #getStatus
   * @see #setStatus
   */
  public static final Property status = newProperty(Flags.READONLY|Flags.TRANSIENT, BStatus.ok, null);
  
  /**
   * Get the <code>status</code> property.
   * @see #status
   */
  public BStatus getStatus() { return (BStatus)get(status); }
  
  /**
   * Set the <code>status</code> property.
   * @see #status
   */
  public void setStatus(BStatus v) { set(status, v, null); }
  
  //////////////////////////////////////////////////////////////
  // Property "faultCause"
  //////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>faultCause</code> property.
   * @see #getFaultCause
   * @see #setFaultCause
   */
  public static final Property faultCause = newProperty(Flags.READONLY|Flags.TRANSIENT, "", null);
  
  /**
   * Get the <code>faultCause</code> property.
   * @see #faultCause
   */
  public String getFaultCause() { return getString(faultCause); }
  
  /**
   * Set the <code>faultCause</code> property.
   * @see #faultCause
   */
  public void setFaultCause(String v) { setString(faultCause, v, null); }
  
  //////////////////////////////////////////////////////////////
  // Action "ping"
  //////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>ping</code> action.
   * @see #ping()
   */
  public static final Action ping = newAction(Flags.ASYNC, null);
  
  /**
   * Invoke the <code>ping</code> action.
   * @see #ping
   */
  public void ping() { invoke(ping, null, null); }
  
  /**
   * Example: device not disabled, enabled true and faultCause "Orion ping failed." gives FAULT
   * only; disabling the device or the extension adds DISABLED, and an empty cause removes FAULT.
   * Without a device nothing changes.
   */
  public void updateStatus()
  {
    BDevice dev = getDevice();
    if (dev == null)
      return;
    int flags = 0;
    if (dev.getStatus().isDisabled() || !getEnabled())
      flags |= BStatus.DISABLED;
    if (getFaultCause().length() != 0)
      flags |= BStatus.FAULT;
    setStatus(BStatus.make(flags));
  }
  
  /**
   * The cause is stored before the status is recomputed because updateStatus reads it.
   */
  public void setFault(String faultCause)
  {
    setFaultCause(faultCause);
    updateStatus();
  }
  
  /**
   * An empty cause is what removes FAULT in updateStatus.
   */
  public void clearFault()
  {
    setFaultCause("");
    updateStatus();
  }
  
  /**
   * Shown as "Orion" whatever slot name the extension has.
   */
  public String getDisplayNameInParent(Context context)
  {
    return "Orion";
  }
  
  /**
   * Status is transient and starts as ok, so it is recomputed once the component starts.
   */
  public void started()
  {
    updateStatus();
  }
  
  public void stopped()
  {
  }
  
  /**
   * Only enabled triggers a recompute in this method; fault changes recompute through setFault and
   * clearFault.
   */
  public void changed(Property property, Context context)
  {
    if (property.equals(enabled))
      updateStatus();
  }
  
  public final BFoxClientConnection getClientConnection()
  {
    // The parent must be a BNiagaraStation, or the cast throws.
    return ((BNiagaraStation)getParent()).getClientConnection();
  }
  
  /**
   * Same get-or-create of the "orion" channel as in BFoxOrionSpace, but locked on this extension.
   */
  public synchronized BOrionChannel getChannel()
  {
    BOrionChannel channel = (BOrionChannel) getClientConnection().getChannels().get("orion");
    if (channel == null)
    {
      channel = new BOrionChannel();
      getClientConnection().getChannels().add("orion", channel);
    }
    return channel;
  }
  
  public void serverOpened()
  {
  }
  
  public void serverClosed()
  {
  }
  
  public void clientOpened()
  {
    // Each client open gets a new space that has not yet been initialized; close drops the
    // reference.
    orionSpace = new BFoxOrionSpace();
  }
  
  public void clientClosed()
  {
    orionSpace = null;
  }
  
  public void doPing()
  {
    BFoxClientConnection client = getClientConnection();
    try
    {
      // engageNoRetry keeps the connection in use for this interest during the ping.
      client.engageNoRetry(this);
      getChannel().requestHandler.ping();
      // Reached only when the ping returns normally.
      clearFault();
    }
    catch (Exception e)
    {
      // Any exception becomes the fixed fault text; details go only to the printed stack trace.
      e.printStackTrace();
      setFault("Orion ping failed.");
    }
    finally
    {
      // Releases the engagement whether the ping succeeded or threw.
      client.disengage(this);
    }
  }
  
  public BIcon getIcon()
  {
    return icon;
  }
  
  private BFoxOrionSpace orionSpace;
  /**
   * Loaded from the orion module's resources and returned by getIcon.
   */
  private static final BIcon icon = BIcon.make("module://orion/rc/orion.png");
  private static final Log log = Log.getLog("orion.nd");

  //////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNiagaraOrionDeviceExt.class);

}
