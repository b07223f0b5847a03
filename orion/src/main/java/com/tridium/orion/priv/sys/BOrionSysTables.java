package com.tridium.orion.priv.sys;

import com.tridium.orion.BOrionObject;
import com.tridium.orion.OrionType;

import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Proxy type for meta data of tables in an orion database.
 */
public class BOrionSysTables extends BOrionObject
{

  /*+ ------------------------------------------------------------
   *  BEGIN PROPERTY=id
   * ------------------------------------------------------------
   +*/

  public static final Property id = newProperty(0, 0, ID_KEY);

/**
   * Get the <code>id</code> property.
   * Orion property
   * @see com.tridium.orion.priv.sys.BOrionSysTables#id
   */
  public int getId() { return getInt(id); }

  /**
   * Set the <code>id</code> property.
   * Orion property
   * @see com.tridium.orion.priv.sys.BOrionSysTables#id
   */
  public void setId(int v) { setInt(id, v, null); }

  /*+ ------------------------------------------------------------
   *  END PROPERTY=id
   * ------------------------------------------------------------
   +*/

  /*+ ------------------------------------------------------------
   *  BEGIN ORION PROPERTY=tableName
   * ------------------------------------------------------------
   +*/

  public static final Property tableName = newProperty(0, "", BFacets.make(BFacets.make("unique", true),BFacets.make("width", 128)));

/**
   * Get the <code>tableName</code> property.
   * Orion property
   * @see com.tridium.orion.priv.sys.BOrionSysTables#tableName
   */
  public String getTableName() { return getString(tableName); }

  /**
   * Set the <code>tableName</code> property.
   * Orion property
   * @see com.tridium.orion.priv.sys.BOrionSysTables#tableName
   */
  public void setTableName(String v) { setString(tableName, v, null); }

/*+ ------------------------------------------------------------
 *  END ORION PROPERTY=tableName
 * ------------------------------------------------------------
 +*/

  /*+ ------------------------------------------------------------
   *  BEGIN TYPE
   * ------------------------------------------------------------
   +*/

  public Type getType() { return getTypeFromSpace(TYPE); }
  /**
   * TYPE must be declared before ORION_TYPE because static fields initialise in textual order. If
   * the two lines were swapped, TYPE would still be null when ORION_TYPE is set. The cast would
   * then succeed on null and leave ORION_TYPE null.
   */
  public static final Type TYPE = Sys.loadType(BOrionSysTables.class);
  /**
   * This cast needs Sys.loadType to return an OrionType for this class, or class initialisation
   * fails.
   */
  public static final OrionType ORION_TYPE = (OrionType)TYPE;

  /*+ ------------------------------------------------------------
   *  END TYPE
   * ------------------------------------------------------------
   +*/

}
