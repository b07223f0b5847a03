/*
 * Wraps another cursor to serve one page of it. On the first next() it consumes page.getOffset()
 * rows of the wrapped cursor, then passes through at most page.getLimit() rows and reports false
 * after that. Session, type, context, close and get all delegate to the wrapped cursor.
 */
package com.tridium.orion.priv.db.sql;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.OrionCursor;
import com.tridium.orion.OrionSession;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.util.CursorUtil;
import com.tridium.orion.sql.BPage;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;

/**
 * Cursor wrapper which applies a page's offset and limit
 * to an underlying cursor.
 */
class PaginatedCursor
  implements OrionCursor
{
//////////////////////////////////////////////////////////////////////////
//Public
//////////////////////////////////////////////////////////////////////////
  
  public OrionSession getSession()
  {
    return cursor.getSession();
  }
  
  public OrionType getOrionType()
  {
    return cursor.getOrionType();
  }
  
  public BIOrionObject[] toArray()
  {
    return CursorUtil.toArray(this);
  }

  public void close()
  {
    cursor.close();
  }
  
//////////////////////////////////////////////////////////////////////////
//Context
//////////////////////////////////////////////////////////////////////////

  public Context getContext()
  { 
    return cursor.getContext();
  }

  public boolean next()
  {
    if (!started)
    {
      started = true;
      // With offset 20 and limit 10, this loop advances the wrapped cursor 20 times, so the first
      // row returned is its 21st.
      for(int i=0; i<page.getOffset(); i++)
        cursor.next();
      rowCount = 0;
    }
    
    // The post-increment compares before counting: with limit 10, calls one to ten reach the
    // wrapped cursor, and the eleventh returns false without advancing it.
    if (rowCount++ < page.getLimit())
      return cursor.next();

    return false;
  }

  public boolean nextComponent()
  {
    // Filtering goes through next(), so skipped non-component rows still use up the page limit.
    while (next())
      if (get().isComponent())
        return true;

    return false;
  }

  public boolean next(Class type)
  {
    while (next())
      if (type.isInstance(get()))
        return true;

    return false;
  }
    
  public BObject get()
  {
    return cursor.get();
  }
  
//////////////////////////////////////////////////////////////////////////
//Construction
//////////////////////////////////////////////////////////////////////////
  
  PaginatedCursor(OrionCursor cursor, BPage page)
  {
    init();
    this.cursor = cursor;
    this.page = page;
  }

  private final void init()
  {
    this.started = false;
    this.rowCount = 0;
  }
  
//////////////////////////////////////////////////////////////////////////
//Attributes
//////////////////////////////////////////////////////////////////////////
  
  private OrionCursor cursor;
  private BPage page;
  boolean started;
  int rowCount;
}
