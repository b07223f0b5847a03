/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

/**
 * Action is a slot that can be invoked.
 */
public interface Action
  extends Slot
{
}
