/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sync;

import java.io.IOException;
import java.util.ArrayList;

import javax.baja.space.BComponentSpace;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;

/**
 * SyncBuffer collects the changes of a space and commits them in order.
 */
public class SyncBuffer
{
  public SyncBuffer(BComponentSpace space, boolean coalesce)
  {
    this.space = space;
    this.coalesce = coalesce;
  }

  public BComponentSpace getSpace() { return space; }

  public boolean isCoalesced() { return coalesce; }

  public void add(SyncOp op) { ops.add(op); }

  public SyncOp[] list() { return (SyncOp[])ops.toArray(new SyncOp[ops.size()]); }

  /** Write the ops. */
  public void encode(SyncEncoder enc)
    throws IOException
  {
    SyncOp[] a = list();
    for (int i = 0; i < a.length; ++i) enc.write(a[i]);
    enc.end();
  }

  /** Add the ops that the decoder reads. */
  public void decode(SyncDecoder dec)
    throws IOException
  {
    for (SyncOp op = dec.read(this); op != null; op = dec.read(this)) add(op);
  }

  /** Commit without a context. */
  public void commit() throws Exception { commit(null); }

  /** Commit every op: startCommit, commitOp each, endCommit; abortCommit on failure. */
  public void commit(Context cx) throws Exception
  {
    try
    {
      SyncOp[] todo = startCommit(list(), cx);
      for (int i = 0; i < todo.length; ++i) commitOp(todo[i], cx);
      endCommit();
      ops.clear();
    }
    catch (Exception e)
    {
      abortCommit(e);
      throw e;
    }
  }

  public SyncOp[] startCommit(SyncOp[] ops, Context cx) { return ops; }

  public void commitOp(SyncOp op, Context cx) throws Exception { op.commit(cx); }

  public void endCommit() throws Exception { }

  public void abortCommit(Exception e) { }

  public BComponent findByHandle(Object handle, boolean createIfAbsent) { return space.findByHandle(handle, createIfAbsent); }

  private final BComponentSpace space;
  private final boolean coalesce;
  private final ArrayList ops = new ArrayList();
}
