/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sync;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.baja.sys.Context;

/**
 * SyncEncoder writes the ops of a sync buffer to a stream: per op its
 * id, its component's handle and its mask, then -1.
 */
public class SyncEncoder
{
  public SyncEncoder(OutputStream out, Context cx) { this.out = new DataOutputStream(out); }

  /** Write one category mask op. */
  void write(SyncOp op)
    throws IOException
  {
    out.writeInt(op.getId());
    out.writeUTF(String.valueOf(op.getComponent().getHandle()));
    out.writeUTF(((SetCategoryMaskOp)op).getMask().encodeToString());
  }

  /** Mark the end of the ops. */
  void end()
    throws IOException
  {
    out.writeInt(-1);
  }

  public void flush()
    throws IOException
  {
    out.flush();
  }

  private final DataOutputStream out;
}
