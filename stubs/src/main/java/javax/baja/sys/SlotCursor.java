/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

import java.util.List;

/**
 * SlotCursor walks the slots of a complex.
 */
public class SlotCursor
  implements Cursor
{
  public SlotCursor(BComplex owner, List slots)
  {
    this.owner = owner;
    this.slots = slots;
  }

  public boolean next() { return ++index < slots.size(); }

  /** Move to the next property whose value is an instance of the class. */
  public boolean next(Class cls)
  {
    while (next())
    {
      Slot s = slot();
      if (s.isProperty() && cls.isInstance(owner.get(s.getName()))) return true;
    }
    return false;
  }

  public Slot slot() { return (Slot)slots.get(index); }

  public Property property() { return slot().asProperty(); }

  public BObject get() { return owner.get(slot().getName()); }

  public Context getContext() { return null; }

  private BComplex owner;
  private List slots;
  private int index = -1;
}
