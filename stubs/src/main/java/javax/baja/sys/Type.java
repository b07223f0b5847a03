/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

import javax.baja.registry.TypeInfo;
import javax.baja.util.BTypeSpec;
import javax.baja.util.Lexicon;

/**
 * Type describes a class of BObject: its spec, super type and slots.
 */
public interface Type
{
  public BObject getInstance();

  public int getId();

  public String getTypeName();

  public Class getTypeClass();

  public String getModuleName();

  public BModule getModule();

  public BTypeSpec getTypeSpec();

  public TypeInfo getTypeInfo();

  public Type getSuperType();

  public boolean is(Type type);

  public Lexicon getLexicon(Context cx);

  public String getDisplayName(Context cx);

  public default boolean isInterface() { return getTypeClass().isInterface(); }

  public default boolean isAbstract() { return java.lang.reflect.Modifier.isAbstract(getTypeClass().getModifiers()); }

  public default boolean isFinal() { return java.lang.reflect.Modifier.isFinal(getTypeClass().getModifiers()); }

  public default boolean isComplex() { return BComplex.class.isAssignableFrom(getTypeClass()); }

  /** The frozen slots of the type, superclass slots first. */
  public default Slot[] getSlots() { return new Slot[0]; }

  public default Property[] getProperties()
  {
    java.util.ArrayList list = new java.util.ArrayList();
    Slot[] s = getSlots();
    for (int i = 0; i < s.length; ++i) if (s[i].isProperty()) list.add(s[i]);
    return (Property[])list.toArray(new Property[list.size()]);
  }
}
