package com.tridium.orion;

import javax.baja.security.BPermissions;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BOrionRoot is the root component of the Orion space; its children
 * are the Orion databases.
 */
public class BOrionRoot
  extends BComponent
{
  public BOrionRoot() { }

  public BOrionRoot(BPermissions permissions)
  {
    this.permissions = permissions;
  }

  /**
   * Permissions given at construction take precedence.
   */
  public BPermissions getPermissions(Context cx)
  {
    // With no-arg construction this is null, and BComponent's permissions apply.
    if (permissions != null) return permissions;
    return super.getPermissions(cx);
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrionRoot.class);

  private BPermissions permissions;
}
