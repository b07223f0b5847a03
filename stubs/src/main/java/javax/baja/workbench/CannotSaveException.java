/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.workbench;

/**
 * CannotSaveException tells that an editor cannot save its value.
 */
public class CannotSaveException
  extends Exception
{
}
