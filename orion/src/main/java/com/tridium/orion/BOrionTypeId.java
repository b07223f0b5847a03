/*
 * Identifies an Orion type as a simple value made of a module name, a type name and a dynamic
 * flag. In text, a static id is written "module:type" and a dynamic one "module::type". Parsing
 * reads these forms back and treats a string without a colon as a dynamic type in the "orion"
 * module. The hash code is computed once from the encoded string. Static ids can keep the
 * BTypeSpec they came from. NULL is the empty static id, and TEMPORARY is the shared empty dynamic
 * id.
 */
package com.tridium.orion;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/**
 * BOrionTypeId identifies an OrionType.
 */
public final class BOrionTypeId extends BSimple
{

  ////////////////////////////////////////////////////////////////
  // Constructors
  ////////////////////////////////////////////////////////////////

  /**
   * Construct an empty BOrionTypeId.
   */
  protected BOrionTypeId()
  { this("", "", false); }

  /**
   * All three fields must be set before the hash is taken, since the hash is that of the encoded
   * string built from them.
   */
  private BOrionTypeId(String moduleName, String typeName, boolean dynamic)
  {
    clearDynamic();
    this.moduleName = moduleName;
    this.typeName = typeName;
    this.dynamic = dynamic;
    
    this.hashCode = encodeToString().hashCode();
  }

  ////////////////////////////////////////////////////////////////
  // Identity
  ////////////////////////////////////////////////////////////////

  /**
   * Make the type id from the given string.
   */
  public static final BOrionTypeId make(String text)
  { return parse(text); }

  /**
   * Make the type id from the given params.
   */
  public static final BOrionTypeId make(String moduleName, String typeName, boolean dynamic)
  {
    // Empty dynamic ids are mapped to the shared TEMPORARY instance so that the identity check in
    // isTemporary holds for them.
    if (moduleName.length() == 0 && typeName.length() == 0 && dynamic) return TEMPORARY;
    return new BOrionTypeId(moduleName, typeName, dynamic);
  }
  
  /**
   * Return a BOrionTypeId for the given type.
   */
  public static final BOrionTypeId make(Type type)
  { return make(type.getTypeSpec()); }

  /**
   * Return a BOrionTypeId for the given type.
   */
  public static final BOrionTypeId make(BTypeSpec typeSpec)
  {
    // A null type spec maps to the shared NULL id.
    if (typeSpec.isNull()) return NULL;
    BOrionTypeId id = new BOrionTypeId(typeSpec.getModuleName(), typeSpec.getTypeName(), false);
    // The given spec is kept so that getTypeSpec returns it rather than rebuilding one.
    id.typeSpec = typeSpec;
    return id;
  }
  
  ////////////////////////////////////////////////////////////////
  // Attributes
  ////////////////////////////////////////////////////////////////

  public final String getModuleName() { return moduleName; }

  public final String getTypeName() { return typeName; }
  
  public final boolean isDynamic()
  { return dynamic; }
  
  /**
   * Returns a logical type spec.
   */
  public final BTypeSpec getTypeSpec()
  {
    if (typeSpec == null)
    {
      // A dynamic id with no stored spec has no type spec and returns null; a static id builds one
      // from its names.
      if (dynamic)
        return null;
      
      return BTypeSpec.make(moduleName, typeName);
    }
    
    return typeSpec;
  }

  /**
   * Compares by equality, so any empty static id, such as make("", "", false), counts as null, not
   * only the NULL instance.
   */
  public final boolean isNull()
  { return equals(NULL); }

  /**
   * Compares by identity; make and parse return the shared instance for empty dynamic ids, for
   * example when parsing "::".
   */
  public final boolean isTemporary()
  { return this == TEMPORARY; }

  ////////////////////////////////////////////////////////////////
  // Ord
  ////////////////////////////////////////////////////////////////

  /**
   * Return the ord to the BOrionType in the database.
   */
  public final BOrd getTypeOrd(BOrionDatabase db)
  { return BOrionScheme.getOrdInSpace(db, this); }

  ////////////////////////////////////////////////////////////////
  // Serialization
  ////////////////////////////////////////////////////////////////

  public final void encode(DataOutput out)
    throws IOException
  {
    out.writeUTF(encodeToString());
  }

  public final BObject decode(DataInput in)
    throws IOException
  {
    return decode(in.readUTF());
  }

  /**
   * For example, module "m" and type "T" encode as "m:T" when static and "m::T" when dynamic; NULL
   * encodes as ":" and TEMPORARY as "::".
   */
  public final String encodeToString() { return isDynamic() ? moduleName + "::" + typeName : moduleName + ':' + typeName; }

  public final static BOrionTypeId decode(String s)
  { return make(s); }

  public final BObject decodeFromString(String s)
  { return make(s); }

  ////////////////////////////////////////////////////////////////
  // Utilities
  ////////////////////////////////////////////////////////////////

  public final String toString(Context cx) { return encodeToString(); }

  /**
   * Any stored type spec is ignored, so ids are equal when the two names and the dynamic flag
   * match.
   */
  public final boolean equals(Object o)
  {
    if (!(o instanceof BOrionTypeId)) return false;
    BOrionTypeId in = (BOrionTypeId)o;
    return moduleName.equals(in.moduleName) && 
      typeName.equals(in.typeName) && 
      in.dynamic == dynamic;
  }

  public final int hashCode() { return hashCode; }

  ////////////////////////////////////////////////////////////////
  // Private
  ////////////////////////////////////////////////////////////////

  private static final BOrionTypeId parse(String arg)
  {
    // Checked first because ":" would otherwise be caught by the trailing-colon check below and
    // throw.
    if (arg.equals(":")) return BOrionTypeId.NULL;
    
    int index = arg.indexOf(':');

    // With no colon, the text is read as a dynamic type in the "orion" module; for example, "Foo"
    // gives the same id as parsing "orion::Foo".
    if (index == -1) 
      return make("orion", arg, true);

    // A trailing colon, as in "mod:", names no type and is rejected.
    if (index == arg.length() - 1)
      throw new OrionException("Invalid type id: " + arg);
    
    // A doubled colon marks a dynamic id; for example, "mod::T" gives module "mod", type "T", and
    // for "::" both names are empty, giving TEMPORARY.
    if (arg.charAt(index + 1) == ':')
      return make(arg.substring(0, index), arg.substring(index + 2), true);
    
    // Any other text is parsed as an ordinary type spec, and that spec is kept on the new id.
    BTypeSpec tspec = BTypeSpec.make(arg);
    BOrionTypeId id = BOrionTypeId.make(tspec.getModuleName(), tspec.getTypeName(), false);
    id.typeSpec = tspec;
    return id;
  }

  ////////////////////////////////////////////////////////////////
  // Attributes
  ////////////////////////////////////////////////////////////////

  private String moduleName;
  private String typeName;
  private boolean dynamic;
  private BTypeSpec typeSpec;
  private int hashCode;

  private final void clearDynamic(){this.dynamic = false;}

  private BOrd ordInSpace;
  /**
   * Built by the no-argument constructor, so it is the static id with empty module and type names;
   * DEFAULT is this same instance.
   */
  public static final BOrionTypeId NULL = new BOrionTypeId();
  public static final BOrionTypeId DEFAULT = NULL;
  public static final BOrionTypeId TEMPORARY = new BOrionTypeId("", "", true);
  
  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  public final Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrionTypeId.class);

}
