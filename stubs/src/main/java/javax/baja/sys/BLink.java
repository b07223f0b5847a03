/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

/**
 * BLink ties a slot of a source component to an action of a target:
 * when the source fires or invokes that slot, the target action runs.
 */
public final class BLink
{
  public BLink(BComponent target, Slot sourceSlot, Slot targetSlot)
  {
    this.target = target;
    this.sourceSlot = sourceSlot;
    this.targetSlot = targetSlot;
  }

  /** The slot of the source that activates this link. */
  public Slot getSourceSlot() { return sourceSlot; }

  /** Invoke the target action with the source's event or argument. */
  public void activate(BValue arg, Context cx) { target.invoke(targetSlot.asAction(), arg, cx); }

  private final BComponent target;
  private final Slot sourceSlot;
  private final Slot targetSlot;
}
