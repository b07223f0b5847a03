/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.util;

import java.util.UUID;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BUuid is a universally unique id.
 */
public final class BUuid
  extends BSimple
{
  public static BUuid make() { return new BUuid(UUID.randomUUID().toString()); }

  private BUuid(String s) { this.value = s; }

  public String encodeToString() { return value; }

  public BObject decodeFromString(String s) { return s.length() == 0 || s.equals("null") ? NULL : new BUuid(s); }

  public Type getType() { return TYPE; }

  private final String value;

  public static final BUuid NULL = new BUuid("null");
  public static final BUuid DEFAULT = NULL;
  public static final Type TYPE = Sys.loadType(BUuid.class);
}
