/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.driver;

import javax.baja.sys.BAbstractService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BDriverContainer is the station's service that holds its driver networks.
 */
public class BDriverContainer
  extends BAbstractService
{
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BDriverContainer.class);
}
