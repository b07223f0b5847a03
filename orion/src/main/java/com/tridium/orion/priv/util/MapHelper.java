/*
 * Turns a BObject into the single orion object registered as its BIMappable agent, copies the
 * object's values into it through mapFrom, then sets the modified flag of each persistent property
 * of the agent's orion type. Read mapping leaves every flag false, while update, insert and delete
 * mapping mark the properties that are neither keys nor database-sourced, so all three share one
 * path.
 */
package com.tridium.orion.priv.util;

import com.tridium.orion.BIMappable;
import com.tridium.orion.BIOrionObject;
import com.tridium.orion.BOrionObject;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionType;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.AgentList;
import javax.baja.agent.NoSuchAgentException;
import javax.baja.sys.BObject;
import javax.baja.sys.Property;

public class MapHelper
{
  public MapHelper() {}
  
  public BIOrionObject mapForRead(BObject obj)
  {
    return map(obj, true);
  }
  
  public BIOrionObject mapForUpdate(BObject obj)
  {
    return map(obj, false);
  }
  
  public BIOrionObject mapForInsert(BObject obj)
  {
    return map(obj, false);
  }
  
  public BIOrionObject mapForDelete(BObject obj)
  {
    return map(obj, false);
  }

  public static BIOrionObject getOrionObjectInstance(BObject obj)
    throws NoSuchAgentException, OrionException
  {
    // Agents are matched through the static filter declared at the end of the class, so only
    // BIMappable agents are counted.
    AgentList matches = obj.getAgents().filter(filter);
    
    // Exactly one match is required: none raises NoSuchAgentException, and two or more raise
    // OrionException that reports the count.
    if (matches.size() != 1)
    {
      if (matches.size() == 0)
        throw new NoSuchAgentException("There is no BIMappable orion object registered as an agent for objects of type: " + obj.getType());
      else
        throw new OrionException("There can only be one BIMappable orion object registered on a BObject. Type " + obj.getType() + " has " + matches.size() + " agents registered.");
    }
        
    return (BIOrionObject)matches.get(0).getInstance();
  }
  
  private final BIOrionObject map(BObject obj, boolean isRead)
  {
      BIOrionObject oi = getOrionObjectInstance(obj);
  
      OrionType t = (OrionType) oi.getType();
      ((BIMappable)oi).mapFrom(obj);

      Property[] props = t.getPersistentProperties();
      
      for (int i = 0; i < props.length; ++i)
      {
          Property prop = props[i];
          boolean modified = false;
  
          // A property is marked modified if:
          // 1) You aren't reading
          // 2) It isn't a key property
          // 3) It isn't sourced from the database
          if(!isRead && !BOrionObject.isKey(props[i]) && !BOrionObject.isDbSourced(props[i]))
          {
            modified = true;
          }
          
          // False is written explicitly as well, so any flag left on the instance by mapFrom is
          // cleared.
          oi.setModified(prop, modified);
      }

      return oi;
  }
  
  private static final AgentFilter filter = AgentFilter.is(BIMappable.TYPE);
}
