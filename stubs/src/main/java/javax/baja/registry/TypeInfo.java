/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.registry;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/**
 * TypeInfo describes a type known to the registry.
 */
public class TypeInfo
{
  public TypeInfo(Type type) { this.type = type; }

  public Type getType() { return type; }

  public BTypeSpec getTypeSpec() { return type.getTypeSpec(); }

  public String getModuleName() { return type.getModuleName(); }

  public TypeInfo getSuperType()
  {
    Type s = type.getSuperType();
    return s == null ? null : Sys.getRegistry().getType(s);
  }

  public boolean is(TypeInfo t) { return t != null && type.is(t.type); }

  public BObject getInstance() { return type.getInstance(); }

  public boolean equals(Object o) { return o instanceof TypeInfo && ((TypeInfo)o).type.equals(type); }

  public int hashCode() { return type.hashCode(); }

  public String toString() { return getTypeSpec().toString(); }

  private final Type type;
}
