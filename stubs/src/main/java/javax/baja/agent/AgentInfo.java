/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.agent;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.BObject;

/**
 * AgentInfo is one agent type registered on a type.
 */
public class AgentInfo
{
  /** An agent that only serves the named app, or every app when null. */
  public AgentInfo(TypeInfo type, String appName)
  {
    this.type = type;
    this.appName = appName;
  }

  public String getAppName() { return appName; }

  public TypeInfo getAgentType() { return type; }

  public String getAgentId() { return type.toString(); }

  public BObject getInstance() { return type.getInstance(); }

  public String toString() { return getAgentId(); }

  private final TypeInfo type;
  private final String appName;
}
