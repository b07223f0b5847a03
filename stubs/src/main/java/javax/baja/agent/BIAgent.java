/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.agent;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BIAgent marks a type that is registered as an agent on other types.
 */
public interface BIAgent
  extends BInterface
{
  public static final Type TYPE = Sys.loadType(BIAgent.class);
}
