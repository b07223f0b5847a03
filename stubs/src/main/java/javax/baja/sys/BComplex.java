/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

import com.tridium.sys.schema.ActionImpl;
import com.tridium.sys.schema.PropertyImpl;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * BComplex is a value made of slots: frozen ones declared by its class
 * and dynamic ones added to the instance.  Flags are kept per instance.
 */
public abstract class BComplex
  extends BValue
{
////////////////////////////////////////////////////////////////
// Slot declaration
////////////////////////////////////////////////////////////////

  public static Property newProperty(int flags, BValue def, BFacets facets) { return new PropertyImpl(flags, def, facets); }
  public static Property newProperty(int flags, boolean def, BFacets facets) { return newProperty(flags, BBoolean.make(def), facets); }
  public static Property newProperty(int flags, int def, BFacets facets) { return newProperty(flags, BInteger.make(def), facets); }
  public static Property newProperty(int flags, double def, BFacets facets) { return newProperty(flags, BDouble.make(def), facets); }
  public static Property newProperty(int flags, String def, BFacets facets) { return newProperty(flags, BString.make(def), facets); }
  public static Property newProperty(int flags, String def) { return newProperty(flags, def, null); }

  public static Action newAction(int flags, BValue param, BFacets facets) { return new ActionImpl(flags, param, facets); }
  public static Action newAction(int flags, BFacets facets) { return newAction(flags, null, facets); }

  public static Topic newTopic(int flags, BFacets facets) { return new com.tridium.sys.schema.TopicImpl(flags, facets); }

////////////////////////////////////////////////////////////////
// Structure
////////////////////////////////////////////////////////////////

  public BComplex getParent() { return parent; }

  public Property getPropertyInParent() { return propInParent; }

  public String getName() { return propInParent == null ? null : propInParent.getName(); }

  public Slot getSlot(String name)
  {
    Entry e = entry(name);
    return e == null ? null : e.slot;
  }

  public Property getProperty(String name)
  {
    Slot s = getSlot(name);
    return (s != null && s.isProperty()) ? (Property)s : null;
  }

  public SlotCursor getSlots() { return new SlotCursor(this, slotList(false)); }

  public SlotCursor getProperties() { return new SlotCursor(this, slotList(true)); }

  public Property[] getPropertiesArray()
  {
    ArrayList l = slotList(true);
    return (Property[])l.toArray(new Property[l.size()]);
  }

  public Property[] getDynamicPropertiesArray()
  {
    ArrayList l = new ArrayList();
    Slot[] s = slotArray();
    for (int i = 0; i < s.length; ++i) if (s[i].isProperty() && s[i].isDynamic()) l.add(s[i]);
    return (Property[])l.toArray(new Property[l.size()]);
  }

  public Property[] getFrozenPropertiesArray() { return getType().getProperties(); }

////////////////////////////////////////////////////////////////
// Values
////////////////////////////////////////////////////////////////

  public BValue get(Property p)
  {
    Entry e = entry(p);
    return e == null ? null : e.value;
  }

  public BValue get(String name)
  {
    Entry e = entry(name);
    return (e == null || !e.slot.isProperty()) ? null : e.value;
  }

  public void set(Property p, BValue v) { set(p, v, null); }

  public void set(String name, BValue v) { set(getProperty(name), v, null); }

  public void set(Property p, BValue v, Context cx)
  {
    Entry e = entry(p);
    if (e == null) throw new IllegalArgumentException("No property " + p.getName() + " on " + getType());
    if (v instanceof BComplex) v = adopt((BComplex)v, e);
    e.value = v;
    changed(e.slot.asProperty(), cx);
  }

  public int getInt(Property p) { return ((BInteger)get(p)).getInt(); }
  public void setInt(Property p, int v, Context cx) { set(p, BInteger.make(v), cx); }
  public void setInt(Property p, int v) { setInt(p, v, null); }
  public double getDouble(Property p) { return ((BDouble)get(p)).getDouble(); }
  public void setDouble(Property p, double v, Context cx) { set(p, BDouble.make(v), cx); }
  public boolean getBoolean(Property p) { return ((BBoolean)get(p)).getBoolean(); }
  public void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }
  public void setBoolean(Property p, boolean v) { setBoolean(p, v, null); }
  public String getString(Property p) { return ((BString)get(p)).getString(); }
  public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }
  public void setString(Property p, String v) { setString(p, v, null); }

////////////////////////////////////////////////////////////////
// Flags and facets
////////////////////////////////////////////////////////////////

  public int getFlags(Slot s)
  {
    Entry e = entry(s);
    return e == null ? s.getDefaultFlags() : e.flags;
  }

  public void setFlags(Slot s, int flags) { setFlags(s, flags, null); }

  /**
   * This stub stores the new flags and sends no callback, ignoring the context, unlike Niagara,
   * which reports a flag change to the component through its flagsChanged callback; a slot with no
   * entry here is silently skipped.
   */
  public void setFlags(Slot s, int flags, Context cx)
  {
    Entry e = entry(s);
    if (e != null) e.flags = flags;
  }

  public BFacets getSlotFacets(Slot s)
  {
    Entry e = entry(s);
    return (e == null || e.facets == null) ? s.getFacets() : e.facets;
  }

  public String getDisplayName(Slot s, Context cx) { return s.getDefaultDisplayName(cx); }

  /** The display name of this value in its parent, else its name. */
  public String getDisplayName(Context cx) { return parent == null ? getName() : parent.getDisplayName(propInParent, cx); }

////////////////////////////////////////////////////////////////
// Callbacks
////////////////////////////////////////////////////////////////

  /** Called whenever a property is set. */
  public void changed(Property p, Context cx) { }

////////////////////////////////////////////////////////////////
// Copy
////////////////////////////////////////////////////////////////

  public void copyFrom(BComplex from)
  {
    Slot[] s = from.slotArray();
    for (int i = 0; i < s.length; ++i)
    {
      if (!s[i].isProperty()) continue;
      BValue v = from.get(s[i].getName()).newCopy(true);
      Entry e = entry(s[i].getName());
      if (e == null && this instanceof BComponent)
        ((BComponent)this).add(s[i].getName(), v, from.getFlags(s[i]), from.getSlotFacets(s[i]), Context.copying);
      else if (e != null)
      {
        e.flags = from.getFlags(s[i]);
        set(e.slot.asProperty(), v, Context.copying);
      }
    }
  }

  public BValue newCopy(boolean exact)
  {
    BComplex copy = (BComplex)getType().getInstance();
    copy.copyFrom(this);
    return copy;
  }

  public boolean equivalent(Object o)
  {
    if (!(o instanceof BComplex) || ((BComplex)o).getType() != getType()) return false;
    BComplex c = (BComplex)o;
    Slot[] s = slotArray();
    for (int i = 0; i < s.length; ++i)
    {
      if (!s[i].isProperty()) continue;
      BValue a = get(s[i].getName()), b = c.get(s[i].getName());
      if (a == null ? b != null : !a.equivalent(b)) return false;
    }
    return true;
  }

////////////////////////////////////////////////////////////////
// Slot map
////////////////////////////////////////////////////////////////

  /** The slots of this instance in order. */
  protected final Slot[] slotArray()
  {
    load();
    Slot[] r = new Slot[entries.size()];
    for (int i = 0; i < r.length; ++i) r[i] = ((Entry)entries.get(i)).slot;
    return r;
  }

  private ArrayList slotList(boolean propertiesOnly)
  {
    load();
    ArrayList l = new ArrayList();
    for (int i = 0; i < entries.size(); ++i)
    {
      Slot s = ((Entry)entries.get(i)).slot;
      if (!propertiesOnly || s.isProperty()) l.add(s);
    }
    return l;
  }

  /** The entry of a slot: loading first binds the names of frozen slots. */
  final Entry entry(Slot s)
  {
    load();
    return (Entry)byName.get(s.getName());
  }

  final Entry entry(String name)
  {
    load();
    return (Entry)byName.get(name);
  }

  final Property addEntry(Property p, BValue v, int flags, BFacets facets)
  {
    load();
    Entry e = new Entry(p);
    e.flags = flags;
    e.facets = facets;
    entries.add(e);
    byName.put(p.getName(), e);
    e.value = (v instanceof BComplex) ? adopt((BComplex)v, e) : v;
    return p;
  }

  /** Move the slot to the end of the slot order. */
  final void moveToBottom(Slot s)
  {
    Entry e = entry(s);
    entries.remove(e);
    entries.add(e);
  }

  final Entry removeEntry(String name)
  {
    Entry e = entry(name);
    if (e == null) return null;
    entries.remove(e);
    byName.remove(name);
    if (e.value instanceof BComplex) { ((BComplex)e.value).parent = null; ((BComplex)e.value).propInParent = null; }
    return e;
  }

  private BValue adopt(BComplex v, Entry e)
  {
    if (v.parent != null && v.parent != this) v = (BComplex)v.newCopy(true);
    v.parent = this;
    v.propInParent = e.slot.asProperty();
    return v;
  }

  private void load()
  {
    if (entries != null) return;
    entries = new ArrayList();
    byName = new HashMap();
    Slot[] s = getType().getSlots();
    for (int i = 0; i < s.length; ++i)
    {
      Entry e = new Entry(s[i]);
      e.flags = s[i].getDefaultFlags();
      entries.add(e);
      byName.put(s[i].getName(), e);
      if (s[i].isProperty())
      {
        BValue v = ((Property)s[i]).getDefaultValue();
        e.value = (v instanceof BComplex) ? adopt((BComplex)v, e) : v;
      }
    }
  }

  static final class Entry
  {
    Entry(Slot slot) { this.slot = slot; }
    Slot slot;
    BValue value;
    int flags;
    BFacets facets;
  }

  private ArrayList entries;
  private HashMap byName;
  private BComplex parent;
  private Property propInParent;

  public static final Type TYPE = Sys.loadType(BComplex.class);
}
