/*
 * Stores a calendar date as an Orion record that keeps the whole BDate next to its year, month and
 * day as separate integer properties. The BDate constructor fills all four from one value.
 * getIndexes exposes one index, DatestampIdx, over those four properties in that order.
 */
package com.tridium.orion.util;

import com.tridium.orion.BOrionObject;
import com.tridium.orion.Index;
import com.tridium.orion.OrionType;

import javax.baja.rdb.ddl.BClustered;
import javax.baja.sys.BDate;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;



public abstract class BOrionDate
  extends BOrionObject
{



  /**
   * The facets combine ID_KEY with a nested clustered facet set to false.
   */
  public static final Property id = newProperty(0, 0, BFacets.make(BOrionDate.ID_KEY, BFacets.make("clustered", false)));
  
  public int getId() { return getInt(id); }
  
  public void setId(int v) { setInt(id, v, null); }



  public static final Property datestamp = newProperty(0, BDate.NULL, null);
  
  public BDate getDatestamp() { return (BDate)get(datestamp); }
  
  public void setDatestamp(BDate v) { set(datestamp, v, null); }



  public static final Property year = newProperty(0, 0, null);
  
  public int getYear() { return getInt(year); }
  
  public void setYear(int v) { setInt(year, v, null); }



  public static final Property month = newProperty(0, 0, null);
  
  public int getMonth() { return getInt(month); }
  
  public void setMonth(int v) { setInt(month, v, null); }



  public static final Property day = newProperty(0, 0, null);
  
  public int getDay() { return getInt(day); }
  
  public void setDay(int v) { setInt(day, v, null); }



  @Override
  public Type getType() { return getTypeFromSpace(TYPE); }
  
  public static final Type TYPE = Sys.loadType(BOrionDate.class);
  public static final OrionType ORION_TYPE = (OrionType)TYPE;


  public BOrionDate() {}
  
  /**
   * The date must not be null, because its getters are called directly. The month is stored as the
   * int from getMonthOfYear, not as the BMonth.
   */
  public BOrionDate(BDate date)
  {
    setDatestamp(date);
    setYear(date.getYear());
    setMonth(date.getMonth().getMonthOfYear());
    setDay(date.getDay());
  }

  public Index[] getIndexes()
  {
    return INDEXES;
  }

  /**
   * Built once when the class loads. Each of the four properties pairs with false at the same
   * position in the flag array.
   */
  private static final Index[] INDEXES = {
    new Index("DatestampIdx", true, BClustered.clustered,
      new Property[]{
        datestamp, year, month, day
      }, 
      new boolean[]{
        false, false, false, false
      }
    )
  };
  
}
