/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.web;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BDefaultWebProfile is the web profile of a user not given another: it
 * supports no named app.
 */
public class BDefaultWebProfile
  extends BObject
  implements BIWebProfile
{
  public String[] getAppNames() { return new String[0]; }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BDefaultWebProfile.class);
}
