/*
 * Holds a fixed reference to its owning BOrionOrdChooser instance.
 */
package com.tridium.orion.priv.ui;

final class BOrionOrdChooserClosure
{
  BOrionOrdChooserClosure( BOrionOrdChooser owner )
  {
    this.owner = owner;
  }
  
  final BOrionOrdChooser owner;
}
