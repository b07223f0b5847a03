/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui;

import javax.baja.gx.BImage;
import javax.baja.sys.BIcon;
import javax.baja.sys.BModule;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.util.Lexicon;

/**
 * Command is an action of a widget; its texts come from the lexicon
 * of its module under its key.
 */
public class Command
{
  public Command(BWidget owner, BModule module, String key)
  {
    this.owner = owner;
    this.module = module;
    this.key = key;
  }

  public BWidget getOwner() { return owner; }

  /** The image of the lexicon's "key.icon". */
  public BImage getIcon() { return BImage.make(BIcon.make(Lexicon.make(module.getModuleName()).get(key + ".icon", ""))); }

  public void setEnabled(boolean v) { enabled = v; }

  /** Run the command now: doInvoke(CommandEvent), which calls doInvoke(). */
  public CommandArtifact invoke()
  {
    try
    {
      return doInvoke((CommandEvent)null);
    }
    catch (RuntimeException e) { throw e; }
    catch (Exception e) { throw new BajaRuntimeException(e); }
  }

  public CommandArtifact doInvoke(CommandEvent event) throws Exception { return doInvoke(); }

  public CommandArtifact doInvoke() throws Exception { return null; }

  private final BWidget owner;
  private final BModule module;
  private final String key;
  private boolean enabled = true;
}
