/*
 * Stores a BRef as a single SQL column holding the id of the referenced object. The constructor
 * resolves the ref's target Orion type, requires it to have exactly one key property, and gets a
 * translator for that key's value from TranslatorFactory. Every later call delegates to that key
 * translator. Bound refs write their id, unbound refs write a typed SQL null, and a null column
 * reads back as a ref carrying only the target type spec.
 */
package com.tridium.orion.priv.db.trans;

import com.tridium.orion.BRef;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionType;
import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.jdbc.RdbmsResultSet;
import com.tridium.rdb.jdbc.trans.BColumnTranslator;
import com.tridium.rdb.jdbc.trans.BSqlType;

import javax.baja.sys.BComplex;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

public class BRefTranslator extends BColumnTranslator
{
  
  public BRefTranslator(RdbmsDialect dialect, BValue metaData)
  {
    super(dialect, metaData);

    // metaData must be a BRef; its target spec fixes the referenced type for every value read
    // through this translator.
    refTypeSpec = ((BRef)metaData).getTargetTypeSpec() ;
    OrionType ot = (OrionType)refTypeSpec.getResolvedType();
    Property[] keys = ot.getKey();
    // No key, a null key array or a composite key of two or more properties throws OrionException,
    // because one column can carry only one key value.
    if (keys != null && keys.length == 1)
      refTrans = TranslatorFactory.make(dialect,
                                        ((BComplex)refTypeSpec.getInstance()).get(keys[0]));
    else
      throw new OrionException("Ref types can have only one key.");

  }

  public BSqlType getSqlType()
  {
    // The column type is the key translator's type, so a ref column is declared exactly like the
    // referenced type's key column.
    return refTrans.getSqlType();
  }

  public void setPreparedStatementValue(RdbmsPreparedStatement pstmt, int param,
                                        BValue obj, Context cx)
  {
    BRef ref = (BRef)obj;
    // A bound ref is written as its id through the key translator; an unbound ref becomes SQL
    // null, typed from the key's SQL type by lookupJdbcType.
    if (ref.isBound())
    {
      refTrans.setPreparedStatementValue(pstmt, param, ref.getId(), cx);
    }
    else
      pstmt.setNull(param, lookupJdbcType(getDialect(), refTrans.getSqlType(), cx));
  }

  public BValue getResultSetValue(RdbmsResultSet rs, int column, Context cx)
  {
    // A SQL null reads back as a ref made from the type spec alone, with no id; otherwise the key
    // translator reads the id, which must be a BSimple.
    if (rs.isNull(column))
      return BRef.make(refTypeSpec);
    else
      return BRef.make(refTypeSpec, (BSimple)refTrans.getResultSetValue(rs, column, cx));
  }

  /* Utility methods */

  // Maps the ordinal of the sql type to the dialect's jdbc type code.
  private static final int lookupJdbcType(RdbmsDialect dialect, BSqlType sqlType, Context cx)
  {
    // The dialect's JDBC type code is chosen by the ordinal of the key's SQL type, one dialect
    // getter per listed ordinal.
    switch (sqlType.getOrdinal())
    {
      case 0:
        return dialect.getJdbcTypeInt();

      case 1:
        return dialect.getJdbcTypeLong();

      case 2:
        return dialect.getJdbcTypeFloat();

      case 3:
        return dialect.getJdbcTypeDouble();

      case 4:
        return dialect.getJdbcTypeBoolean();

      case 5:
        return dialect.getJdbcTypeTimestamp();

      case 9:
        return dialect.getJdbcTypeUuid();

      case 11:
        return dialect.getJdbcTypeDate();

      case 6:
        return dialect.getJdbcTypeChar();

      case 10:
        return dialect.getJdbcTypeBlob();

      // Ordinal 7 uses CLOB only when the context facets hold the boolean "clob" as true; an
      // absent facet counts as false and gives VARCHAR.
      case 7:
        return cx.getFacets().getb("clob", false) ? dialect.getJdbcTypeClob() : dialect.getJdbcTypeVarchar();

      // Any ordinal not listed, such as 8, throws IllegalStateException, so writing an unbound ref
      // with such a key type fails.
      default:
        throw new IllegalStateException();
    }
  }

  public Type getType()
  {
    return TYPE;
  }

  private BTypeSpec refTypeSpec;
  private BColumnTranslator refTrans;


////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  public static final Type TYPE = Sys.loadType(com.tridium.orion.priv.db.trans.BRefTranslator.class);


}
