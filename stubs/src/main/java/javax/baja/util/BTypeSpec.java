/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.util;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BTypeSpec names a type as "module:Name".
 */
public final class BTypeSpec
  extends BSimple
{
  public static BTypeSpec make(String module, String name) { return new BTypeSpec(module, name); }

  public static BTypeSpec make(String spec)
  {
    if (spec.length() == 0 || spec.equals("null")) return NULL;
    int i = spec.indexOf(':');
    if (i < 0) throw new IllegalArgumentException("Invalid type spec: " + spec);
    return new BTypeSpec(spec.substring(0, i), spec.substring(i + 1));
  }

  private BTypeSpec(String module, String name)
  {
    this.module = module;
    this.name = name;
  }

  public String getModuleName() { return module; }

  public String getTypeName() { return name; }

  public boolean isNull() { return module.length() == 0 && name.length() == 0; }

  /** The type of this spec, loading its class through the registry. */
  public Type getResolvedType()
  {
    if (isNull()) return null;
    Class cls = Sys.getRegistry().loadClass(encodeToString());
    if (cls == null) throw new javax.baja.sys.BajaRuntimeException("Unknown type: " + this);
    return Sys.loadType(cls);
  }

  public TypeInfo getTypeInfo() { return Sys.getRegistry().getType(getResolvedType()); }

  public BObject getInstance() { return getResolvedType().getInstance(); }

  public String encodeToString() { return isNull() ? "" : module + ':' + name; }

  public BObject decodeFromString(String s) { return make(s); }

  public Type getType() { return TYPE; }

  private final String module;
  private final String name;

  public static final BTypeSpec NULL = new BTypeSpec("", "");
  public static final BTypeSpec DEFAULT = NULL;
  public static final Type TYPE = Sys.loadType(BTypeSpec.class);
}
