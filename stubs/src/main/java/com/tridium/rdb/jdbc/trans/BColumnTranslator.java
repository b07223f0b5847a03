/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.rdb.jdbc.trans;

import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsException;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.jdbc.RdbmsResultSet;

import java.sql.Timestamp;

import javax.baja.agent.AgentList;
import javax.baja.io.BogDecoder;
import javax.baja.io.BogEncoder;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BDate;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BFloat;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BUuid;

/**
 * BColumnTranslator moves values of one type between baja and a column.
 * makeTranslator gives the translator registered as an agent on the
 * value's type, else the built-in one for simple and complex values
 * (complex values are stored as their Bog text).
 */
public class BColumnTranslator
  extends BObject
{
  public BColumnTranslator(RdbmsDialect dialect, BValue metaData)
  {
    this.dialect = dialect;
    this.metaData = metaData;
  }

  public static BColumnTranslator makeTranslator(RdbmsDialect dialect, BValue metaData)
  {
    AgentList agents = Sys.getRegistry().getAgents(metaData.getType().getTypeInfo());
    for (int i = 0; i < agents.size(); ++i)
    {
      Class c = agents.get(i).getAgentType().getType().getTypeClass();
      if (!BColumnTranslator.class.isAssignableFrom(c)) continue;
      try { return (BColumnTranslator)c.getConstructor(new Class[] { RdbmsDialect.class, BValue.class }).newInstance(new Object[] { dialect, metaData }); }
      catch (java.lang.reflect.InvocationTargetException e)
      {
        if (e.getTargetException() instanceof RuntimeException) throw (RuntimeException)e.getTargetException();
        throw new RdbmsException(e.getTargetException());
      }
      catch (Exception e) { throw new RdbmsException(e); }
    }
    return new BColumnTranslator(dialect, metaData);
  }

  public RdbmsDialect getDialect() { return dialect; }

  public BSqlType getSqlType()
  {
    if (metaData instanceof BInteger || metaData instanceof BEnum) return BSqlType.sqlInteger;
    if (metaData instanceof BLong) return BSqlType.sqlBigint;
    if (metaData instanceof BFloat) return BSqlType.sqlReal;
    if (metaData instanceof BDouble) return BSqlType.sqlDouble;
    if (metaData instanceof BBoolean) return BSqlType.sqlBoolean;
    if (metaData instanceof BAbsTime) return BSqlType.sqlTimestamp;
    if (metaData instanceof BDate) return BSqlType.sqlDate;
    if (metaData instanceof BUuid) return BSqlType.sqlUuid;
    return BSqlType.sqlVarchar;
  }

  public void setPreparedStatementValue(RdbmsPreparedStatement ps, int param, BValue v, Context cx)
  {
    ps.setObject(param, toJdbc(v));
  }

  public BValue getResultSetValue(RdbmsResultSet rs, int column, Context cx)
  {
    Object o = rs.getObject(column);
    if (o == null) return metaData;
    try
    {
      switch (getSqlType().getOrdinal())
      {
        case 0:
          int i = ((Number)o).intValue();
          if (metaData instanceof BDynamicEnum) return BDynamicEnum.make(i, ((BEnum)metaData).getRange());
          if (metaData instanceof BEnum) return ((BEnum)metaData).getRange().get(i, false);
          return BInteger.make(i);
        case 1: return BLong.make(((Number)o).longValue());
        case 2: return BFloat.make(((Number)o).floatValue());
        case 3: return BDouble.make(((Number)o).doubleValue());
        case 4: return BBoolean.make(((Boolean)o).booleanValue());
        case 5: return BAbsTime.make(((Timestamp)o).getTime());
        case 11: return (BValue)BDate.NULL.decodeFromString(o.toString());
        default:
          String s = o instanceof java.sql.Clob ? ((java.sql.Clob)o).getSubString(1, (int)((java.sql.Clob)o).length()) : o.toString();
          if (metaData instanceof BComplex) return BogDecoder.unmarshal(s);
          return (BValue)((BSimple)metaData).decodeFromString(s);
      }
    }
    catch (RuntimeException e) { throw e; }
    catch (Exception e) { throw new RdbmsException(e); }
  }

  private Object toJdbc(BValue v)
  {
    try
    {
      switch (getSqlType().getOrdinal())
      {
        case 0: return Integer.valueOf(v instanceof BEnum ? ((BEnum)v).getOrdinal() : ((BInteger)v).getInt());
        case 1: return Long.valueOf(((BLong)v).getLong());
        case 2: return Float.valueOf(((BFloat)v).getFloat());
        case 3: return Double.valueOf(((BDouble)v).getDouble());
        case 4: return Boolean.valueOf(((BBoolean)v).getBoolean());
        case 5: return ((BAbsTime)v).isNull() ? null : new Timestamp(((BAbsTime)v).getMillis());
        case 11: return ((BDate)v).isNull() ? null : java.sql.Date.valueOf(((BDate)v).encodeToString());
        default: return v instanceof BComplex ? BogEncoder.marshal(v) : ((BSimple)v).encodeToString();
      }
    }
    catch (java.io.IOException e) { throw new RdbmsException(e); }
  }

  public Type getType() { return TYPE; }

  private final RdbmsDialect dialect;
  private final BValue metaData;

  public static final Type TYPE = Sys.loadType(BColumnTranslator.class);
}
