/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sync;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.baja.sys.BComponent;

/**
 * SyncDecoder reads back what a SyncEncoder wrote, and nothing beyond it.
 */
public class SyncDecoder
{
  public SyncDecoder(InputStream in) { this.in = new DataInputStream(in); }

  /** The next op, its component found by handle in the buffer; null at the end. */
  SyncOp read(SyncBuffer buffer)
    throws IOException
  {
    if (in.readInt() < 0) return null;
    String handle = in.readUTF();
    String mask = in.readUTF();
    BComponent c = buffer.findByHandle(handle, false);
    if (c == null) throw new IOException("Unknown handle: " + handle);
    return new SetCategoryMaskOp(c, mask);
  }

  private final DataInputStream in;
}
