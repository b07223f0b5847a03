/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.util;

/**
 * ObjectUtil holds helpers on objects and their names.
 */
public final class ObjectUtil
{
  /** The name, or the name followed by the lowest number from 1 that the container does not hold. */
  public static String generateUniqueSlotName(String name, NameContainer names)
  {
    String n = name;
    for (int i = 1; names.contains(n); ++i) n = name + i;
    return n;
  }

  /**
   * NameContainer is a set of names in use.
   */
  public interface NameContainer
  {
    public boolean contains(String name);
  }
}
