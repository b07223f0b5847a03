/*
 * Drains a cursor into an array whose component class is the cursor type's class, or BIOrionObject
 * when the cursor has no type, and always closes the cursor.
 */
package com.tridium.orion.priv.util;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.OrionCursor;
import com.tridium.orion.OrionType;

import java.lang.reflect.Array;
import java.util.ArrayList;

public
class CursorUtil
{
  public static BIOrionObject[] toArray( OrionCursor cursor )
  {
    try
    {
      OrionType oType = cursor.getOrionType();
      Class classObj;
      if( oType == null )
        classObj = BIOrionObject.class;
      else
        classObj = oType.getTypeClass();

      ArrayList list = new ArrayList( 32 );
      while( cursor.next() )
        list.add( cursor.get() );

      // Creating the array reflectively at the exact size gives a typed array, so callers can cast
      // the result to an array of the concrete type's class.
      return (BIOrionObject[])list.toArray( (Object[])Array.newInstance(classObj,list.size()) );
    }
    finally
    {
      cursor.close();
    }
  }
}
