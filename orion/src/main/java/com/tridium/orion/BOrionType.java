/*
 * Represents one Orion type as a component whose parent is a BOrionModule. It can be built either
 * from a module and type name or from an OrionType. While mounted, it takes its module name from
 * its parent's slot name and its type name from its own slot name. While unmounted, it uses the
 * names stored at construction. The OrionType is resolved lazily from those names through
 * BTypeSpec and then cached. Ords come from BOrionScheme. Permissions passed to a constructor
 * override the inherited ones, and category mask changes are also sent to BOrionService.
 */
package com.tridium.orion;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.category.BCategoryMask;
import javax.baja.naming.BOrd;
import javax.baja.registry.TypeInfo;
import javax.baja.security.BPermissions;
import javax.baja.space.BSpace;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/**
 * BOrionType represents an Orion type component space.
 */
public final class BOrionType
  extends BComponent
  implements BIOrionDatabaseObject
{

  ////////////////////////////////////////////////////////////////
  // Constructors
  ////////////////////////////////////////////////////////////////
  
  public BOrionType() { }

  /**
   * The OrionType is left null here and resolved later from these names by resolveOrionType.
   */
  public BOrionType(String moduleName, String typeName, BPermissions p)
  {
    this.moduleName = moduleName;
    this.typeName = typeName;
    permissions = p;
  }

  /**
   * With null permissions, getPermissions falls back to the inherited ones.
   */
  public BOrionType(OrionType type)
  { this(type, null); }

  /**
   * t must be non-null, since its module and type names are read right away.
   */
  public BOrionType(OrionType t, BPermissions p)
  {
    orionType = t;
    permissions = p;
    moduleName = t.getModule().getModuleName();
    typeName = t.getTypeName();
  }

  ////////////////////////////////////////////////////////////////
  // Containment
  ////////////////////////////////////////////////////////////////

  /**
   * Get the OrionDb from the module.
   */
  public final BOrionDatabase getOrionDatabase()
  {
    // Returns null when this type is not under a module, for example before it is mounted.
    BOrionModule mod = getModule();
    return mod == null ? null : mod.getOrionDatabase();
  }

  /**
   * The parent must be a BOrionModule, or this cast throws.
   */
  public final BOrionModule getModule() { return (BOrionModule)getParent(); }

  /**
   * For example, when mounted in a module slot named "foo", this returns "foo" whatever name was
   * given to the constructor.
   */
  public final String getModuleName()
  { return isMounted() ? getParent().getName() : moduleName; }

  public final String getTypeName()
  { return isMounted() ? getName() : typeName; }

  public final OrionType resolveOrionType()
  {
    // The result is cached, so later calls skip resolution.
    if (orionType == null)
    {
      BTypeSpec t = BTypeSpec.make(getModuleName(), getTypeName());
      try
      {
        // Any exception here is swallowed, so a failed lookup and a null result both end in the
        // OrionException below.
        orionType = (OrionType)t.getResolvedType();
      }
      catch(Exception e)
      { }

      if (orionType == null)
        throw new OrionException( "Cannot resolve type: " + t );
    }
    return orionType;
  }

  public final OrionType getOrionType()
  {
    // This gives the same result as resolveOrionType and also throws OrionException when
    // resolution fails.
    if (orionType == null) resolveOrionType();
    return orionType;
  }

  public final BOrionTypeId getOrionTypeId()
  { return getOrionType().getOrionTypeId(); }

  ////////////////////////////////////////////////////////////////
  // Naming
  ////////////////////////////////////////////////////////////////

  public final BOrd getNavOrd()
  {
    // Returns null outside a space; otherwise the space's nav ord is joined with this type's ord
    // in the space and normalized.
    BSpace parent = getSpace();
    return parent == null ? null : BOrd.make(parent.getNavOrd(), getOrdInSpace()).normalize();
  }
  
  public final Object getHandle()
  { return getHandleOrd(); }

  /**
   * Returns getOrdInSpace.
   */
  public final BOrd getHandleOrd()
  { return getOrdInSpace(); }

  /**
   * Returns getOrdInSpace.
   */
  public final BOrd getOrdInSession()
  { return getOrdInSpace(); }

  public final BOrd getOrdInSpace()
  { return BOrionScheme.getOrdInSpace(this); }

  ////////////////////////////////////////////////////////////////
  // Agents
  ////////////////////////////////////////////////////////////////

  public final AgentList getAgents(Context cx)
  { return super.getAgents(cx).filter(new OrionAgentFilter()); }

  ////////////////////////////////////////////////////////////////
  // Security
  ////////////////////////////////////////////////////////////////

  /**
   * Get permissions.  Permissions given at construction take
   * precedence over the inherited ones.
   */
  public final BPermissions getPermissions(Context cx)
  {
    // Non-null permissions from construction are returned without consulting the inherited
    // permissions.
    if (permissions != null) return permissions;
    return super.getPermissions(cx);
  }

  ////////////////////////////////////////////////////////////////
  // BComponent
  ////////////////////////////////////////////////////////////////

  public final void setCategoryMask(BCategoryMask mask, Context cx)
  {
    // Skipped while decoding, so only changes made at run time are sent to the service; any
    // service failure is ignored and the local mask is still set below.
    if (cx != Context.decoding)
    {
      try
      {
        BOrionService.getService().setCategoryMask(getOrdInSession(), mask);
      }
      catch(Exception e) { }
    }
    super.setCategoryMask(mask, cx);
  }

  public final BIcon getIcon()
  { return icon; }

  public final Type getType()
  { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrionType.class);

  /**
   * Hides workbench plugins from modules other than orion and orionAdmin.
   */
  private static class OrionAgentFilter extends AgentFilter
  {
    public boolean include(AgentInfo a)
    {
      // Agents from the orion and orionAdmin modules are always kept, WbPlugin subtypes from any
      // other module are dropped, and all other agents are kept.
      TypeInfo ti = a.getAgentType();
      String moduleName = ti.getModuleName();

      if (moduleName.equals("orion") || moduleName.equals("orionAdmin"))
      { return true; }
      if (ti.is(Sys.getRegistry().getType("workbench:WbPlugin")))
      { return false; }
      return true;
    }
  }

  ////////////////////////////////////////////////////////////////
  // Attribute
  ////////////////////////////////////////////////////////////////

  private OrionType orionType;
  /**
   * Used for the module name only while unmounted.
   */
  private String moduleName;
  private String typeName;
  /**
   * Null means the inherited permissions apply.
   */
  private BPermissions permissions;
  private static final BIcon icon = BIcon.std("shapes/squareBlue.png");
}
