/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.util.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Digraph is a directed graph whose vertices sort topologically.
 */
public class Digraph
{
  public void addEdge(Object from, Object to)
  {
    edges(from).add(to);
    edges(to);
  }

  public boolean hasVertex(Object v) { return vertices.containsKey(v); }

  /** Every vertex after the vertices with an edge to it. */
  public Object[] topologicalSort()
  {
    HashMap in = new HashMap();
    for (Iterator i = vertices.keySet().iterator(); i.hasNext();) in.put(i.next(), Integer.valueOf(0));
    for (Iterator i = vertices.values().iterator(); i.hasNext();)
      for (Iterator j = ((Set)i.next()).iterator(); j.hasNext();)
      {
        Object t = j.next();
        in.put(t, Integer.valueOf(((Integer)in.get(t)).intValue() + 1));
      }
    ArrayList out = new ArrayList();
    ArrayList ready = new ArrayList();
    for (Iterator i = vertices.keySet().iterator(); i.hasNext();)
    {
      Object v = i.next();
      if (((Integer)in.get(v)).intValue() == 0) ready.add(v);
    }
    while (!ready.isEmpty())
    {
      Object v = ready.remove(0);
      out.add(v);
      for (Iterator j = edges(v).iterator(); j.hasNext();)
      {
        Object t = j.next();
        int n = ((Integer)in.get(t)).intValue() - 1;
        in.put(t, Integer.valueOf(n));
        if (n == 0) ready.add(t);
      }
    }
    if (out.size() != vertices.size()) throw new IllegalStateException("Cycle in graph");
    return out.toArray();
  }

  private Set edges(Object v)
  {
    Set s = (Set)vertices.get(v);
    if (s == null) vertices.put(v, s = new LinkedHashSet());
    return s;
  }

  private final LinkedHashMap vertices = new LinkedHashMap();
}
