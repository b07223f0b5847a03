/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.web;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/**
 * BWebProfileConfig is the user's mix-in naming the type of the user's
 * web profile.
 */
public class BWebProfileConfig
  extends BComponent
{
  public static final Property typeSpec = newProperty(0, BTypeSpec.make("baja:DefaultWebProfile"), null);

  public BTypeSpec getTypeSpec() { return (BTypeSpec)get(typeSpec); }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BWebProfileConfig.class);
}
