/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.workbench.view;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BWbComponentView is a view of a component.
 */
public class BWbComponentView
  extends BWbView
{
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BWbComponentView.class);
}
