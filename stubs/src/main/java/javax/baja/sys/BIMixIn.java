/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

/**
 * BIMixIn marks a component that extends the one it is a child of.
 */
public interface BIMixIn
  extends BInterface
{
}
