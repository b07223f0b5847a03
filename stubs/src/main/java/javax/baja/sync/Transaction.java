/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sync;

import javax.baja.space.BComponentSpace;
import javax.baja.sys.Context;

/**
 * Transaction batches changes of a space in a sync buffer and commits
 * them together.
 */
public abstract class Transaction
{
  protected Transaction(BComponentSpace space, Context cx)
  {
    this.buffer = space.makeSyncBuffer(true);
    this.cx = cx;
  }

  public SyncBuffer getSyncBuffer() { return buffer; }

  public Context getContext() { return cx; }

  public void commit() throws Exception { buffer.commit(cx); }

  private final SyncBuffer buffer;
  private final Context cx;
}
