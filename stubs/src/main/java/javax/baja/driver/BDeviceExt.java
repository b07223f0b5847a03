/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.driver;

import javax.baja.sys.BComponent;

/**
 * BDeviceExt is an extension of a device, its child.
 */
public abstract class BDeviceExt
  extends BComponent
{
  /** The parent device, or null. */
  public BDevice getDevice() { return getParent() instanceof BDevice ? (BDevice)getParent() : null; }
}
