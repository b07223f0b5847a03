/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.naming;

/**
 * Thrown for an ord that cannot be parsed.
 */
public class SyntaxException
  extends RuntimeException
{
  public SyntaxException(String msg) { super(msg); }
}
