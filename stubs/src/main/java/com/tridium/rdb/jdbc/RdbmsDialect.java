/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.rdb.jdbc;

import java.sql.Types;

import javax.baja.rdb.RdbmsContext;

/**
 * RdbmsDialect is the SQL dialect of HSQLDB: keys come back as JDBC
 * generated keys, batches are supported, identifiers are not quoted.
 */
public class RdbmsDialect
  implements RdbmsContext
{
  /** 0 = sequence, 1 = JDBC generated keys, 2 = identity lookup. */
  public int getInsertionMode() { return 1; }

  public String getIdentityLookup() { return "CALL IDENTITY()"; }

  public String getSequenceLookup(String table) { return "CALL NEXT VALUE FOR " + table + "_SEQ"; }

  public int getMaxConstraintName() { return 128; }

  public int getMaxIndexName() { return 128; }

  public boolean supportsBatchInsert() { return true; }
  public boolean supportsBatchUpdate() { return true; }
  public boolean supportsBatchDelete() { return true; }

  public int getJdbcTypeInt() { return Types.INTEGER; }
  public int getJdbcTypeLong() { return Types.BIGINT; }
  public int getJdbcTypeFloat() { return Types.REAL; }
  public int getJdbcTypeDouble() { return Types.DOUBLE; }
  public int getJdbcTypeBoolean() { return Types.BOOLEAN; }
  public int getJdbcTypeTimestamp() { return Types.TIMESTAMP; }
  public int getJdbcTypeUuid() { return Types.VARCHAR; }
  public int getJdbcTypeDate() { return Types.DATE; }
  public int getJdbcTypeChar() { return Types.CHAR; }
  public int getJdbcTypeBlob() { return Types.BLOB; }
  public int getJdbcTypeClob() { return Types.CLOB; }
  public int getJdbcTypeVarchar() { return Types.VARCHAR; }
}
