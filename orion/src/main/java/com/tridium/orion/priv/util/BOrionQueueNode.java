package com.tridium.orion.priv.util;

import com.tridium.orion.BOrionObject;
import com.tridium.orion.OrionType;

import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Orion object holding a queue item in a named queue.
 */
public abstract class BOrionQueueNode
  extends BOrionObject
{
////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////

  ////////////////////////////////////////////////////////////////
  // Property "id"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the id property.
   * Primary Key
   * @see #getId
   * @see #setId
   */
  public static final Property id = newProperty(0, 0, BOrionQueueNode.ID_KEY);

  /**
   * Get the id as a int.
   * Primary Key
   * @see #id
   */
  public int getId() { return getInt(id); }

  /**
   * Set the id as a int.
   * Primary Key
   * @see #id
   */
  public void setId(int v) { setInt(id, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "queueName"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the queueName property.
   * @see #getQueueName
   * @see #setQueueName
   */
  public static final Property queueName = newProperty(0, "default",BFacets.make(BFacets.make("indexed",true),BFacets.make("width",64)));

  /**
   * Get the queueName as a String.
   * @see #queueName
   */
  public String getQueueName() { return getString(queueName); }

  /**
   * Set the queueName as a String.
   * @see #queueName
   */
  public void setQueueName(String v) { setString(queueName, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "queueItem"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the queueItem property.
   * @see #getQueueItem
   * @see #setQueueItem
   */
  public static final Property queueItem = newProperty(0, new BQueueItem(), null);

  /**
   * Get the queueItem as a BQueueItem.
   * @see #queueItem
   */
  public BQueueItem getQueueItem() { return (BQueueItem)get(queueItem); }

  /**
   * Set the queueItem as a BQueueItem.
   * @see #queueItem
   */
  public void setQueueItem(BQueueItem v) { set(queueItem, v, null); }

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  /**
   * Return the Type of this object.
   * @return This object's Type.
   */
  public Type getType() { return getTypeFromSpace(TYPE); }
  /**
   * Declared after the id, queueName and queueItem slots, since static fields initialize in
   * declaration order. Subclasses load their own types, and getType() resolves through
   * getTypeFromSpace.
   */
  public static final Type TYPE = Sys.loadType(BOrionQueueNode.class);
  /**
   * Fails class initialization with a ClassCastException if the loaded type is not an OrionType.
   */
  public static final OrionType ORION_TYPE = (OrionType)TYPE;

////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

  public BOrionQueueNode()
  {
  }
  
  /**
   * Only the queue name is chosen here; queueItem keeps the slot default, a BQueueItem built from
   * its no-argument constructor.
   */
  public BOrionQueueNode(String name)
  {
    // Goes through the setter with a null context, replacing the slot default "default". The
    // slot's facets mark queueName as indexed.
    setQueueName(name);
  }
  
  /**
   * Same as the name-only form, but also supplies the item in place of the slot default.
   */
  public BOrionQueueNode(String name, BQueueItem item)
  {
    // Sets the name before the item; neither call depends on the other.
    setQueueName(name);
    // Stores the given BQueueItem instance as the queueItem property value, with a null context.
    setQueueItem(item);
  }
}
