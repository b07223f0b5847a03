/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

/**
 * BInterface is the marker of baja interfaces.
 */
public interface BInterface
{
  public Type getType();
}
