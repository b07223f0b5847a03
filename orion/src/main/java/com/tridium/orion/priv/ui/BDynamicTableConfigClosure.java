/*
 * Holds a fixed reference to one BDynamicTableConfig view, set when constructed.
 */
package com.tridium.orion.priv.ui;

final class BDynamicTableConfigClosure
{
  final BDynamicTableConfig owner;

  BDynamicTableConfigClosure(BDynamicTableConfig owner)
  {
    this.owner = owner;
  }
}
