/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.rdb;

/**
 * RdbmsContext describes the SQL of an RDBMS.
 */
public interface RdbmsContext
{
}
