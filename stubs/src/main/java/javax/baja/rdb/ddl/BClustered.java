/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.rdb.ddl;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BClustered tells whether an index is clustered.
 */
public final class BClustered
  extends BFrozenEnum
{
  public static final BClustered unspecified = new BClustered(0);
  public static final BClustered clustered = new BClustered(1);
  public static final BClustered nonClustered = new BClustered(2);

  public static final BClustered DEFAULT = unspecified;

  private BClustered(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BClustered.class);
}
