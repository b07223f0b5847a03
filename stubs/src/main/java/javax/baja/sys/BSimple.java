/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * BSimple is an immutable value that encodes to and from a string.
 */
public abstract class BSimple
  extends BValue
{
  public BValue newCopy(boolean exact) { return this; }

  public abstract String encodeToString() throws IOException;

  public abstract BObject decodeFromString(String s) throws IOException;

  public void encode(DataOutput out) throws IOException { out.writeUTF(encodeToString()); }

  public BObject decode(DataInput in) throws IOException { return decodeFromString(in.readUTF()); }

  public String toString(Context cx)
  {
    try { return encodeToString(); }
    catch (IOException e) { return super.toString(cx); }
  }

  public boolean equals(Object o)
  {
    if (o == this) return true;
    if (o == null || o.getClass() != getClass()) return false;
    try { return encodeToString().equals(((BSimple)o).encodeToString()); }
    catch (IOException e) { return false; }
  }

  public int hashCode()
  {
    try { return encodeToString().hashCode(); }
    catch (IOException e) { return 0; }
  }

  public static final Type TYPE = Sys.loadType(BSimple.class);
}
