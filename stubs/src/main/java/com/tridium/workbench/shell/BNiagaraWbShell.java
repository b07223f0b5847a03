/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.workbench.shell;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.table.BTable;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BWbView;

/**
 * BNiagaraWbShell is the Workbench shell with its commands.
 */
public class BNiagaraWbShell
  extends BWbShell
{
  public final Commands commands = new Commands();

  /**
   * Commands are the shell's commands.
   */
  public class Commands
  {
    /** Delete in the tables that are the transfer widgets of the shell's views. */
    public final Command delete = new Command(BNiagaraWbShell.this, TYPE.getModule(), "delete")
    {
      public CommandArtifact doInvoke()
      {
        BWbView[] views = (BWbView[])getChildren(BWbView.class);
        for (int i = 0; i < views.length; ++i)
          if (views[i].getTransferWidget() instanceof BTable) ((BTable)views[i].getTransferWidget()).doDelete();
        return null;
      }
    };
  }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BNiagaraWbShell.class);
}
