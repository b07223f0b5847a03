/*
 * Lists the orion types defined directly on one module, and titles the table with the module's
 * name.
 */
package com.tridium.orion.priv.ui;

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
 *  BOrionModuleTypes provides a UI listing the types of an
 *  OrionModule.
 */
public class BOrionModuleTypes
  extends BOrionTypeListView
{
///////////////////////////////////////////////////////////////////////////
// Type
///////////////////////////////////////////////////////////////////////////

////////////////////////////////////////////////////////////////
// BComponent
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType( BOrionModuleTypes.class );

///////////////////////////////////////////////////////////////////////////
// Implementation
///////////////////////////////////////////////////////////////////////////

  protected String getTableTitle( BObject obj, Context cx ) 
  {
    BOrionModule mod = (BOrionModule)obj;
    String name = mod.getName();
    Object[] args = { name };
    // Uses the same lexicon key as the database view, orion.dbTypeList, with the module name as
    // the only argument.
    return Lexicon.make( getType().getModule(), cx ).getText( "orion.dbTypeList", args );
  }

  protected BOrionType[] loadTypes( BObject obj, Context cx )
  {
    Array types = new Array( BOrionType.class );
    BOrionModule mod = (BOrionModule)obj;
    // Only BOrionType properties are collected, in slot order; every other kind of property is
    // skipped.
    SlotCursor mtypes = mod.loadSlots().getProperties();
    while( mtypes.next( BOrionType.class ) )
      types.add( mtypes.get() );
    // The array is empty when the module has no type properties, which gives a table with no rows.
    return (BOrionType[])types.trim();
  }

}
