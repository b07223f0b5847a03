/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.user;

import java.util.HashMap;

import javax.baja.category.BCategoryMask;
import javax.baja.security.BIProtected;
import javax.baja.security.BPermissions;
import javax.baja.security.BPermissionsMap;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BUser is a station user.  A super user has every permission; the others
 * have, per category, the permissions granted to them, and on an object
 * the union of the grants of the categories in its applied mask (all
 * objects of an unset mask fall in category 0).
 */
public class BUser
  extends BComponent
{
  public static final Property fullName = newProperty(0, "", null);

  public BUser() { }

  public BUser(String name, boolean superUser)
  {
    this.userName = name;
    this.superUser = superUser;
  }

  public String getUsername() { return userName; }

  /** Grant the permissions in a category. */
  public void grant(int category, BPermissions p) { grants.put(Integer.valueOf(category), p); }

  public BPermissions getPermissionsFor(BIProtected target)
  {
    if (superUser) return BPermissions.all;
    BCategoryMask mask = target.getAppliedCategoryMask();
    int result = 0;
    if (mask.isNull() || mask.isWildcard())
    {
      BPermissions p = (BPermissions)grants.get(Integer.valueOf(0));
      if (p != null) result |= p.getMask();
    }
    java.util.Iterator i = grants.keySet().iterator();
    while (i.hasNext())
    {
      Integer c = (Integer)i.next();
      if (mask.get(c.intValue())) result |= ((BPermissions)grants.get(c)).getMask();
    }
    return BPermissions.make(result);
  }

  /** What the user is granted over all categories. */
  public BPermissionsMap getPermissions() { return new BPermissionsMap(superUser); }

  /** The user's mix-in of the type: a user has one of each, added when first asked for. */
  public BComponent getMixIn(Type type)
  {
    SlotCursor c = getProperties();
    while (c.next()) if (c.get().getType().is(type)) return (BComponent)c.get();
    BComponent m = (BComponent)type.getInstance();
    add(null, m);
    return m;
  }

  public String toString(javax.baja.sys.Context cx) { return userName; }

  public Type getType() { return TYPE; }

  private String userName = "";
  private boolean superUser;
  private final HashMap grants = new HashMap();

  public static final Type TYPE = Sys.loadType(BUser.class);
}
