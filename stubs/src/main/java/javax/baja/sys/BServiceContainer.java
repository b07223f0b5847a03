/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

/**
 * BServiceContainer holds the services of a station.
 */
public class BServiceContainer
  extends BComponent
{
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BServiceContainer.class);
}
