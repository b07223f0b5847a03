/*
 * Component that holds one value in a hidden "item" property, whose default is the BString
 * "empty"; the one-argument constructor stores the given value there.
 */
package com.tridium.orion.priv.util;

import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final
class BQueueItem
  extends BComponent
{

  public BQueueItem() {}

  public
  BQueueItem(BValue value) {
    setItem( value );
  }

  public final BValue getItem() {return get(item);}
  public final void setItem(BValue v) {set(item,v,null);}

  public static final Property item = newProperty(Flags.HIDDEN, BString.make("empty"), null);
  public static final Type TYPE;
  public final Type getType() { return TYPE; }

  static 
  {
    TYPE = Sys.loadType(BQueueItem.class);
  }
}
