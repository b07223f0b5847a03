/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui;

import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.list.BList;

/**
 * BListDropDown picks its value from a list; a change of the list's
 * selection fires valueModified.
 */
public class BListDropDown
  extends BWidget
{
  public static final Topic valueModified = newTopic(0, null);

  public BList getList() { return list; }

  public Object getSelectedItem() { return list.getSelectedItem(); }

  public void setSelectedIndex(int index) { list.setSelectedIndex(index); }

  /** Called when the list drops down. */
  public void doOpenDropDown() { }

  public Type getType() { return TYPE; }

  private final BList list = new BList()
  {
    public void fire(Topic topic, BValue event, Context cx)
    {
      super.fire(topic, event, cx);
      BListDropDown.this.fire(valueModified, event, cx);
    }
  };

  public static final Type TYPE = Sys.loadType(BListDropDown.class);
}
