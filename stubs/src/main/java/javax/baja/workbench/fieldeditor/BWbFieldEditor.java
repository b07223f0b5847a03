/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.workbench.fieldeditor;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.AgentList;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.BWbEditor;

/**
 * BWbFieldEditor edits one value.  This class itself keeps the value
 * as it was loaded.
 */
public class BWbFieldEditor
  extends BWbEditor
{
  public static BWbFieldEditor makeFor(BObject value) { return makeFor(value, null); }

  /**
   * A new editor for the value: the first field editor registered as an
   * agent on its type, else a BWbFieldEditor.
   */
  public static BWbFieldEditor makeFor(BObject value, Context cx)
  {
    AgentList agents = value.getAgents(cx).filter(AgentFilter.is(TYPE));
    return agents.size() == 0 ? new BWbFieldEditor() : (BWbFieldEditor)agents.getDefault().getInstance();
  }

  /** The value this editor holds: the one loaded last. */
  public BObject doSaveValue(BObject value, Context cx) throws Exception { return getCurrentValue(); }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BWbFieldEditor.class);
}
