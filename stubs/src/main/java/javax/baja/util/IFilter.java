/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.util;

/**
 * IFilter accepts or rejects objects.
 */
public interface IFilter
{
  public boolean accept(Object o);
}
