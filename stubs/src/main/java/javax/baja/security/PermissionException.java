/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.security;

/**
 * Thrown when a user lacks a permission.
 */
public class PermissionException
  extends RuntimeException
{
  public PermissionException(String msg) { super(msg); }
}
