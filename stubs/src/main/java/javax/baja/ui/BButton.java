/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.enums.BButtonStyle;

/**
 * BButton invokes its command when pressed; it is also the item of a menu.
 */
public class BButton
  extends BWidget
{
  public BButton(Command command) { this(command, true, true); }

  /** A button showing (or not) the command's label and icon. */
  public BButton(Command command, boolean showLabel, boolean showIcon)
  {
    this.command = command;
    this.showLabel = showLabel;
    this.showIcon = showIcon;
  }

  /** The command that a press invokes. */
  public Command getCommand() { return command; }

  public void setButtonStyle(BButtonStyle v) { style = v; }

  public void setAccelerator(BAccelerator v) { accelerator = v; }

  public Type getType() { return TYPE; }

  private final Command command;
  private final boolean showLabel, showIcon;
  private BButtonStyle style;
  private BAccelerator accelerator;

  public static final Type TYPE = Sys.loadType(BButton.class);
}
