/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

/**
 * Unchecked exception of the baja runtime.
 */
public class BajaRuntimeException
  extends RuntimeException
{
  public BajaRuntimeException(String msg) { super(msg); }

  public BajaRuntimeException(Throwable cause) { super(cause); }

  public BajaRuntimeException(String msg, Throwable cause) { super(msg, cause); }
}
