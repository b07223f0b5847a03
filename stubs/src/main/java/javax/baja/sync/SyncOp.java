/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sync;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;

/**
 * SyncOp is one change to a component of a space.
 */
public abstract class SyncOp
{
  protected SyncOp(BComponent component, int id)
  {
    this.component = component;
    this.id = id;
  }

  public BComponent getComponent() { return component; }

  public int getId() { return id; }

  /** Apply the change. */
  public abstract void commit(Context cx) throws Exception;

  private final BComponent component;
  private final int id;
}
