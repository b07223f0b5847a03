/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.rdb;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BRdbmsNetwork holds the station's RDBMS.
 */
public class BRdbmsNetwork
  extends BComponent
{
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BRdbmsNetwork.class);
}
