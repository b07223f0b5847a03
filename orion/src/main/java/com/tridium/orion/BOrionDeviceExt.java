package com.tridium.orion;

import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceExt;
import javax.baja.sys.BValue;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BOrionDeviceExt is the device extension through which a BDevice
 * takes part in Orion.  It is looked up first in the "Orion" slot
 * of the device, then among the device's other properties.
 */
public abstract class BOrionDeviceExt
  extends BDeviceExt 
{  
  
/*+ ------------------------------------------------------------ +*/
/*+                    ----- BOrionDeviceExt -----               +*/
/*+ ------------------------------------------------------------ +*/
  
////////////////////////////////////////////////////////////////
// Factory Methods
////////////////////////////////////////////////////////////////
  
  /**
   * @return either the Orion component in the given device, if it exists,
   * or <code>null</code>.
   */
  public static BOrionDeviceExt getOrionDeviceExt(BDevice dev)
  {
    // The slot named "Orion" wins over any other Orion extension the device holds.
    BValue child = dev.get("Orion");
    if (child != null && child instanceof BOrionDeviceExt)
      return (BOrionDeviceExt)child;

    // Otherwise the first BOrionDeviceExt property in slot order is returned, since the loop
    // returns on its first pass.
    for(SlotCursor z = dev.getProperties(); z.next(BOrionDeviceExt.class);)
    {
      return (BOrionDeviceExt)z.get();
    }
    // A device with no Orion extension gives null.
    return null;
  }
  
  /**
   * @return either the given extension, if it is an Orion extension,
   * or the Orion component of its device, or <code>null</code>.
   */
  public static BOrionDeviceExt getOrionDeviceExt(BDeviceExt child)
  {
    if (child instanceof BOrionDeviceExt) 
      return (BOrionDeviceExt)child;
    // Non-Orion extensions defer to their device, so a sibling Orion extension is found; child
    // must not be null.
    return getOrionDeviceExt(child.getDevice());
  }
 
/*+ ------------------------------------------------------------ +*/
/*+ ------------------------------------------------------------ +*/

////////////////////////////////////////////////////////////////
// BComponent
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrionDeviceExt.class);
}
