/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.registry;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;

/**
 * Registry reads every META-INF/module.xml on the class path: each module
 * lists its types (name, class) and the agents registered on them.
 * A class not listed belongs to the first module of the module.xml of
 * its own jar or folder; its type name is the class name less its B.
 */
public final class Registry
{
  public static synchronized Registry get()
  {
    if (instance == null) instance = new Registry();
    return instance;
  }

  private Registry()
  {
    try
    {
      Enumeration e = Registry.class.getClassLoader().getResources("META-INF/module.xml");
      while (e.hasMoreElements())
      {
        URL url = (URL)e.nextElement();
        String root = url.toString().substring(0, url.toString().length() - "META-INF/module.xml".length());
        InputStream in = url.openStream();
        XElem top = XParser.make(in).parse();
        in.close();
        XElem[] mods = top.name().equals("module") ? new XElem[] { top } : top.elems("module");
        for (int i = 0; i < mods.length; ++i)
        {
          String mod = mods[i].get("name");
          if (i == 0) rootModules.put(root, mod);
          XElem[] types = mods[i].elems("type");
          for (int j = 0; j < types.length; ++j)
          {
            String cls = types[j].get("class");
            String spec = mod + ':' + types[j].get("name");
            classToSpec.put(cls, spec);
            specToClass.put(spec, cls);
            XElem[] agents = types[j].elems("agent");
            for (int k = 0; k < agents.length; ++k) agentDefs.add(new String[] { spec, agents[k].get("on"), agents[k].get("app", null) });
          }
        }
      }
    }
    catch (Exception x) { throw new BajaRuntimeException("Cannot read module.xml", x); }
  }

////////////////////////////////////////////////////////////////
// Types
////////////////////////////////////////////////////////////////

  public String getModuleName(Class cls)
  {
    String spec = (String)classToSpec.get(cls.getName());
    if (spec != null) return spec.substring(0, spec.indexOf(':'));
    String res = cls.getName().replace('.', '/') + ".class";
    URL url = cls.getClassLoader() == null ? null : cls.getClassLoader().getResource(res);
    if (url != null)
    {
      String root = url.toString().substring(0, url.toString().length() - res.length());
      String mod = (String)rootModules.get(root);
      if (mod != null) return mod;
    }
    return "baja";
  }

  public String getTypeName(Class cls)
  {
    String spec = (String)classToSpec.get(cls.getName());
    if (spec != null) return spec.substring(spec.indexOf(':') + 1);
    String n = cls.getName();
    n = n.substring(Math.max(n.lastIndexOf('.'), n.lastIndexOf('$')) + 1);
    return (n.length() > 1 && n.charAt(0) == 'B' && Character.isUpperCase(n.charAt(1))) ? n.substring(1) : n;
  }

  /** The class of a type spec, loaded. */
  public Class loadClass(String spec)
  {
    String cls = (String)specToClass.get(spec);
    if (cls == null) return javax.baja.sys.Sys.findLoadedClass(spec);
    try { return Class.forName(cls, true, Registry.class.getClassLoader()); }
    catch (ClassNotFoundException e) { throw new BajaRuntimeException(e); }
  }

  /** The listed classes that extend the base. */
  public Class[] listClasses(Class base)
  {
    ArrayList l = new ArrayList();
    java.util.Iterator i = specToClass.keySet().iterator();
    while (i.hasNext())
    {
      String cls = (String)specToClass.get(i.next());
      Class c;
      try { c = Class.forName(cls, false, Registry.class.getClassLoader()); }
      catch (ClassNotFoundException e) { continue; }
      if (base.isAssignableFrom(c) && !java.lang.reflect.Modifier.isAbstract(c.getModifiers())) l.add(c);
    }
    return (Class[])l.toArray(new Class[l.size()]);
  }

  public TypeInfo getType(Type t) { return new TypeInfo(t); }

  public TypeInfo getType(String spec)
  {
    Type t = javax.baja.util.BTypeSpec.make(spec).getResolvedType();
    return t == null ? null : new TypeInfo(t);
  }

////////////////////////////////////////////////////////////////
// Agents
////////////////////////////////////////////////////////////////

  /** The agents registered on the type or any of its super types. */
  public AgentList getAgents(TypeInfo info) { return agents(info, false); }

  /** The agents registered on exactly the type. */
  public AgentList getSpecificAgents(TypeInfo info) { return agents(info, true); }

  private AgentList agents(TypeInfo info, boolean specific)
  {
    AgentList list = new AgentList();
    for (int i = 0; i < agentDefs.size(); ++i)
    {
      String[] d = (String[])agentDefs.get(i);
      Type on = javax.baja.util.BTypeSpec.make(d[1]).getResolvedType();
      if (on == null) continue;
      boolean match = specific ? on.equals(info.getType()) : info.getType().is(on);
      if (match) list.add(new AgentInfo(getType(javax.baja.util.BTypeSpec.make(d[0]).getResolvedType()), d[2]));
    }
    return list;
  }

  private final HashMap rootModules = new HashMap();
  private final HashMap classToSpec = new HashMap();
  private final HashMap specToClass = new HashMap();
  private final ArrayList agentDefs = new ArrayList();
  private static Registry instance;
}
