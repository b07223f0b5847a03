/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.query;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BNull is the null literal of a query.
 */
public final class BNull
  extends BSimple
{
  /** The null literal. */
  public static final BNull NULL = new BNull();

  private BNull() { }

  public String encodeToString() { return "null"; }

  public BObject decodeFromString(String s) { return NULL; }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BNull.class);
}
