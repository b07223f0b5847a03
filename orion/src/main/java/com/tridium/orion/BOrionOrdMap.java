package com.tridium.orion;

import javax.baja.category.BCategoryMask;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BOrionOrdMap keeps the category masks of Orion databases, modules
 * and types under their ords, as slots named by the escaped ord.
 */
public class BOrionOrdMap
  extends BComponent
{
  /**
   * Return the mask stored for the ord, or null.
   */
  public BCategoryMask getCategoryMask(BOrd ord)
  {
    // Ords are escaped so they can serve as slot names, with the same escaping used when storing.
    // An ord never stored gives null.
    return (BCategoryMask)get(SlotPath.escape(ord.toString()));
  }

  /**
   * Store the mask of the ord.
   */
  public void setCategoryMask(BOrd ord, BCategoryMask mask)
  {
    String name = SlotPath.escape(ord.toString());
    Property p = getProperty(name);
    // The first store adds a slot and later stores overwrite it.
    if (p == null) add(name, mask);
    else set(p, mask);
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrionOrdMap.class);
}
