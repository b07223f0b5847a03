/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.platform.ui.util;

import javax.baja.ui.Command;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.table.BTable;
import javax.baja.util.Array;

/**
 * CommandBindings binds commands to a table's selection: each is enabled
 * by its policy after the mouse changed the selection.
 */
public class CommandBindings
{
  public void addCommand(Command command, BCommandEnablePolicy policy)
  {
    commands.add(command);
    policies.add(policy);
  }

  /** Enable the commands for the table's selection, through their owner when it is a Support. */
  void update(BTable table)
  {
    int selected = table.getSelection().getRows().length;
    for (int i = 0; i < commands.size(); ++i)
    {
      Command c = (Command)commands.get(i);
      boolean b = policies.get(i) != BCommandEnablePolicy.singleSelection || selected == 1;
      if (c.getOwner() instanceof Support) ((Support)c.getOwner()).setBoundCommandEnabled(c, b);
      else c.setEnabled(b);
    }
  }

  private final Array commands = new Array(Command.class);
  private final Array policies = new Array(BCommandEnablePolicy.class);

////////////////////////////////////////////////////////////////
// Support
////////////////////////////////////////////////////////////////

  /**
   * Support is a widget that enables its bound commands itself.
   */
  public interface Support
  {
    public void setBoundCommandEnabled(Command command, boolean enabled);
  }

////////////////////////////////////////////////////////////////
// TableController
////////////////////////////////////////////////////////////////

  /**
   * TableController updates the bindings after each mouse press.
   */
  public static class TableController
    extends javax.baja.ui.table.TableController
  {
    public TableController(CommandBindings bindings) { this.bindings = bindings; }

    public void mousePressed(BMouseEvent e)
    {
      super.mousePressed(e);
      bindings.update(getTable());
    }

    private final CommandBindings bindings;
  }
}
