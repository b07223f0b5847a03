/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sync;

import javax.baja.space.BComponentSpace;
import javax.baja.sys.Context;

/**
 * Transaction is a sync buffer of changes of a space, committed together
 * in its context.
 */
public abstract class Transaction
  extends SyncBuffer
{
  protected Transaction(BComponentSpace space, Context cx)
  {
    super(space, true);
    this.cx = cx;
  }

  /** Commit in the transaction's context. */
  public void commit() throws Exception { commit(cx); }

  private final Context cx;
}
