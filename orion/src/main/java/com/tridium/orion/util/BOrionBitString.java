/*
 * Describes a stored Orion record for a bit string that holds an integer bits value and a tags
 * string as Baja properties. Subclasses supply the concrete type. The accessors read and write
 * through the inherited property store, always with a null context.
 */
package com.tridium.orion.util;

import com.tridium.orion.BOrionObject;
import com.tridium.orion.OrionType;

import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;



public abstract class BOrionBitString
  extends BOrionObject
{



  /**
   * Bits carries a key facet, while tags carries a width facet of 512.
   */
  public static final Property bits = newProperty(0, 0, BFacets.make("key", true));
  
  public int getBits() { return getInt(bits); }
  
  public void setBits(int v) { setInt(bits, v, null); }



  public static final Property tags = newProperty(0, "", BFacets.make("width", 512));
  
  public String getTags() { return getString(tags); }
  
  public void setTags(String v) { setString(tags, v, null); }



  @Override
  public Type getType() { return getTypeFromSpace(TYPE); }
  
  public static final Type TYPE = Sys.loadType(BOrionBitString.class);
  /**
   * The cast runs when the class loads and throws ClassCastException if the loaded type is not an
   * OrionType.
   */
  public static final OrionType ORION_TYPE = (OrionType)TYPE;


  public BOrionBitString() {}
  

}
