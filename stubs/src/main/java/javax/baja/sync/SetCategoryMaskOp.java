/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sync;

import javax.baja.category.BCategoryMask;
import javax.baja.security.PermissionException;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;

/**
 * SetCategoryMaskOp sets the category mask of a component.
 */
public class SetCategoryMaskOp
  extends SyncOp
{
  public SetCategoryMaskOp(BComponent component, BCategoryMask mask)
  {
    super(component, 7);
    this.mask = mask;
  }

  /** The op of a nav event, which carries the mask encoded as its child name. */
  public SetCategoryMaskOp(BComponent component, String mask) { this(component, BCategoryMask.make(mask)); }

  public BCategoryMask getMask() { return mask; }

  /** Set the mask; the user of the context needs admin write on the component. */
  public void commit(Context cx)
  {
    if (cx != null && !getComponent().getPermissions(cx).hasAdminWrite()) throw new PermissionException("Insufficient Permission");
    getComponent().setCategoryMask(mask, cx);
  }

  private final BCategoryMask mask;
}
