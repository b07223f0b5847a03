/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.sys.schema;

import javax.baja.space.BComponentSpace;
import javax.baja.sys.BComponent;

/**
 * ComponentSlotMap holds the mount state of a component: mounting it
 * mounts its descendants in the same space.
 */
public class ComponentSlotMap
{
  public ComponentSlotMap(BComponent instance) { this.instance = instance; }

  public BComponent getInstance() { return instance; }

  /** Mount the component and its descendants in the space. */
  public void mount(BComponentSpace space, Object handle, Object cx)
  {
    instance.mounted(space, handle != null ? handle : space.nextHandle());
    space.fw(2, this, null, null, null);
    BComponent[] kids = instance.getChildComponents();
    for (int i = 0; i < kids.length; ++i)
      ((ComponentSlotMap)kids[i].fw(1)).mount(space, null, cx);
  }

  /** Unmount the component and its descendants. */
  public void unmount()
  {
    BComponentSpace space = instance.getComponentSpace();
    BComponent[] kids = instance.getChildComponents();
    for (int i = 0; i < kids.length; ++i) ((ComponentSlotMap)kids[i].fw(1)).unmount();
    if (space != null) space.fw(3, this, null, null, null);
    instance.mounted(null, null);
  }

  private final BComponent instance;
}
