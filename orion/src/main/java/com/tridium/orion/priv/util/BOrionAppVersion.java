package com.tridium.orion.priv.util;

import com.tridium.orion.BOrionObject;
import com.tridium.orion.BSchemaVersion;
import com.tridium.orion.OrionType;

import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/**
 * Orion object recording the schema version of an app.
 */
public class BOrionAppVersion
  extends BOrionObject
{
////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////

  ////////////////////////////////////////////////////////////////
  // Property "id"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the id property.  Id of this AppVersion
   * @see #getId
   * @see #setId
   */
  public static final Property id = newProperty(0, 0, BOrionAppVersion.ID_KEY);

  /**
   * Get the id property.
   * Id of this AppVersion
   * @see #id
   */
  public int getId() { return getInt(id); }

  /**
   * Set the id property.
   * Id of this AppVersion
   * @see #id
   */
  public void setId(int v) { setInt(id, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "app"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the app property.  App Spec
   * @see #getApp
   * @see #setApp
   */
  public static final Property app = newProperty(0, BTypeSpec.NULL,BFacets.make(BFacets.make("unique",true),BFacets.make("width",128)));

  /**
   * Get the app property.
   * App Spec
   * @see #app
   */
  public BTypeSpec getApp() { return (BTypeSpec)get(app); }

  /**
   * Set the app property.
   * App Spec
   * @see #app
   */
  public void setApp(BTypeSpec v) { set(app, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "schemaVersion"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the schemaVersion property.  Schema Version Spec
   * @see #getSchemaVersion
   * @see #setSchemaVersion
   */
  public static final Property schemaVersion = newProperty(0, BSchemaVersion.NULL,BFacets.make("width",128));

  /**
   * Get the schemaVersion property.
   * Schema Version Spec
   * @see #schemaVersion
   */
  public BSchemaVersion getSchemaVersion() { return (BSchemaVersion)get(schemaVersion); }

  /**
   * Set the schemaVersion property.
   * Schema Version Spec
   * @see #schemaVersion
   */
  public void setSchemaVersion(BSchemaVersion v) { set(schemaVersion, v, null); }

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  /**
   * Return the Type of this object.
   * @return This object's Type.
   */
  public Type getType() { return getTypeFromSpace(TYPE); }
  /**
   * Declared after the id, app and schemaVersion slots so that all three static properties are
   * initialized before the type is loaded. getType() does not return this value directly; it
   * passes it through getTypeFromSpace.
   */
  public static final Type TYPE = Sys.loadType(BOrionAppVersion.class);
  /**
   * The cast assumes Sys.loadType yields an OrionType for this class. If it does not, class
   * initialization fails with a ClassCastException rather than failing later at first use.
   */
  public static final OrionType ORION_TYPE = (OrionType)TYPE;

}
