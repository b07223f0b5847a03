/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.query;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/**
 * BSingleExtent is the extent of all objects of one type.
 */
public class BSingleExtent
  extends BTypedExtent
{
  /** The spec of the type. */
  public static final Property baseExtent = newProperty(0, BTypeSpec.DEFAULT, null);

  public BSingleExtent() { }

  public BSingleExtent(BTypeSpec spec) { set(baseExtent, spec); }

  /** The spec of the type. */
  public BTypeSpec getBaseExtent() { return (BTypeSpec)get(baseExtent); }

  public BTypeSpec[] list() { return new BTypeSpec[] { getBaseExtent() }; }

  public Type[] listTypes() { return new Type[] { getBaseExtent().getResolvedType() }; }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BSingleExtent.class);
}
