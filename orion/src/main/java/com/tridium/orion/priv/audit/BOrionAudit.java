package com.tridium.orion.priv.audit;

import com.tridium.orion.BOrionObject;
import com.tridium.orion.OrionType;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Orion object recording one audited change.
 */
public class BOrionAudit
  extends BOrionObject
{
  /** Id of the record. */
  public static final Property id = newProperty(0, 0, BOrionAudit.ID_KEY);
  /**
   * The id has no setter in this class; it is only read here.
   */
  public int getId() { return getInt(id); }

  /** Time of the change. */
  public static final Property auditTime = newProperty(0, BAbsTime.DEFAULT, null);
  /**
   * Holds BAbsTime.DEFAULT until a time is set.
   */
  public BAbsTime getAuditTime() { return (BAbsTime)get(auditTime); }
  public void setAuditTime(BAbsTime v) { set(auditTime, v, null); }

  /** User who made the change. */
  public static final Property userName = newProperty(0, "", BFacets.make("width", 128));
  public String getUserName() { return getString(userName); }
  public void setUserName(String v) { setString(userName, v, null); }

  /** Type of the changed object. */
  public static final Property objectType = newProperty(0, "", BFacets.make("width", 255));
  public String getObjectType() { return getString(objectType); }
  public void setObjectType(String v) { setString(objectType, v, null); }

  /** Audit string of the changed object. */
  public static final Property objectName = newProperty(0, "", BFacets.make("width", 255));
  public String getObjectName() { return getString(objectName); }
  public void setObjectName(String v) { setString(objectName, v, null); }

  /** Name of the changed property. */
  public static final Property propertyName = newProperty(0, "", BFacets.make("width", 128));
  public String getPropertyName() { return getString(propertyName); }
  public void setPropertyName(String v) { setString(propertyName, v, null); }

  /** Value of the property before the change. */
  public static final Property oldValue = newProperty(0, "", BFacets.make("clob", true));
  /**
   * Old and new values are kept as text with the clob facet rather than a width facet.
   */
  public String getOldValue() { return getString(oldValue); }
  public void setOldValue(String v) { setString(oldValue, v, null); }

  /** Value of the property after the change. */
  public static final Property newValue = newProperty(0, "", BFacets.make("clob", true));
  public String getNewValue() { return getString(newValue); }
  public void setNewValue(String v) { setString(newValue, v, null); }

  /** The operation: Created, Modified or Deleted. */
  public static final Property operation = newProperty(0, "", BFacets.make("width", 16));
  /**
   * Per the property comment, this is one of Created, Modified or Deleted; the longest, at 8
   * characters, fits the width of 16.
   */
  public String getOperation() { return getString(operation); }
  public void setOperation(String v) { setString(operation, v, null); }

  /**
   * Answers the type found through getTypeFromSpace for TYPE, not TYPE itself; ORION_TYPE below is
   * always the static one.
   */
  public Type getType() { return getTypeFromSpace(TYPE); }
  public static final Type TYPE = Sys.loadType(BOrionAudit.class);
  /**
   * The loaded type must be an OrionType, or the cast fails with ClassCastException when the class
   * initializes.
   */
  public static final OrionType ORION_TYPE = (OrionType)TYPE;
}
