/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.sys.schema;

import java.lang.reflect.Modifier;

import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Type;

/**
 * PropertyImpl is a property slot with its default value.
 */
public class PropertyImpl
  extends SlotImpl
  implements Property
{
  /** A frozen property. */
  public PropertyImpl(int flags, BValue def, BFacets facets)
  {
    super(null, flags, facets, false);
    this.def = def;
  }

  /** A dynamic property. */
  public PropertyImpl(String name, BValue def, int flags, BFacets facets)
  {
    super(name, flags, facets, true);
    this.def = def;
  }

  public Type getType() { return def.getType(); }
  public int getTypeAccess() { return Utils.getTypeAccess(def.getClass()); }
  public BValue getDefaultValue() { return def.newCopy(true); }
  public boolean isEquivalentToDefaultValue(BValue v) { return def.equivalent(v); }
  public boolean isTypeFinal() { return Modifier.isFinal(def.getClass().getModifiers()); }

  private final BValue def;
}
