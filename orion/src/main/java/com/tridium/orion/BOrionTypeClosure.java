package com.tridium.orion;

/**
 * Holds a reference to its owning BOrionType.
 */
final class BOrionTypeClosure
{

  /**
   * Set once at construction and never reassigned.
   */
  final BOrionType owner;

  BOrionTypeClosure(BOrionType owner)
  {
    this.owner = owner;
  }

}
