/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

import javax.baja.user.BUser;

/**
 * Context carries the user, language and facets of an operation.
 */
public interface Context
{
  public Context getBase();

  public BUser getUser();

  public String getLanguage();

  public BFacets getFacets();

  public BObject getFacet(String name);

  /** The context of values being decoded. */
  public static final Context decoding = new BasicContext();

  /** The context of values being copied. */
  public static final Context copying = new BasicContext();

  /** The context of a committed change. */
  public static final Context commit = new BasicContext();
}
