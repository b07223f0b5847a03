/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.status;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BStatus is a set of status bits.
 */
public final class BStatus
  extends BSimple
{
  public static final int DISABLED = 0x01;
  public static final int FAULT    = 0x02;

  public static BStatus make(int bits) { return bits == 0 ? ok : new BStatus(bits); }

  private BStatus(int bits) { this.bits = bits; }

  public boolean isFault() { return (bits & FAULT) != 0; }

  public boolean isDisabled() { return (bits & DISABLED) != 0; }

  public boolean isOk() { return bits == 0; }

  public String encodeToString() { return Integer.toHexString(bits); }

  public BObject decodeFromString(String s) { return make(Integer.parseInt(s, 16)); }

  public Type getType() { return TYPE; }

  private final int bits;

  public static final BStatus ok = new BStatus(0);
  public static final BStatus DEFAULT = ok;
  public static final Type TYPE = Sys.loadType(BStatus.class);
}
