/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.agent;

/**
 * Thrown when an agent list holds no agent.
 */
public class NoSuchAgentException
  extends RuntimeException
{
  public NoSuchAgentException() { }

  public NoSuchAgentException(String msg) { super(msg); }
}
