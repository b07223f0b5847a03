/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.naming;

/**
 * Thrown for an ord that does not resolve.
 */
public class UnresolvedException
  extends RuntimeException
{
  public UnresolvedException(String msg) { super(msg); }
}
