/*
 * Wraps an Orion type id together with its full dynamic type definition when the id is dynamic, so
 * both can travel as one simple value. The binary form writes the id and then, only for dynamic
 * ids, a UTF string holding the type serialized through OrionOutput. The string form joins the
 * same two parts with ';'. Decoding reads the id first and reads a definition only when the id is
 * dynamic, then rebuilds the value through make. The nested Builder collects properties for a
 * dynamic id and wraps the resulting final DynamicOrionType. Equality and hashing use only the id.
 */
package com.tridium.orion.priv.util;

import com.tridium.orion.BOrionTypeId;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.fox.OrionInput;
import com.tridium.orion.priv.fox.OrionOutput;
import com.tridium.orion.priv.model.DynamicOrionProperty;
import com.tridium.orion.priv.model.DynamicOrionType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;

/*
 * A simple wrapper around BOrionTypeId to facilitate the transport of
 * a type identifier coupled with an optional complete type definition.
 */
public final
class BOrionTypeDef
  extends BSimple
{

  /**
   * Holds BOrionTypeId.NULL and no definition; make returns this shared instance for null or
   * null-valued ids.
   */
  public static final BOrionTypeDef NULL = new BOrionTypeDef();
  /**
   * The same instance as NULL; decode and decodeFromString are called on it as a prototype.
   */
  public static final BOrionTypeDef DEFAULT = NULL;

  /**
   *  Static make() of a type id.
   */
  public static final
  BOrionTypeDef make(BOrionTypeId typeId)
  {
    // Null ids, and ids reporting isNull, map to the shared NULL instead of a new wrapper.
    if( typeId == null || typeId.isNull() )
      return NULL;
    else
      return new BOrionTypeDef( typeId );
  }

  public static final
  BOrionTypeDef make(OrionType oType)
  {
    // Only a DynamicOrionType keeps its full definition; any other type keeps just its id, so
    // getDynamicType on the result returns null.
    if( oType instanceof DynamicOrionType )
      return new BOrionTypeDef( (DynamicOrionType)oType );
    else
      return make( oType.getOrionTypeId() );
  }

  /**
   *  Return my type id.
   */
  public final BOrionTypeId getOrionTypeId() {
    return typeId;
  }

  /**
   *  Return the complete type definition of a dynamic
   *  type definition.
   */
  public final OrionType getDynamicType() {
    // Null unless this value was built from a DynamicOrionType.
    return dtype;
  }

  /**
   *  Binary encode the type.
   */
  public final
  void encode(DataOutput out) throws IOException {
    // The id goes first so decode can read it and decide whether a definition follows.
    typeId.encode( out );
    // writeUTF on a standard DataOutput throws UTFDataFormatException when the encoded text
    // exceeds 65535 bytes, which limits the size of a dynamic definition.
    if(typeId.isDynamic())
      out.writeUTF( encodeTypeToString(dtype) );
  }

  /**
   *  Binary decode the type.
   */
  public final
  BObject decode(DataInput in) throws IOException {
    try
    {
      // A non-dynamic id returns at once without reading further bytes, which mirrors encode
      // writing nothing after a static id.
      BOrionTypeId typeId = (BOrionTypeId)BOrionTypeId.DEFAULT.decode( in );
      if(!typeId.isDynamic())
        return make( typeId );

      return make( decodeTypeFromString(in.readUTF()) );
    }
    catch(IOException e) {throw e;}
    catch(Exception e)
    {
      // IOExceptions are already rethrown unchanged above; runtime exceptions pass through as they
      // are, and any other checked exception is wrapped in an OrionException.
      if( e instanceof java.lang.RuntimeException )
        throw (java.lang.RuntimeException)e;
      else
        throw new OrionException( "Encoding failed.", e );
    }
  }

  /**
   *  String encoding of the type.
   */
  public final
  String encodeToString() throws IOException {
    // A static id gives just its own string; a dynamic id gives "<id>;<type text>".
    StringBuffer buf = new StringBuffer(256);
    buf.append( typeId.encodeToString() );
    if( typeId.isDynamic() )
    {
      buf.append( ';' );
      buf.append( encodeTypeToString(dtype) );
    }
    return buf.toString();
  }

  /**
   *  String decode the type.
   */
  public final
  BObject decodeFromString(String encoded) throws IOException {
    // The split is at the first ';', so the id part must not contain one, while the definition
    // text after it is kept whole even if it does.
    int index = encoded.indexOf( ';' );
    if( index == -1 )
      return make( (BOrionTypeId)BOrionTypeId.DEFAULT.decodeFromString(encoded) );

    BOrionTypeId id = (BOrionTypeId)BOrionTypeId.DEFAULT.decodeFromString( encoded.substring(0, index) );
    // Only the definition is passed on; make takes the id from the decoded type itself.
    return make( decodeTypeFromString(encoded.substring(index + 1)) );
  }

  public final
  String encodeTypeToString(OrionType oType) throws IOException {
    try
    {
      ByteArrayOutputStream bout = new ByteArrayOutputStream( 256 * 2 );
      OrionOutput out = new OrionOutput( bout );
      out.writeType( oType );
      // Flushing pushes any pending output into bout before its bytes are taken.
      out.flush();
      // The bytes are read as UTF-8; decodeTypeFromString reverses this with getBytes("utf-8").
      return new String( bout.toByteArray(), "utf-8" );
    }
    catch(IOException e) {throw e;}
    catch(Exception e)
    {
      if( e instanceof java.lang.RuntimeException )
        throw (java.lang.RuntimeException)e;
      else
        throw new OrionException( "Encoding failed.", e );
    }
  }

  /**
   *  Decode an orion dynamic type.
   */
  public final
  OrionType decodeTypeFromString(String str) throws IOException {
    try
    {
      ByteArrayInputStream in = new ByteArrayInputStream( str.getBytes("utf-8") );
      // Reads a single type from the start of the bytes.
      return new OrionInput(in).readType();
    }
    catch(IOException e) {throw e;}
    catch(Exception e)
    {
      if( e instanceof java.lang.RuntimeException )
        throw (java.lang.RuntimeException)e;
      else
        throw new OrionException( "Encoding failed.", e );
    }
  }

  /**
   *  Equality, delegated to the type id.
   */
  public final
  boolean equals(Object obj) {
    // The dynamic definition is ignored, so two values with the same id but different definitions
    // compare equal; hashCode agrees with this.
    return obj instanceof BOrionTypeDef && typeId.equals(((BOrionTypeDef)obj).typeId);
  }


  /**
   *  Hash code.
   */
  public final
  int hashCode() {
    return typeId.hashCode();
  }

  /**
   *  Create a type builder.
   */
  public final
  static Builder makeTypeBuilder(BOrionTypeId typeId)
  {
    // Only dynamic ids can be built; a static id throws an OrionException.
    if( !typeId.isDynamic() )
      throw new OrionException( "Cannot build a static type." );

    return new Builder( typeId );
  }

  /**
   *  Builds a dynamic type definition from added properties.
   */
  public static
  class Builder
  {

    /**
     * The constructor does not check that the id is dynamic; makeTypeBuilder performs that check.
     */
    public Builder(BOrionTypeId typeId)
    {
      init();
      this.typeId = typeId;
    }

    /**
     *  Return the type id associated with this builder
     *  instance.
     */
    public BOrionTypeId getTypeId()
    {
      return typeId;
    }

    /**
     *  Add a property.
     */
    public void addProperty( Property prop )
    {
      // Properties are kept in the order they are added.
      props.add( new DynamicOrionProperty(prop) );
    }

    /**
     *  Add a property.
     */
    public void addProperty( String name, Type type, BValue defaultValue )
    {
      // Uses BFacets.NULL and zero flags.
      addProperty( name, type, defaultValue, BFacets.NULL, 0 );
    }

    /**
     *  Add a property.
     */
    public void addProperty( String name, Type type, BValue defaultValue, BFacets facets, int flags )
    {
      props.add( new DynamicOrionProperty(name,type,defaultValue,facets,flags) );
    }

    /**
     *  Create the type definition instance.
     */
    public BOrionTypeDef makeTypeDef()
    {
      // The collected properties are not cleared, so a later makeTypeDef on the same builder also
      // includes every earlier property.
      return BOrionTypeDef.make( new DynamicOrionType( typeId, null, DynamicOrionType.FLAG_FINAL, (Property[])props.trim() ) );
    }

    private      BOrionTypeId typeId;
    private      Array props;

    private void init()
    {
        props = new Array(Property.class);
    }

  }

  /**
   * Resets the value to the NULL id with no definition before each constructor assigns its fields.
   */
  private void init()
  {
    typeId = BOrionTypeId.NULL;
    dtype = null;
  }

  private BOrionTypeDef()
  {
    init();

    this.typeId = BOrionTypeId.NULL;
  }

  private BOrionTypeDef( BOrionTypeId typeId )
  {
    init();

    this.typeId = typeId;
  }

  private BOrionTypeDef( DynamicOrionType oType )
  {
    init();

    // The id is taken from the dynamic type so the two never disagree.
    this.typeId = oType.getOrionTypeId();
    this.dtype = oType;
  }

  private BOrionTypeId typeId;
  private DynamicOrionType dtype;

  /**
   * Builds a TEMPORARY type with three integer properties, encodes it to bytes, decodes it back
   * and prints the value before and after, as a round-trip check.
   */
  public static final void main(String[] args) throws Exception
  {
    BOrionTypeDef.Builder builder = BOrionTypeDef.makeTypeBuilder( BOrionTypeId.TEMPORARY );
    builder.addProperty( "a", BInteger.TYPE, BInteger.DEFAULT );
    builder.addProperty( "b", BInteger.TYPE, BInteger.DEFAULT );
    builder.addProperty( "c", BInteger.TYPE, BInteger.DEFAULT );
    BOrionTypeDef type = builder.makeTypeDef();
    System.out.println( "1 " + type );

    ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);
    type.encode( new DataOutputStream(bout) );

    ByteArrayInputStream bin = new ByteArrayInputStream( bout.toByteArray() );
    DataInputStream din = new DataInputStream( bin );
    type = (BOrionTypeDef)BOrionTypeDef.DEFAULT.decode( din );
    System.out.println( "2 " + type );
  }

  public static final Type TYPE;

  public final Type getType() { return TYPE; }

  static 
  {
    TYPE = Sys.loadType(BOrionTypeDef.class);
  }
}
