/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.user;

import javax.baja.sys.BAbstractService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BUserService holds the station's users as children.
 */
public class BUserService
  extends BAbstractService
{
  /** The user of the name, or null. */
  public BUser getUser(String name)
  {
    BUser[] u = (BUser[])getChildren(BUser.class);
    for (int i = 0; i < u.length; ++i) if (u[i].getUsername().equals(name)) return u[i];
    return null;
  }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BUserService.class);
}
