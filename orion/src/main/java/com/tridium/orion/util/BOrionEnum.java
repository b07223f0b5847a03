/*
 * Stores an enumeration value as an Orion record with an integer ordinal carrying a key facet and
 * a tag string with a width facet of 512. The BEnum constructor copies both from an existing enum,
 * so a record can be built straight from a live value.
 */
package com.tridium.orion.util;

import com.tridium.orion.BOrionObject;
import com.tridium.orion.OrionType;

import javax.baja.sys.BEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;



public abstract class BOrionEnum
  extends BOrionObject
{



  public static final Property ordinal = newProperty(0, 0, BFacets.make("key", true));
  
  public int getOrdinal() { return getInt(ordinal); }
  
  public void setOrdinal(int v) { setInt(ordinal, v, null); }



  public static final Property tag = newProperty(0, "", BFacets.make("width", 512));
  
  public String getTag() { return getString(tag); }
  
  public void setTag(String v) { setString(tag, v, null); }



  @Override
  public Type getType() { return getTypeFromSpace(TYPE); }
  
  public static final Type TYPE = Sys.loadType(BOrionEnum.class);
  public static final OrionType ORION_TYPE = (OrionType)TYPE;


  public BOrionEnum() {}
  
  /**
   * be must not be null. Only its ordinal and tag are copied.
   */
  public BOrionEnum(BEnum be)
  {
    setOrdinal(be.getOrdinal());
    setTag(be.getTag());
  }


}
