/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.agent;

import javax.baja.sys.Type;

/**
 * AgentFilter selects agents.
 */
public abstract class AgentFilter
{
  public abstract boolean include(AgentInfo info);

  /** Agents whose type is the given type or a subtype. */
  public static AgentFilter is(final Type type)
  {
    return new AgentFilter()
    {
      public boolean include(AgentInfo info) { return info.getAgentType().getType().is(type); }
    };
  }

  public static AgentFilter and(final AgentFilter a, final AgentFilter b)
  {
    return new AgentFilter()
    {
      public boolean include(AgentInfo info) { return a.include(info) && b.include(info); }
    };
  }
}
