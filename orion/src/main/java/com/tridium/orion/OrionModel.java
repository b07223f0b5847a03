package com.tridium.orion;

/**
 * OrionModel is a set of Orion types found by id.
 */
public interface OrionModel
{
  /**
   * Return the type of the id, or null.
   */
  public OrionType getType(BOrionTypeId id);

  /**
   * Return every type of the model.
   */
  public OrionType[] getTypes();
}
