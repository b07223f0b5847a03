/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.security;

/**
 * BPermissionsMap is what a user is granted over all categories.
 */
public final class BPermissionsMap
{
  public BPermissionsMap(boolean superUser) { this.superUser = superUser; }

  /** True when every permission is granted in every category. */
  public boolean isSuperUser() { return superUser; }

  private final boolean superUser;
}
