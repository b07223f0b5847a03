/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.security;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BPermissions is a set of permission bits: operator and admin levels of
 * read, write and invoke.
 */
public final class BPermissions
  extends BSimple
{
  public static final int OPERATOR_READ   = 0x0001;
  public static final int OPERATOR_WRITE  = 0x0002;
  public static final int OPERATOR_INVOKE = 0x0004;
  public static final int ADMIN_READ      = 0x0008;
  public static final int ADMIN_WRITE     = 0x0010;

  public static BPermissions make(int mask) { return new BPermissions(mask); }

  private BPermissions(int mask) { this.mask = mask; }

  public int getMask() { return mask; }

  public boolean has(int bits) { return (mask & bits) == bits; }

  public boolean hasOperatorRead() { return has(OPERATOR_READ); }
  public boolean hasOperatorWrite() { return has(OPERATOR_WRITE); }
  public boolean hasOperatorInvoke() { return has(OPERATOR_INVOKE); }
  public boolean hasAdminRead() { return has(ADMIN_READ); }
  public boolean hasAdminWrite() { return has(ADMIN_WRITE); }

  /**
   * This stub writes the mask in hex, unlike Niagara, which writes letters: lower case for
   * operator bits, upper case for admin bits.
   */
  public String encodeToString() { return Integer.toHexString(mask); }

  public BObject decodeFromString(String s) { return make(Integer.parseInt(s, 16)); }

  public Type getType() { return TYPE; }

  private final int mask;

  public static final BPermissions all = new BPermissions(0x3f);
  public static final BPermissions none = new BPermissions(0);
  public static final BPermissions DEFAULT = none;
  public static final Type TYPE = Sys.loadType(BPermissions.class);
}
