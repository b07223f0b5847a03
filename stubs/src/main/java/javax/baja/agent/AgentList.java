/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.agent;

import java.util.ArrayList;

/**
 * AgentList is an ordered list of agents; the first is the default.
 */
public class AgentList
{
  public int size() { return list.size(); }

  public AgentInfo get(int i) { return (AgentInfo)list.get(i); }

  public AgentInfo get(String id)
  {
    for (int i = 0; i < list.size(); ++i) if (get(i).getAgentId().equals(id)) return get(i);
    return null;
  }

  public AgentInfo getDefault()
  {
    if (list.isEmpty()) throw new NoSuchAgentException();
    return get(0);
  }

  public void add(AgentInfo a) { list.add(a); }

  public void remove(String id)
  {
    AgentInfo a = get(id);
    if (a != null) list.remove(a);
  }

  public AgentList filter(AgentFilter f)
  {
    AgentList r = new AgentList();
    for (int i = 0; i < list.size(); ++i) if (f.include(get(i))) r.add(get(i));
    return r;
  }

  public String toString() { return list.toString(); }

  private final ArrayList list = new ArrayList();
}
