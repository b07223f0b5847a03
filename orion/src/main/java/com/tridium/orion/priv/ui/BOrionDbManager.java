/*
 * Lists every orion type in a database by walking the database's module children, and titles the
 * table with the database name.
 */
package com.tridium.orion.priv.ui;

import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.BOrionModule;
import com.tridium.orion.BOrionType;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;
import javax.baja.util.Lexicon;

/**
 *  BOrionDbManager provides a UI listing the types in an
 *  OrionDatabase.
 */
public class BOrionDbManager 
  extends BOrionTypeListView
{
///////////////////////////////////////////////////////////////////////////
// Type
///////////////////////////////////////////////////////////////////////////

////////////////////////////////////////////////////////////////
// BComponent
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType( BOrionDbManager.class );

///////////////////////////////////////////////////////////////////////////
// Implementation
///////////////////////////////////////////////////////////////////////////

  protected String getTableTitle( BObject obj, Context cx ) 
  {
    BOrionDatabase db = (BOrionDatabase)obj;
    String name = db.getName();
    Object[] args = { name };
    // The title is localized from this module's lexicon key orion.dbTypeList, with the database
    // name as its single argument.
    return Lexicon.make( getType().getModule(), cx ).getText( "orion.dbTypeList", args );
  }

  protected BOrionType[] loadTypes( BObject obj, Context cx )
  {
    Array types = new Array( BOrionType.class );
    BOrionDatabase db = (BOrionDatabase)obj;
    // Walks two levels: each BOrionModule property of the database, then each BOrionType property
    // of that module. Rows therefore follow slot order, grouped by module.
    SlotCursor c = db.loadSlots().getProperties();
    while( c.next( BOrionModule.class ) )
    {
      SlotCursor mtypes = ((BOrionModule)c.get()).loadSlots().getProperties();
      while( mtypes.next( BOrionType.class ) )
        types.add( mtypes.get() );
    }

    // trim yields an array typed by the Array's BOrionType element class, which is what makes this
    // cast valid; with no modules or no types the array is empty.
    return (BOrionType[])types.trim();
  }
}
