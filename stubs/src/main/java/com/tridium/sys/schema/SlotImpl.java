/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.sys.schema;

import javax.baja.naming.SlotPath;
import javax.baja.sys.Action;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;
import javax.baja.util.TextUtil;

/**
 * SlotImpl is a frozen slot, named after its field once its type is
 * introspected, or a dynamic slot named when added.
 */
public abstract class SlotImpl
  implements Slot
{
  SlotImpl(String name, int flags, BFacets facets, boolean dynamic)
  {
    this.name = name;
    this.flags = flags;
    this.facets = facets == null ? BFacets.NULL : facets;
    this.dynamic = dynamic;
  }

  final void bind(String name, Type declaringType)
  {
    if (this.name == null)
    {
      this.name = name;
      this.declaringType = declaringType;
    }
  }

  public String getName() { return name; }
  public Type getDeclaringType() { return declaringType; }
  public BFacets getFacets() { return facets; }
  public int getDefaultFlags() { return flags; }
  public boolean isProperty() { return this instanceof Property; }
  public boolean isAction() { return this instanceof Action; }
  public boolean isTopic() { return false; }
  public Property asProperty() { return (Property)this; }
  public Action asAction() { return (Action)this; }
  public Topic asTopic() { throw new ClassCastException(); }
  public boolean isDynamic() { return dynamic; }
  public boolean isFrozen() { return !dynamic; }

  public String getDefaultDisplayName(Context cx)
  {
    if (declaringType != null)
    {
      String s = Lexicon.make(declaringType.getModuleName(), cx).get(name);
      if (s != null) return s;
    }
    return TextUtil.toFriendly(SlotPath.unescape(name));
  }

  public String toString() { return name; }

  private String name;
  private Type declaringType;
  private final int flags;
  private final BFacets facets;
  private final boolean dynamic;
}
