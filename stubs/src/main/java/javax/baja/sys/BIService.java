/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

/**
 * BIService is a component the station finds by type.
 */
public interface BIService
  extends BInterface
{
  public Type[] getServiceTypes();

  public void serviceStarted() throws Exception;

  public void serviceStopped() throws Exception;

  public static final Type TYPE = Sys.loadType(BIService.class);
}
