/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.util;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Array is a growable list that trims to a typed Java array.
 */
public class Array
{
  public Array() { this(Object.class); }

  public Array(Class of) { this(of, 16); }

  public Array(Class of, int capacity)
  {
    this.of = of;
    this.list = new ArrayList(capacity);
  }

  public Array(Object[] items)
  {
    this(items.getClass().getComponentType(), items.length);
    addAll(items);
  }

  public void add(Object o) { list.add(o); }

  public void addAll(Object[] items) { for (int i = 0; i < items.length; ++i) list.add(items[i]); }

  public void addAll(Array items) { list.addAll(items.list); }

  public Object get(int i) { return list.get(i); }

  public int size() { return list.size(); }

  public boolean contains(Object o) { return list.contains(o); }

  public int indexOf(Object o) { return list.indexOf(o); }

  public boolean remove(Object o) { return list.remove(o); }

  public Object remove(int i) { return list.remove(i); }

  public void clear() { list.clear(); }

  /** The items from start up to end, as a new Array. */
  public Array slice(int start, int end)
  {
    Array a = new Array(of, end - start);
    a.list.addAll(list.subList(start, end));
    return a;
  }

  /** Sort the items by their natural order; returns this Array. */
  public Array sort()
  {
    java.util.Collections.sort(list);
    return this;
  }

  public Iterator iterator() { return list.iterator(); }

  /** The items the filter accepts, as a new Array. */
  public Array filter(IFilter f)
  {
    Array a = new Array(of, list.size());
    for (int i = 0; i < list.size(); ++i) if (f.accept(list.get(i))) a.add(list.get(i));
    return a;
  }

  /** Sort the items in place, stably, and return this. */
  public Array sort(java.util.Comparator c)
  {
    list.sort(c);
    return this;
  }

  /** The items as an array of the element class. */
  public Object[] trim()
  {
    Object[] a = (Object[])java.lang.reflect.Array.newInstance(of, list.size());
    return list.toArray(a);
  }

  private final Class of;
  private final ArrayList list;
}
