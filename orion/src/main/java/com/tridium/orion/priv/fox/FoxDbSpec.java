/*
 * Holds one database's name, id, category mask and permissions behind read-only accessors; the
 * fields are set only in the constructor.
 */
package com.tridium.orion.priv.fox;

import javax.baja.category.BCategoryMask;
import javax.baja.security.BPermissions;

public class FoxDbSpec
{
  public String toString()
  {
    // The result lists the four fields in order, with the mask and permissions shown through their
    // own toString, for example "FoxDbSpec: name=a, dbId=b, categories=..., permissions=...".
    return new StringBuffer()
      .append("FoxDbSpec: name=").append(name)
      .append(", dbId=").append(dbId)
      .append(", categories=").append(catMask)
      .append(", permissions=").append(permissions)
      .toString();
  }
  
  //region Accessors
  
  public String getName() { return name; }
  
  public String getId() { return dbId; }
  
  public BCategoryMask getCategoryMask() { return catMask; }
  
  public BPermissions getPermissions() { return permissions; }
  
  //endregion Accessors
  
  //region Constructor
  
  public FoxDbSpec(String name, String dbId, BCategoryMask catMask, BPermissions permissions)
  {
    this.name = name;
    this.dbId = dbId;
    this.catMask = catMask;
    this.permissions = permissions;
  }
  
  //endregion Constructor

  private String name;
  private String dbId;
  private BCategoryMask catMask;
  private BPermissions permissions;
  
}
