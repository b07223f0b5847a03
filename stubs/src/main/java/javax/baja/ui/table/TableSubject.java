/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui.table;

/**
 * TableSubject is the rows a popup menu acts on.
 */
public interface TableSubject
{
  public int[] getRows();
}
