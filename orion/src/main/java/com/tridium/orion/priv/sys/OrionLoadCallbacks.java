/*
 * Fills the slots of Orion tree nodes from the space on request. The root gets one child per
 * database, a database gets one per module, and a module gets one per type. A child added at one
 * level becomes the parent whose slots are filled at the next level, and any other component uses
 * the default loading.
 */
package com.tridium.orion.priv.sys;

import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.BOrionModule;
import com.tridium.orion.BOrionRoot;
import com.tridium.orion.BOrionSpace;
import com.tridium.orion.BOrionType;
import com.tridium.orion.priv.fox.BFoxOrionDatabase;

import javax.baja.space.LoadCallbacks;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;

/**
 * OrionLoadCallbacks is the LoadCallbacks to load
 * space with correct components
 *
 */
public class OrionLoadCallbacks
  extends LoadCallbacks
{
  /**
   * @return true
   */
  public boolean isLazyLoad()
  {
    return true;
  }

  /**
   * load the orion databases, modules or types as the slots of the
   * BComponent.
   *
   * @param bc The BComponent that the slots will be added to.
   */
  public void loadSlots(BComponent bc)
  {
    if( bc instanceof BOrionRoot )
    {
      BOrionSpace bos = (BOrionSpace) bc.getSpace();
      BOrionDatabase[] bodArray = null;
      try
      {
        bodArray = bos.getOrionDatabases();
      }
      catch( Exception e )
      {
        // When listing databases fails, the error is only printed and the root is left with no
        // children.
        e.printStackTrace();
      }

      if( bodArray != null )
      {
        for( int i=0; i<bodArray.length; ++i )
        {
          // Each database is cast to BFoxOrionDatabase so that its id can serve as the slot name.
          bc.add( ((BFoxOrionDatabase) bodArray[i]).getId(), bodArray[i] );
        }
      }
    }
    else if( bc instanceof BOrionDatabase )
    {
      BOrionSpace bos = (BOrionSpace) bc.getSpace();
      BOrionModule[] bomArray = bos.listModules( (BOrionDatabase) bc );

      for( int i=0; i<bomArray.length; ++i )
      {
        // Module names become the slot names. Two modules with the same name would clash on add.
        bc.add( bomArray[i].getModuleName(), bomArray[i]);
      }
    }
    else if( bc instanceof BOrionModule )
    {
      BOrionModule bom = (BOrionModule) bc;
      BOrionSpace bos = (BOrionSpace) bom.getSpace();

      BOrionType[] botArray = bos.listTypes( bom.getOrionDatabase(), bom );
      for( int i=0; i<botArray.length; ++i )
      {
        // Type slots are added under the decoding context, unlike the database and module slots,
        // which are added with no context.
        bom.add( botArray[i].getTypeName(), botArray[i], Context.decoding );
      }
    }
    else
    {
      super.loadSlots( bc );
    }
  }
}
