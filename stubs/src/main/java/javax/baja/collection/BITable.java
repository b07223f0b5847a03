/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.collection;

import javax.baja.sys.BInterface;

/**
 * BITable is a table of rows and columns.
 */
public interface BITable
  extends BInterface
{
}
