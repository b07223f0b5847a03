/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.security;

import javax.baja.category.BCategoryMask;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.Context;

/**
 * BIProtected is an object with permissions and categories.
 */
public interface BIProtected
{
  public BPermissions getPermissions(Context cx);

  public boolean canRead(OrdTarget target);

  public boolean canWrite(OrdTarget target);

  public boolean canInvoke(OrdTarget target);

  public BCategoryMask getCategoryMask();

  public BCategoryMask getAppliedCategoryMask();
}
