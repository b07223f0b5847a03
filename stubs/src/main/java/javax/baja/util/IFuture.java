/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.util;

/**
 * IFuture is the pending result of a posted action.
 */
public interface IFuture
{
}
