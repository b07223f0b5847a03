/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

import javax.baja.user.BUser;

/**
 * BasicContext is a plain Context with an optional base, user and facets.
 */
public class BasicContext
  implements Context
{
  public BasicContext() { this(null, null, null); }

  public BasicContext(BUser user) { this(null, user, null); }

  public BasicContext(Context base) { this(base, null, null); }

  public BasicContext(Context base, BFacets facets) { this(base, null, facets); }

  public BasicContext(Context base, BUser user, BFacets facets)
  {
    this.base = base;
    this.user = user;
    this.facets = facets;
  }

  public Context getBase() { return base; }

  public BUser getUser()
  {
    if (user != null) return user;
    return base == null ? null : base.getUser();
  }

  public String getLanguage()
  {
    if (language != null) return language;
    return base == null ? Sys.getLanguage() : base.getLanguage();
  }

  public BFacets getFacets()
  {
    if (facets != null) return facets;
    return base == null ? BFacets.NULL : base.getFacets();
  }

  public BObject getFacet(String name) { return getFacets().get(name); }

  private Context base;
  private BUser user;
  private BFacets facets;
  private String language;
}
