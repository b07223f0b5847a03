/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.util;

import java.util.HashMap;

/**
 * IntHashMap maps int keys to objects.
 */
public class IntHashMap
{
  public Object get(int key) { return map.get(Integer.valueOf(key)); }

  public Object put(int key, Object value) { return map.put(Integer.valueOf(key), value); }

  public Object remove(int key) { return map.remove(Integer.valueOf(key)); }

  public int size() { return map.size(); }

  /** The values, in the array given when it is big enough. */
  public Object[] toArray(Object[] a) { return map.values().toArray(a); }

  private final HashMap map = new HashMap();
}
