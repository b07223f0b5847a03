/*
 * Holds a fixed reference to its owning BOrionTypeListView instance.
 */
package com.tridium.orion.priv.ui;

final class BOrionTypeListViewClosure
{
  BOrionTypeListViewClosure( BOrionTypeListView owner )
  {
    this.owner = owner;
  }
  
  final BOrionTypeListView owner;
}
