/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.naming;

import javax.baja.security.BIProtected;
import javax.baja.security.BPermissions;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

/**
 * OrdTarget is the result of resolving an ord: the object and the
 * context it was resolved in.
 */
public class OrdTarget
{
  public OrdTarget(OrdTarget base, BObject object)
  {
    this(base, object, base == null ? null : base.getContext());
  }

  public OrdTarget(OrdTarget base, BObject object, Context cx)
  {
    this.base = base;
    this.object = object;
    this.cx = cx;
  }

  public BObject get() { return object; }

  public Context getContext() { return cx; }

  /** The permissions of the context's user on the target. */
  public BPermissions getPermissionsForTarget()
  {
    if (object instanceof BIProtected) return ((BIProtected)object).getPermissions(cx);
    return BPermissions.all;
  }

  private final OrdTarget base;
  private final BObject object;
  private final Context cx;
}
