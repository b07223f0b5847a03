/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.sys.schema;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.BObject;
import javax.baja.sys.BModule;
import javax.baja.sys.BSimple;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;
import javax.baja.util.Lexicon;
import javax.baja.util.TextUtil;

/**
 * ComplexType is the Type of a class: its spec comes from the module.xml
 * of its jar, its frozen slots from the class's static Property and
 * Action fields, named after them, superclass slots first.
 */
public class ComplexType
  implements Type
{
  public ComplexType(ComplexIntrospector i)
  {
    this.id = i.getId();
    this.cls = i.getTypeClass();
  }

  public int getId() { return id; }

  public Class getTypeClass() { return cls; }

  public String getModuleName() { return getTypeSpec().getModuleName(); }

  public String getTypeName() { return getTypeSpec().getTypeName(); }

  public BModule getModule() { return Sys.loadModule(getModuleName()); }

  public BTypeSpec getTypeSpec()
  {
    if (spec == null) spec = BTypeSpec.make(Sys.getRegistry().getModuleName(cls), Sys.getRegistry().getTypeName(cls));
    return spec;
  }

  public TypeInfo getTypeInfo() { return Sys.getRegistry().getType(this); }

  public Type getSuperType()
  {
    Class s = cls.getSuperclass();
    if (s == null || !BObject.class.isAssignableFrom(s)) return null;
    return Sys.loadType(s);
  }

  public boolean is(Type t) { return t != null && t.getTypeClass().isAssignableFrom(cls); }

  public Lexicon getLexicon(Context cx) { return Lexicon.make(getModuleName(), cx); }

  public String getDisplayName(Context cx)
  {
    String s = getLexicon(cx).get(getTypeName() + ".displayName");
    return s != null ? s : TextUtil.toFriendly(getTypeName());
  }

  /**
   * The default instance: DEFAULT of a simple, else a new instance.
   */
  public BObject getInstance()
  {
    try
    {
      if (BSimple.class.isAssignableFrom(cls))
      {
        try
        {
          Field f = cls.getField("DEFAULT");
          if (Modifier.isStatic(f.getModifiers())) return (BObject)f.get(null);
        }
        catch (NoSuchFieldException e) { }
      }
      Constructor c = cls.getDeclaredConstructor(new Class[0]);
      c.setAccessible(true);
      return (BObject)c.newInstance(new Object[0]);
    }
    catch (RuntimeException e) { throw e; }
    catch (java.lang.reflect.InvocationTargetException e)
    {
      if (e.getTargetException() instanceof RuntimeException) throw (RuntimeException)e.getTargetException();
      throw new BajaRuntimeException(e.getTargetException());
    }
    catch (Exception e) { throw new BajaRuntimeException("Cannot make " + cls.getName(), e); }
  }

  /** The frozen slots, superclass slots first, in declaration order. */
  public Slot[] getSlots()
  {
    if (slots == null)
    {
      ArrayList l = new ArrayList();
      Type sup = getSuperType();
      if (sup != null) l.addAll(java.util.Arrays.asList(sup.getSlots()));
      Field[] f = cls.getDeclaredFields();
      for (int i = 0; i < f.length; ++i)
      {
        int m = f[i].getModifiers();
        if (!Modifier.isStatic(m) || !Slot.class.isAssignableFrom(f[i].getType())) continue;
        try
        {
          f[i].setAccessible(true);
          Object s = f[i].get(null);
          if (s instanceof SlotImpl)
          {
            ((SlotImpl)s).bind(f[i].getName(), this);
            l.add(s);
          }
        }
        catch (IllegalAccessException e) { throw new BajaRuntimeException(e); }
      }
      slots = (Slot[])l.toArray(new Slot[l.size()]);
    }
    return slots;
  }

  public Property[] getFrozenProperties()
  {
    ArrayList l = new ArrayList();
    Slot[] s = getSlots();
    for (int i = 0; i < s.length; ++i) if (s[i].isProperty()) l.add(s[i]);
    return (Property[])l.toArray(new Property[l.size()]);
  }

  public String toString() { return getTypeSpec().toString(); }

  private final int id;
  private final Class cls;
  private BTypeSpec spec;
  private Slot[] slots;
}
