/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.rdb.ddl;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BOnDelete is the action of a foreign key when its target row goes.
 */
public final class BOnDelete
  extends BFrozenEnum
{
  public static final BOnDelete noAction = new BOnDelete(0);
  public static final BOnDelete cascade = new BOnDelete(1);
  public static final BOnDelete setNull = new BOnDelete(2);

  public static final BOnDelete DEFAULT = noAction;

  public static BOnDelete make(int ordinal) { return (BOnDelete)noAction.getRange().get(ordinal, false); }

  /** The SQL of the action. */
  public String toSql() { return getOrdinal() == 1 ? "CASCADE" : getOrdinal() == 2 ? "SET NULL" : "NO ACTION"; }

  private BOnDelete(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BOnDelete.class);
}
