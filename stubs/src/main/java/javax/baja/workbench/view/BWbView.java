/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.workbench.view;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.workbench.BWbEditor;

/**
 * BWbView is an editor shown as a view of the shell.
 */
public class BWbView
  extends BWbEditor
{
  /** The widget the shell's edit commands (delete...) act on. */
  public BWidget getTransferWidget() { return transferWidget; }

  public void setTransferWidget(BWidget w) { transferWidget = w; }

  public Type getType() { return TYPE; }

  private BWidget transferWidget;

  public static final Type TYPE = Sys.loadType(BWbView.class);
}
