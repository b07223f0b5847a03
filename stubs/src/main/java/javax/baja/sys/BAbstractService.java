/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

import javax.baja.status.BStatus;

/**
 * BAbstractService is the base of the station's services.
 */
public abstract class BAbstractService
  extends BComponent
  implements BIService
{
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);

  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);

  public BStatus getStatus() { return (BStatus)get(status); }

  public Type[] getServiceTypes() { return new Type[] { getType() }; }

  public void serviceStarted() throws Exception { }

  public void serviceStopped() throws Exception { }

  /** Put the service in fault with the cause. */
  public void configFatal(String cause)
  {
    set(status, BStatus.make(BStatus.FAULT), null);
    setString(faultCause, cause, null);
  }

  public static final Type TYPE = Sys.loadType(BAbstractService.class);
}
