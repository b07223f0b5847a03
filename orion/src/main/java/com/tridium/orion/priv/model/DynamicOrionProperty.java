/*
 * Describes one property of a dynamic Orion type through the slot interface. It is built from a
 * name, value type, default value, facets and flags, or copied from an existing Property. The
 * runtime class of the default value decides the type access and whether the type counts as final.
 * The declaring type can be set only once, and DynamicOrionType's constructor sets it. It is then
 * used to look up display names in that type's module lexicon.
 */
package com.tridium.orion.priv.model;

import com.tridium.orion.OrionException;
import com.tridium.orion.OrionType;
import com.tridium.sys.schema.Utils;

import java.lang.reflect.Modifier;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.util.Lexicon;

public class DynamicOrionProperty implements javax.baja.sys.Property
{
  private javax.baja.sys.Type declaringType;

  public void setDeclaringType(OrionType declaringType)
  {
    // A second call throws, so an instance can be bound to only one type.
    if ( this.declaringType != null )
    {
      throw new OrionException("Declaring type has already been set to " + this.declaringType);
    }
    this.declaringType = declaringType;
  }

  @Override
  public javax.baja.sys.Type getDeclaringType()
  {
    return declaringType;
  }

  private String name;

  @Override
  public String getName()
  {
    return name;
  }

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  private javax.baja.sys.Type type;

  @Override
  public javax.baja.sys.Type getType()
  {
    return type;
  }

////////////////////////////////////////////////////////////////
// Facets
////////////////////////////////////////////////////////////////

  private BFacets facets;

  @Override
  public BFacets getFacets()
  {
    return facets;
  }

////////////////////////////////////////////////////////////////
// Flags
////////////////////////////////////////////////////////////////

  private int flags;

  @Override
  public int getDefaultFlags()
  {
    return flags;
  }

  ////////////////////////////////////////////////////////////////
  // Slot
  ////////////////////////////////////////////////////////////////

  @Override
  public final boolean isProperty()
  {
    return true;
  }

  @Override
  public boolean isAction()
  {
    return false;
  }

  @Override
  public boolean isTopic()
  {
    return false;
  }

  @Override
  public final javax.baja.sys.Property asProperty()
  {
    return this;
  }


  @Override
  public javax.baja.sys.Action asAction()
  {
    throw new ClassCastException();
  }

  @Override
  public javax.baja.sys.Topic asTopic()
  {
    throw new ClassCastException();
  }


  ////////////////////////////////////////////////////////////////
  // Property
  ////////////////////////////////////////////////////////////////

  private Class typeClass;
  /**
   * typeAccess and typeFinal are derived in the constructor from the runtime class of def, not
   * from type.
   */
  private int typeAccess;
  private boolean typeFinal;
  private javax.baja.sys.BValue def;

  @Override
  public final int getTypeAccess()
  {
    return typeAccess;
  }

  @Override
  public final javax.baja.sys.BValue getDefaultValue()
  {
    // Returns a copy made by newCopy instead of def itself.
    return def.newCopy(true);
  }

  @Override
  public final boolean isEquivalentToDefaultValue(javax.baja.sys.BValue test)
  {
    // Compares against def directly, with no copy made.
    return this.def.equivalent(test);
  }

  @Override
  public boolean isTypeFinal()
  {
    return typeFinal;
  }

  @Override
  public boolean isDynamic()
  {
    return false;
  }

  @Override
  public boolean isFrozen()
  {
    return true;
  }

  ////////////////////////////////////////////////////////////////
  // Lexicon
  ////////////////////////////////////////////////////////////////

  @Override
  public String getDefaultDisplayName(javax.baja.sys.Context cx)
  {
    try
    {
      // Lookup order: first the declaring type's module lexicon, keyed by the raw name. Any
      // Throwable from that lookup is printed and the code falls through. Then comes a friendly
      // form of the unescaped name, computed once and cached in displayName. With no declaring
      // type, the code goes straight to the friendly form.
      if (this.declaringType != null)
      {
        Lexicon lex = Lexicon.make(this.declaringType.getModule().getModuleName(), cx );
        String s = lex.get(name);
        if (s != null) return s;
      }
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }

    if (this.displayName == null)
    {
      this.displayName = javax.baja.util.TextUtil.toFriendly(SlotPath.unescape(name));
    }
    return this.displayName;
  }

  private String displayName;

  ////////////////////////////////////////////////////////////////
  // Object
  ////////////////////////////////////////////////////////////////

  @Override
  public String toString()
  {
    // Renders as "name: type".
    return new StringBuffer().append(name).append(": ").append(type).toString();
  }

  ////////////////////////////////////////////////////////////////
  // Constructor
  ////////////////////////////////////////////////////////////////

  public DynamicOrionProperty(String name, javax.baja.sys.Type type, BValue def, BFacets facets, int flags)
  {
    this.name = name;
    this.type = type;
    this.def = def;
    this.facets = facets;
    this.flags = flags;

    // def must be non-null, since its class is read here.
    this.typeClass = def.getClass();
    this.typeAccess = Utils.getTypeAccess(typeClass);
    this.typeFinal = Modifier.isFinal(typeClass.getModifiers());
  }

  public DynamicOrionProperty(javax.baja.sys.Property p)
  {
    // Copies p's slot data. For a DynamicOrionProperty source, the default taken is already a
    // copy, and the declaring type is not carried over.
    this(p.getName(), p.getType(), p.getDefaultValue(), p.getFacets(), p.getDefaultFlags());
  }
}
