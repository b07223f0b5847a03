/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.query;

import javax.baja.sys.BajaRuntimeException;

/**
 * QueryRuntimeException reports a query that cannot be compiled or run.
 */
public class QueryRuntimeException
  extends BajaRuntimeException
{
  public QueryRuntimeException(String msg) { super(msg); }

  public QueryRuntimeException(Throwable cause) { super(cause); }
}
