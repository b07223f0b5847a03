/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.workbench;

import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.util.Array;

/**
 * BWbShell is the Workbench window: its views are its child editors.
 * Made, it becomes the application.
 */
public class BWbShell
  extends BWidget
{
  public BWbShell() { application = this; }

  /** Go to the ord: the shell records it. */
  public void hyperlink(BOrd ord) { hyperlinks.add(ord); }

  /** The ords gone to, oldest first. */
  public BOrd[] getHyperlinks() { return (BOrd[])hyperlinks.trim(); }

  /** The command that saves the modified views of the shell. */
  public Command getSaveCommand() { return save; }

  public Type getType() { return TYPE; }

  private final Array hyperlinks = new Array(BOrd.class);
  private final Command save = new Command(this, TYPE.getModule(), "save")
  {
    public CommandArtifact doInvoke() throws Exception
    {
      BWbEditor[] views = (BWbEditor[])getChildren(BWbEditor.class);
      for (int i = 0; i < views.length; ++i) if (views[i].isModified()) views[i].saveValue();
      return null;
    }
  };

  public static final Type TYPE = Sys.loadType(BWbShell.class);
}
