package com.tridium.orion;

import javax.baja.sys.Property;
import javax.baja.sys.Type;

/**
 * OrionType is the Type of objects stored in an Orion database:
 * a StaticOrionType for an Orion class, a DynamicOrionType otherwise.
 */
public interface OrionType
  extends Type
{
  /**
   * Return true for a type defined at run time.
   */
  public boolean isDynamic();

  /**
   * Return the space of a dynamic type, or null.
   */
  public BOrionSpace getSpace();

  /**
   * Return the id of this type.
   */
  public BOrionTypeId getOrionTypeId();

  /**
   * Return the id of the Orion super type, or null.
   */
  public BOrionTypeId getSuperTypeId();

  /**
   * Return the Orion super type, or null.
   */
  public OrionType getOrionSuperType();

  /**
   * Return true for an association (link) type.
   */
  public boolean isAssociation();

  /**
   * Return the property of the given name, or null.
   */
  public Property getProperty(String name);

  /**
   * Return every property of the type.
   */
  public Property[] getProperties();

  /**
   * Return the properties that are stored.
   */
  public Property[] getPersistentProperties();

  /**
   * Return the key properties.
   */
  public Property[] getKey();

  /**
   * Add a relationship of this type.
   */
  public void addRelationship(Relationship relationship);

  /**
   * Return the relationships of this type.
   */
  public Relationship[] getRelationships();
}
