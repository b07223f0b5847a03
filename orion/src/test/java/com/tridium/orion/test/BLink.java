/*
 * A test association row that pairs one item with one owner through two typed references.
 */
package com.tridium.orion.test;

import com.tridium.orion.BIOrionAssociation;
import com.tridium.orion.BOrionObject;
import com.tridium.orion.BRef;
import com.tridium.orion.OrionType;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A test association of items and owners.
 */
public class BLink
  extends BOrionObject
  implements BIOrionAssociation
{
  /**
   * item refers to BItem and owner to BOwner; the type specs given to BRef.make fix which table
   * each reference may point at.
   */
  public static final Property item = newProperty(0, BRef.make(BItem.TYPE.getTypeSpec()), null);
  public static final Property owner = newProperty(0, BRef.make(BOwner.TYPE.getTypeSpec()), null);

  public Type getType() { return getTypeFromSpace(TYPE); }
  public static final Type TYPE = Sys.loadType(BLink.class);
  public static final OrionType ORION_TYPE = (OrionType)TYPE;
}
