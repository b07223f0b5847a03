/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.web;

/**
 * BIWebProfile is the web profile of a user.
 */
public interface BIWebProfile
{
  /** The names of the apps the profile supports. */
  public String[] getAppNames();
}
