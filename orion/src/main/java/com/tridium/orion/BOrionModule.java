/*
 * Groups the BOrionType children of one database under a named module component and gives that
 * module nav and handle ords within the Orion space. It limits its agents to those from the orion
 * module. It can carry fixed permissions given at construction, and it passes category mask
 * changes on to BOrionService. BOrionDatabase.getType(OrionType) finds a module by its name and
 * then asks it for a type by type name.
 */
package com.tridium.orion;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.category.BCategoryMask;
import javax.baja.naming.BOrd;
import javax.baja.security.BPermissions;
import javax.baja.space.BSpace;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;

/**
 * BOrionModule groups a collection of BOrionTypes within a
 * BOrionDatabase.
 */
final public class BOrionModule
  extends BComponent 
  implements BIOrionDatabaseObject
{
  
/*+ ------------------------------------------------------------ +*/
/*+          ----- BIOrionDatabaseObject interface -----         +*/
/*+ ------------------------------------------------------------ +*/

////////////////////////////////////////////////////////////////
// Database
////////////////////////////////////////////////////////////////

  public BOrionDatabase getOrionDatabase()
  {
    // Assumes the module sits directly under its database: the parent is cast, so any other kind
    // of parent fails the cast.
    return (BOrionDatabase)getParent();
  }
  
////////////////////////////////////////////////////////////////
// Module/Type nav 
////////////////////////////////////////////////////////////////

  public String getModuleName()
  {
    // Before mounting, the name comes from the constructor and is null for the no-arg constructor.
    // Once mounted, the slot name wins, so a renamed slot changes the name that
    // BOrionDatabase.getType(OrionType) matches against.
    if (!isMounted())
      return moduleName;
    else
      return getName();
  }

  public BOrionType getType(String name)
  {
    // The slot value is cast, so a slot of that name holding something other than a BOrionType
    // fails the cast.
    return (BOrionType)get(name);
  }

  public BOrionType[] getTypes()
  {
    Array array = new Array(BOrionType.class);
    // Only property values of type BOrionType are collected, in slot order; other children are
    // skipped, and a module with no types yields an empty array.
    for(SlotCursor z = getProperties(); z.next(BOrionType.class);)
      array.add(z.get());

    return (BOrionType[])array.trim();
  }

////////////////////////////////////////////////////////////////
// Nav
////////////////////////////////////////////////////////////////
  
  public BOrd getNavOrd()
  {
    // With no space there is nothing to resolve against, so the nav ord is null rather than a
    // partial ord.
    BSpace space = getSpace();
    if (space == null) return null;
    return BOrd.make(space.getNavOrd(), getOrdInSpace()).normalize();
  }

  public Object getHandle()  
  { 
    // The handle, handle ord and session ord all resolve to the same ord from BOrionScheme.
    return getHandleOrd();
  }
  
  public BOrd getHandleOrd()
  {
    return getOrdInSpace();
  }
  
  public BOrd getOrdInSession()
  {
    return getOrdInSpace();
  }
  
  public BOrd getOrdInSpace()
  {
    return BOrionScheme.getOrdInSpace(this);
  }

////////////////////////////////////////////////////////////////
// Agents
////////////////////////////////////////////////////////////////

  @Override
  public final AgentList getAgents(Context cx)
  {
    // The inherited agent list is narrowed so that only agents whose agent type comes from the
    // "orion" module remain.
    return super.getAgents(cx).filter(new OrionAgentFilter());
  }

  private static class OrionAgentFilter extends AgentFilter
  {
    public boolean include(AgentInfo info)
    {
      // The match is an exact string comparison on the module name of the agent's type.
      return info.getAgentType().getModuleName().equals("orion");
    }
  }
  
////////////////////////////////////////////////////////////////
// Permissions
////////////////////////////////////////////////////////////////  

  @Override
  public final BPermissions getPermissions(Context cx)
  {
    // Permissions passed to the constructor override the inherited ones; when none were given, the
    // inherited lookup applies.
    if (permissions != null) return permissions;
    return super.getPermissions(cx);
  }
  
////////////////////////////////////////////////////////////////
// Categories 
////////////////////////////////////////////////////////////////
  
  @Override
  public final void setCategoryMask(BCategoryMask mask, Context cx)
  {
    // While decoding, the mask is only stored locally, so loading a saved mask does not call the
    // service again.
    if (cx != Context.decoding)
    {
      try
      { 
        // The service is told first, keyed by the session ord. Any exception it throws is
        // swallowed, so the local mask below is set either way.
        BOrionService.getService().setCategoryMask(getOrdInSession(), mask);
      }
      catch(Exception e) {}
    }
    
    super.setCategoryMask(mask, cx);
  }  

/*+ ------------------------------------------------------------ +*/
/*+ ------------------------------------------------------------ +*/
  
  public BOrionModule() {}
  
  public BOrionModule(String moduleName)
  {
    this(moduleName, null);
  }
  
  /**
   * Both values are optional; a null permissions argument makes getPermissions fall back to the
   * inherited result.
   */
  public BOrionModule(String moduleName, BPermissions permissions)
  {
    this.moduleName = moduleName;
    this.permissions = permissions;
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrionModule.class);

////////////////////////////////////////////////////////////////
// Icon
////////////////////////////////////////////////////////////////
  
  public BIcon getIcon() { return icon; }
  private static final BIcon icon = BIcon.std("module.png");
  
/*+ ------------------------------------------------------------ +*/
/*+ ------------------------------------------------------------ +*/
  
  private String moduleName;
  private BPermissions permissions;
  
/*+ ------------------------------------------------------------ +*/
/*+ ------------------------------------------------------------ +*/
}
