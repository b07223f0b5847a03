/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

import com.tridium.sys.schema.ComplexIntrospector;

import java.lang.reflect.Field;
import java.util.HashMap;

import javax.baja.registry.Registry;
import javax.baja.util.BTypeSpec;

/**
 * Sys loads types and modules and finds the station and its services.
 */
public final class Sys
{
////////////////////////////////////////////////////////////////
// Types
////////////////////////////////////////////////////////////////

  /**
   * Make and register the one Type of a class.  The introspector named by
   * a static INTROSPECTOR field of the class or a superclass makes it.
   */
  public static Type loadType(Class cls)
  {
    synchronized (types)
    {
      Type t = (Type)types.get(cls);
      if (t != null) return t;
      try
      {
        Class intro = findIntrospector(cls);
        ComplexIntrospector i = intro == null ? new ComplexIntrospector(nextId, cls) :
          (ComplexIntrospector)intro.getConstructor(new Class[] { int.class, Class.class }).newInstance(new Object[] { Integer.valueOf(nextId), cls });
        nextId++;
        t = i.toType();
      }
      catch (RuntimeException e) { throw e; }
      catch (Exception e) { throw new BajaRuntimeException(e); }
      types.put(cls, t);
      return t;
    }
  }

  private static Class findIntrospector(Class cls)
  {
    for (Class c = cls; c != null; c = c.getSuperclass())
    {
      try
      {
        Field f = c.getDeclaredField("INTROSPECTOR");
        f.setAccessible(true);
        return (Class)f.get(null);
      }
      catch (NoSuchFieldException e) { }
      catch (IllegalAccessException e) { throw new BajaRuntimeException(e); }
    }
    return null;
  }

  /** Resolve a type by its spec "module:Name". */
  public static Type getType(String spec)
  {
    return BTypeSpec.make(spec).getResolvedType();
  }

  public static Registry getRegistry() { return Registry.get(); }

  /** The class of a loaded type of the spec, or null. */
  public static Class findLoadedClass(String spec)
  {
    Type[] t;
    synchronized (types) { t = (Type[])types.values().toArray(new Type[types.size()]); }
    for (int i = 0; i < t.length; ++i)
      if (t[i].getTypeSpec().encodeToString().equals(spec)) return t[i].getTypeClass();
    return null;
  }

////////////////////////////////////////////////////////////////
// Modules
////////////////////////////////////////////////////////////////

  public static BModule loadModule(String name)
  {
    synchronized (modules)
    {
      BModule m = (BModule)modules.get(name);
      if (m == null) modules.put(name, m = new BModule(name));
      return m;
    }
  }

  public static BModule getModuleForClass(Class cls)
  {
    return loadModule(getRegistry().getModuleName(cls));
  }

  public static String getLanguage() { return "en"; }

////////////////////////////////////////////////////////////////
// Station
////////////////////////////////////////////////////////////////

  public static BStation getStation() { return station; }

  public static void setStation(BStation s) { station = s; }

  public static boolean isStationStarted() { return station != null && station.isRunning(); }

  /**
   * Find the running service of the type in the station.
   */
  public static BComponent getService(Type type)
  {
    BComponent c = station == null ? null : find(station, type);
    if (c == null) throw new ServiceNotFoundException(type.toString());
    return c;
  }

  private static BComponent find(BComponent c, Type type)
  {
    if (c instanceof BIService && c.getType().is(type)) return c;
    BComponent[] kids = c.getChildComponents();
    for (int i = 0; i < kids.length; ++i)
    {
      BComponent r = find(kids[i], type);
      if (r != null) return r;
    }
    return null;
  }

  private static final HashMap types = new HashMap();
  private static final HashMap modules = new HashMap();
  private static int nextId = 1;
  private static BStation station;
}
