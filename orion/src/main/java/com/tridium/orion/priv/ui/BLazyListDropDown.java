/*
 * Defers filling a drop-down list until it is first opened. On that first open, if a loader is
 * set, it asks the loader for the items, replaces the list contents and tries to keep the current
 * selection by matching an equivalent item. The loaded flag makes this a one-time step, so later
 * openings show the same items without calling the loader again.
 */
package com.tridium.orion.priv.ui;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.list.BList;

/**
 *  BLazyListDropDown is a list drop down that loads its list lazily
 *  when the drop down is opened.
 */
public class BLazyListDropDown extends BListDropDown {

///////////////////////////////////////////////////////////////////////////
// Construction
///////////////////////////////////////////////////////////////////////////

  {
    initState();
  }

  /**
   * Called from the instance initializer, so every instance starts unloaded before any constructor
   * body runs.
   */
  final void initState()
  {
    loaded = false;
  }

  public BLazyListDropDown()
  {
    // Instances need a Loader; the no-argument constructor always throws.
    throw new UnsupportedOperationException();
  }

  public BLazyListDropDown( Loader loader )
  {
    this.loader = loader;
  }

///////////////////////////////////////////////////////////////////////////
// Drop down overrides
///////////////////////////////////////////////////////////////////////////

  public void doOpenDropDown()
  {
    // Loading happens at most once per instance, because loaded is set true below even when loader
    // is null.
    if( loader != null && !loaded )
    {
      // Captured before the list is cleared, so it can be matched against the newly loaded items.
      Object selItem = getSelectedItem();
      Object[] list = loader.loadList();
      BList bl = getList();
      bl.removeAllItems();
      int sel = -1;
      for( int i = 0; i < list.length; i++ )
      {
        // Picks the first item of the same Type that is equivalent to the old selection; for
        // example, matches at indexes 1 and 3 give sel 1. Whenever something was selected, the
        // casts require every loaded item to be a BObject.
        if( selItem != null
         && sel == -1
         && ((BObject)selItem).getType() == ((BObject)list[i]).getType()
         && ((BObject)selItem).equivalent( list[i] ) )
        {
          sel = i;
        }
        bl.addItem( list[i] );
      }
      if( sel != -1 )
        bl.setSelectedIndex( sel );
    }
    loaded = true;
    super.doOpenDropDown();
  }

///////////////////////////////////////////////////////////////////////////
// Type
///////////////////////////////////////////////////////////////////////////

////////////////////////////////////////////////////////////////
// BComponent
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType( BLazyListDropDown.class );
  
///////////////////////////////////////////////////////////////////////////
// Loader
///////////////////////////////////////////////////////////////////////////

  public interface Loader
  {
    public Object[] loadList();
  }
  
///////////////////////////////////////////////////////////////////////////
// Fields
///////////////////////////////////////////////////////////////////////////

  private Loader loader;
  private boolean loaded;

}
