/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.rdb.jdbc.trans;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BSqlType is the SQL type of a column.
 */
public final class BSqlType
  extends BFrozenEnum
{
  public static final BSqlType sqlInteger = new BSqlType(0);
  public static final BSqlType sqlBigint = new BSqlType(1);
  public static final BSqlType sqlReal = new BSqlType(2);
  public static final BSqlType sqlDouble = new BSqlType(3);
  public static final BSqlType sqlBoolean = new BSqlType(4);
  public static final BSqlType sqlTimestamp = new BSqlType(5);
  public static final BSqlType sqlChar = new BSqlType(6);
  public static final BSqlType sqlVarchar = new BSqlType(7);
  public static final BSqlType sqlUuid = new BSqlType(9);
  public static final BSqlType sqlBlob = new BSqlType(10);
  public static final BSqlType sqlDate = new BSqlType(11);

  public static final BSqlType DEFAULT = sqlVarchar;

  private BSqlType(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BSqlType.class);
}
