/*
 * Holds one BOrionModule reference in a final field for package use.
 */
package com.tridium.orion;

final class BOrionModuleClosure
{
  BOrionModuleClosure(BOrionModule module)
  {
    this.module = module;
  }
  final BOrionModule module;
}
