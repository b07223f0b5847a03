/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.rdb.jdbc;

import javax.baja.sys.BajaRuntimeException;

/**
 * RdbmsException carries a SQLException unchecked.
 */
public class RdbmsException
  extends BajaRuntimeException
{
  public RdbmsException(Throwable cause) { super(cause.getMessage(), cause); }
}
