/*
 * Describes an Orion type defined at runtime: an id, an optional super type id, flag bits and an
 * array of properties. Its instances are BDynamicOrionObject. The constructor binds every property
 * to this type, so the array must hold only DynamicOrionProperty instances not yet bound
 * elsewhere. getOrionSuperType stays null until resolve looks the super type up in a model;
 * resolve also checks that each BRef property's target type exists. The key list, module, lexicon
 * and friendly name are computed on first use and cached.
 */
package com.tridium.orion.priv.model;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.BOrionObject;
import com.tridium.orion.BOrionSpace;
import com.tridium.orion.BOrionTypeId;
import com.tridium.orion.BRef;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionModel;
import com.tridium.orion.OrionType;
import com.tridium.orion.Relationship;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.BModule;
import javax.baja.sys.BObject;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;
import javax.baja.util.BTypeSpec;
import javax.baja.util.Lexicon;
import javax.baja.util.TextUtil;

public class DynamicOrionType implements OrionType
{
  /**
   * Bits for the flags argument; they can be combined, for example FLAG_ABSTRACT |
   * FLAG_ASSOCIATION is 0x05.
   */
  public static final int FLAG_ABSTRACT = 0x01;
  public static final int FLAG_FINAL = 0x02;
  public static final int FLAG_ASSOCIATION = 0x04;

  public static DynamicOrionType makeTemporary(Property[] properties)
  {
    // Wraps each given Property in a new DynamicOrionProperty, so any Property implementation is
    // accepted and the originals are not bound. The result is final, has no super type and uses
    // the TEMPORARY id.
    DynamicOrionProperty[] orionProps = new DynamicOrionProperty[properties.length];
    for (int i = 0; i<orionProps.length; ++i)
    {
      orionProps[i] = new DynamicOrionProperty(properties[i]);
    }
    return new DynamicOrionType(BOrionTypeId.TEMPORARY, null, FLAG_FINAL, orionProps);
  }

  @Override
  public BObject getInstance()
  {
    return new BDynamicOrionObject(this);
  }

  ////////////////////////////////////////////////////////////////
  // OrionType
  ////////////////////////////////////////////////////////////////

  @Override
  public boolean isDynamic()
  {
    return  true;
  }

  private BOrionSpace space;

  @Override
  public BOrionSpace getSpace()
  {
    return space;
  }

  public void setSpace(BOrionSpace space)
  {
    this.space = space;
  }

  public void resolve(OrionModel model)
  {
    // The lookup runs only when a super type id exists and none has been resolved yet, so repeated
    // calls do not query the model again.
    if (superTypeId != null && this.superType == null)
    {
      this.superType = model.getType(superTypeId);
      if (this.superType == null)
      {
        throw new OrionException("Cannot resolve super type (" + this.superTypeId + ") for " + typeId);
      }
    }

    Property[] properties = getProperties();
    for (int i = 0; i< properties.length; ++i)
    {
      if (properties[i].getType() == BRef.TYPE)
      {
        // A ref property's default value carries the id of the type it points to.
        BRef ref = ((BRef)properties[i].getDefaultValue());
        if ( model.getType( ref.getTargetOrionTypeId() ) == null )
        {
          throw new OrionException("Cannot resolve target type for ref. (" + ref + ')');
        }
      }
    }

  }

  @Override
  public int getId()
  {
    return -1;
  }

  private BOrionTypeId typeId;

  @Override
  public BOrionTypeId getOrionTypeId()
  {
    return typeId;
  }

  @Override
  public String getTypeName()
  {
    return typeId.getTypeName();
  }

  @Override
  public Class getTypeClass()
  {
    return BDynamicOrionObject.class;
  }

  private BModule module;

  @Override
  public String getModuleName()
  {
    return typeId.getModuleName();
  }

  @Override
  public BModule getModule()
  {
    if (module == null)
    {
      module = Sys.loadModule(typeId.getModuleName());
    }
    return module;
  }

  @Override
  public BTypeSpec getTypeSpec()
  {
    // Every dynamic type reports BDynamicOrionObject's type spec, so getTypeInfo and is(TypeInfo)
    // walk that class's info chain, not the dynamic super type chain.
    return BDynamicOrionObject.TYPE.getTypeSpec();
  }

  /**
   * Get the Baja TypeInfo.
   */
  @Override
  public TypeInfo getTypeInfo()
  {
    return getTypeSpec().getTypeInfo();
  }


  private BOrionTypeId superTypeId;
  private OrionType superType;

  @Override
  public BOrionTypeId getSuperTypeId()
  {
    return superTypeId;
  }

  @Override
  public Type getSuperType()
  {
    // Uses the resolved Orion super type when there is one, else BDynamicOrionObject's own super
    // type.
    OrionType ot = getOrionSuperType();
    if (ot != null) return ot;
    return BDynamicOrionObject.TYPE.getSuperType();
  }

  @Override
  public OrionType getOrionSuperType()
  {
    return superType;
  }

  public boolean is(Type type)
  {
    // Walks this type and its super types using equals; for DynamicOrionType, equals compares
    // space and id.
    for (Type t = this; t != null; t = t.getSuperType())
    {
      if (t.equals(type))
      {
        return true;
      }
    }
    return false;
  }

  public boolean is(TypeInfo type)
  {
    for (TypeInfo t = this.getTypeInfo(); t != null; t = t.getSuperType())
    {
      if (t.equals(type))
      {
        return true;
      }
    }
    return false;
  }

  public Type[] getInterfaces()
  {
    return new Type[] { BIOrionObject.TYPE };
  }

  public char getDataTypeSymbol()
  {
    return 0;
  }

  public boolean isDataType()
  {
    return false;
  }

  public boolean isTransient() { return false; }

  public boolean isInterface()
  {
    return false;
  }

  private int flags;

  public boolean isFinal()
  {
    return (this.flags & FLAG_FINAL) != 0;
  }

  public boolean isAbstract()
  {
    return (this.flags & FLAG_ABSTRACT) != 0;
  }

  public boolean isAssociation()
  {
    return (this.flags & FLAG_ASSOCIATION) != 0;
  }

  private javax.baja.sys.Property[] key;

  /**
   * Get the property keys for this type.
   */
  @Override
  public javax.baja.sys.Property[] getKey()
  {
    // Built on the first call from the properties that BOrionObject marks as keys, in declaration
    // order, then reused.
    if (key == null)
    {
      Array propArray = new Array(Property.class);

      for (int i=0; i<properties.length; ++i)
      {
        if (BOrionObject.isKey(properties[i]))
        {
          propArray.add(properties[i]);
        }
      }
      key = (javax.baja.sys.Property[])propArray.trim();
    }
    return key;
  }

  @Override
  public javax.baja.sys.Property getProperty(String id)
  {
    javax.baja.sys.Property[] properties = getProperties();
    for (int i=0; i<properties.length; ++i)
    {
      // Linear search by exact name; returns null when no property matches.
      if (properties[i].getName().equals(id)) return properties[i];
    }
    return null;
  }

  private javax.baja.sys.Property[] properties;

  @Override
  public javax.baja.sys.Property[] getProperties()
  {
    return properties;
  }

  @Override
  public javax.baja.sys.Property[] getPersistentProperties()
  {
    // Builds a new array on each call.
    Array propArray = new Array(Property.class);
    for (int i=0 ; i<properties.length; ++i )
    {
      // flag bit 2 marks properties that are not persisted
      if ((properties[i].getDefaultFlags() & Flags.TRANSIENT) == 0)
        propArray.add(properties[i]);
    }
    return (javax.baja.sys.Property[])propArray.trim();
  }

  public void addInverseRef(javax.baja.sys.Property property)
  {
    // Replaces the array with one that is one element longer, so later getProperties calls see the
    // new property; arrays returned earlier keep their old length.
    javax.baja.sys.Property[] newProperties = new javax.baja.sys.Property[properties.length + 1];
    System.arraycopy(properties, 0, newProperties, 0, properties.length);
    newProperties[properties.length] = property;
    properties = newProperties;
  }


  private Array relationships;

  @Override
  public void addRelationship(Relationship r)
  {
    this.relationships.add(r);
  }

  @Override
  public Relationship[] getRelationships()
  {
    // Returns the relationships added so far as an array sized to them.
    return (Relationship[])relationships.trim();
  }

  private Lexicon lexicon;

  @Override
  public Lexicon getLexicon(javax.baja.sys.Context c)
  {
    if ( c == null )
    {
      // With no context, one lexicon is cached and rebuilt only when the system language changes;
      // with a context, a new lexicon is made on each call.
      if ( (lexicon == null) || (!lexicon.language.equals(javax.baja.sys.Sys.getLanguage()) ) )
        lexicon = Lexicon.make(getModuleName());
      return lexicon;
    }
    else return Lexicon.make (getModuleName(), c );
  }


  private String friendlyTypeName;

  @Override
  public String getDisplayName(javax.baja.sys.Context cx)
  {
    // The key is the type name plus ".displayName"; for example, type Point looks up
    // "Point.displayName". If that is missing, a friendly form of the type name is computed once
    // and cached.
    String s = getLexicon(cx).get(this.getTypeName() + ".displayName");
    if (s != null)
    {
      return s;
    }
    if (friendlyTypeName == null)
    {
      friendlyTypeName = TextUtil.toFriendly(this.getTypeName());
    }
    return friendlyTypeName;
  }

  ////////////////////////////////////////////////////////////////
  // Object
  ////////////////////////////////////////////////////////////////

  @Override
  public String toString()
  {
    return typeId.toString();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof DynamicOrionType))
    {
      return false;
    }
    DynamicOrionType type = (DynamicOrionType)obj;

    // Equal types must share the same space instance and have equal ids. hashCode uses only the
    // id, which stays consistent because equal types always have equal ids.
    if (type.space != this.space)
    {
      return false;
    }

    return type.typeId.equals(this.typeId);
  }

  @Override
  public int hashCode()
  {
    return typeId.hashCode();
  }

  private void initRelationships()
  {
    relationships = new Array(Relationship.class);
  }


  /**
   * Constructor
   */
  public DynamicOrionType(BOrionTypeId typeId, BOrionTypeId superTypeId,
    int flags, javax.baja.sys.Property[] properties)
  {
    initRelationships();

    this.typeId = typeId;
    this.superTypeId = superTypeId;
    this.flags = flags;
    this.properties = properties;

    // Each element must be a DynamicOrionProperty, or the cast throws ClassCastException; a
    // property already bound to another type makes setDeclaringType throw OrionException.
    for (int i=0; i<properties.length; i++)
    {
      ((DynamicOrionProperty)properties[i]).setDeclaringType(this);
    }
  }
}
