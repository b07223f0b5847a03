/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.workbench;

import javax.baja.naming.BISession;
import javax.baja.space.BSpace;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 * BWbEditor is a widget that loads a value, lets it be edited, and saves it.
 */
public class BWbEditor
  extends BWidget
{
////////////////////////////////////////////////////////////////
// Modified
////////////////////////////////////////////////////////////////

  /** Marks the editor modified. */
  public static final Action setModified = newAction(0, null);

  public void setModified() { invoke(setModified, null, null); }

  public void doSetModified() { modified = true; }

  public boolean isModified() { return modified; }

  public void clearModified() { modified = false; }

////////////////////////////////////////////////////////////////
// Value
////////////////////////////////////////////////////////////////

  /** Load the value in the current context. */
  public void loadValue(BObject value) { loadValue(value, context); }

  /**
   * Make the value and context current, run doLoadValue, and clear
   * the modified state.
   */
  public void loadValue(BObject value, Context cx)
  {
    this.value = value;
    this.context = cx;
    try
    {
      doLoadValue(value, cx);
    }
    catch (RuntimeException e) { throw e; }
    catch (Exception e) { throw new BajaRuntimeException(e); }
    modified = false;
  }

  public void doLoadValue(BObject value, Context cx) throws Exception { }

  public BObject saveValue() throws Exception { return saveValue(value, context); }

  public BObject saveValue(Context cx) throws Exception { return saveValue(value, cx); }

  /** Run doSaveValue on the value, clear the modified state, and return the saved value. */
  public BObject saveValue(BObject value, Context cx) throws Exception
  {
    BObject saved = doSaveValue(value, cx);
    modified = false;
    return saved;
  }

  /** Write the edits to the value and return it; this editor has none. */
  public BObject doSaveValue(BObject value, Context cx) throws Exception { return value; }

  public BObject getCurrentValue() { return value; }

  public Context getCurrentContext() { return context; }

  /** The space of the current value, when it is a component. */
  public BSpace getCurrentValueSpace() { return value instanceof BComponent ? ((BComponent)value).getSpace() : null; }

  /** The session of the current value's space, or null. */
  public BISession getCurrentValueSession()
  {
    BSpace space = getCurrentValueSpace();
    return space == null ? null : space.getSession();
  }

////////////////////////////////////////////////////////////////
// Widget
////////////////////////////////////////////////////////////////

  public void setReadonly(boolean v)
  {
    readonly = v;
    doSetReadonly(v);
  }

  public boolean isReadonly() { return readonly; }

  protected void doSetReadonly(boolean v) { }

  public void setContent(BWidget w) { setChild("content", w); }

  /** The shell at the root of this editor's tree, or null. */
  public BWbShell getWbShell() { return getShell() instanceof BWbShell ? (BWbShell)getShell() : null; }

  public Type getType() { return TYPE; }

  private BObject value;
  private Context context;
  private boolean modified;
  private boolean readonly;

  public static final Type TYPE = Sys.loadType(BWbEditor.class);
}
