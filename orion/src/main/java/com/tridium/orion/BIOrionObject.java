package com.tridium.orion;

import javax.baja.naming.BOrd;
import javax.baja.security.BIProtected;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/***
 * This interface describes what can be considered an IOrionObject
 * which is an instance of BObject that can be persisted via 
 * an Orion database.
 */
public interface BIOrionObject
  extends BIOrionDatabaseObject, BIProtected
{
  /**
   * Return the Orion space containing this object.
   */
  public BOrionSpace getOrionSpace();
  
  /**
   * Return the Orion database instance managing this object.
   */
  public BOrionDatabase getOrionDatabase();
  
  /**
   * Set the Orion database instance managing this object.
   */
  public void setOrionDatabase(BOrionDatabase db);

  /**
   * Return the Orion type definition of this object.
   */
  public OrionType getOrionType();

  /**
   * Return the handle identifying this object in the database.
   */
  public Object getHandle();

  /**
   * @return The nav ord representing this object
   * @see BOrd
   */
  public BOrd getNavOrd();

  /**
   * @return The ord representing this object within its Orion space
   * @see BOrd
   */
  public BOrd getOrdInSpace();

  /**
   * Return the value of the specified property.
   */
  public BValue get(Property p);
  
  /**
   * Return the value of the specified property name.
   */
  public BValue get(String slot);

  /**
   * Initialize the specified property.
   */
  public void init(Property p, BValue v);
  
  /**
   * Sets the specified property.
   */
  public void set(Property p, BValue v);

  /**
   * Return the facets for the specified slot.
   */
  public BFacets getSlotFacets(Slot s);

  /**
   * Get the displayName for a slot
   */
  public String getDisplayName(Slot s, Context cx);

  /**
   * Copy the specified source object into this object.
   */
  public void copyFrom(BIOrionObject src);

  /**
   * @return true iff the object has been modified.
   */
  public boolean isModified();
  
  /**
   * Determine if the specified property 
   * has been marked modified.
   */
  public boolean isModified(Property p);

  /**
   * Set the current modified state for the Property specified.
   */
  public void setModified(Property property, boolean modified);
 
  /**
   * This method clears the state of this object as if it had 
   * never been modified.
   */
  public void clearAllModified();

  /**
   * Return true if this property is null.
   */
  public boolean isNull(Property p);
  
  /**
   * Return a display string for this object.
   */
  public String toDisplayString(Context cx);

  /**
   * Return true if the specified object is equivalent to this one.
   */
  public boolean equivalent(Object obj);
  
  /**
   * Return the indexes defined for this object.
   */
  public Index[] getIndexes();

  /**
   * True if this object is auditable, false 
   * otherwise.
   *
   */
  public boolean isAuditable();
  
  /**
   * Return the string that identifies this object in audit records.
   */
  public String getObjectAuditString(Context cx);

  /**
   * Return the string of a property value in audit records.
   */
  public String getPropertyAuditString(Property p, BValue value, Context cx);

  /**
   * Called before this object is inserted.
   */
  public boolean beforeInsert(OrionSession tx);

  
  /**
   * Called after this object has been inserted.
   */
  public void afterInsert(OrionSession tx);

  /**
   * Called before this object is updated.
   */
  public boolean beforeUpdate(OrionSession tx);

  
  /**
   * Called after this object has been updated.
   */
  public void afterUpdate(OrionSession tx);
  
  /**
   * Called before this object is deleted; like beforeInsert and beforeUpdate it returns a boolean.
   */
  public boolean beforeDelete(OrionSession tx);


  /**
   * Called after this object has been deleted.
   */
  public void afterDelete(OrionSession tx);

  /**
   * Type registered for this interface; every insert, update and delete hook above takes the
   * OrionSession doing the work.
   */
  public static final Type TYPE = Sys.loadType(BIOrionObject.class);
}
