/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui.options;

import java.util.HashMap;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BOptions holds the user's options of one kind as slots.
 */
public class BOptions
  extends BComponent
{
  /** The options of the type: one instance per type for the run. */
  public static BOptions load(Type type)
  {
    synchronized (loaded)
    {
      BOptions o = (BOptions)loaded.get(type);
      if (o == null) loaded.put(type, o = (BOptions)type.getInstance());
      return o;
    }
  }

  public Type getType() { return TYPE; }

  private static final HashMap loaded = new HashMap();

  public static final Type TYPE = Sys.loadType(BOptions.class);
}
