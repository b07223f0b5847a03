/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

/**
 * Topic is a slot that fires events.
 */
public interface Topic
  extends Slot
{
}
