package com.tridium.orion.priv.sys;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.BOrionSpace;
import com.tridium.orion.OrionSession;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.baja.sync.SetCategoryMaskOp;
import javax.baja.sync.SyncBuffer;
import javax.baja.sync.SyncOp;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;

/**
 * The Orion SyncBuffer
 *
 */
public class OrionSyncBuffer
  extends SyncBuffer
{
  /**
   * construct a new SyncBuffer
   *
   * @param bos The orion space of the buffer
   * @param isCoalescing passed on to the SyncBuffer
   */
  public OrionSyncBuffer( BOrionSpace bos, boolean isCoalescing )
  {
    super( bos, isCoalescing );
    sessionMap = new HashMap();
    objMap = new HashMap();
    needUpdate = false;
  }

  /**
   * Builds a new buffer with the same space and coalescing that holds copies of only the
   * SetCategoryMaskOps, with the same component and mask. All other ops are dropped, and sb is
   * left unchanged.
   */
  public static SyncBuffer getCategoryOps( SyncBuffer sb )
  {
    SyncBuffer newSb = new SyncBuffer( sb.getSpace(), sb.isCoalesced() );

    SyncOp[] opArray = sb.list();
    for(int i=0; i<opArray.length; ++i)
    {
      if( opArray[i] instanceof SetCategoryMaskOp )
        newSb.add( new SetCategoryMaskOp( opArray[i].getComponent(),
                                          ((SetCategoryMaskOp) opArray[i]).getMask()) );
    }

    return newSb;
  }

  public SyncOp[] startCommit( SyncOp[] opArray, Context c )
  {
    // Clears the pending flag; the ops pass through unchanged.
    needUpdate = false;
    return opArray;
  }

  /**
   * get the correct session for a BOrionObject
   * and return it.
   */
  protected OrionSession getSession( BIOrionObject obj, Context c )
  {
    BOrionDatabase bod = obj.getOrionDatabase();
    OrionSession os = null;

    // Locked so each database id gets exactly one session. Autocommit is off, so its updates wait
    // for endCommit or abortCommit.
    synchronized( sessionMap )
    {
      os = (OrionSession) sessionMap.get( bod.getId() );
      if( os == null )
      {
        os = bod.createSession( c );
        os.setAutoCommit( false );
        sessionMap.put( bod.getId(), os );
      }
    }

    return os;
  }

  protected void doUpdate( BIOrionObject obj, Context c )
  {
    orionSession = getSession( obj, c );

    // Only modified objects are written, but the session is fetched or created either way.
    if( obj.isModified() )
      orionSession.update( obj );

    needUpdate = false;
  }

  public void commitOp( SyncOp op, Context c )
    throws Exception
  {
    // A pending update of the last component is flushed as soon as an op
    // for another component, or an op other than 115, follows.
    // Then, with nothing pending, an op with id 115 marks its component as pending.
    if (needUpdate)
    {
      // Example: 115 on A, 115 on A, then 115 on B updates A once, just before B's op is applied,
      // and leaves B pending. A component given with 115 must be a BIOrionObject, or the cast
      // below fails.
      if (last != op.getComponent())
      {
        doUpdate( last, c );
        last = null;
      }
      else
      {
        if( op.getId() != 115 )
        {
          doUpdate( last, c );
          last = null;
        }
      }
    }
    if( !needUpdate && op.getId() == 115 )
    {
      last = (BIOrionObject) op.getComponent();
      needUpdate = true;
    }

    super.commitOp( op, c );
  }


  /**
   * for all sessions call commit and close them.  If there is an exception calling
   * rollback. Exceptions are only printed. Then clear the map.
   */
  public void endCommit() throws Exception
  {
    // The last pending object is never flushed by a following op, so it is written here, with a
    // null context.
    if( last != null && last.isModified() )
    {
      getSession( last, null ).update( last );
    }

    synchronized( sessionMap )
    {
      Collection c = sessionMap.values();
      Iterator i = c.iterator();

      while( i.hasNext() )
      {
        OrionSession os = (OrionSession) i.next();
        try
        {
          // Each session commits on its own: a failed commit is printed and rolled back, the rest
          // still commit, and every session is closed. Nothing is rethrown.
          os.commit();
        }
        catch( Exception e )
        {
          e.printStackTrace();
          try
          {
            os.rollback();
          }
          catch( Exception ex )
          {
            ex.printStackTrace();
          }
        }
        finally
        {
          os.close();
        }
      }

      // Cleared so the next commit opens new sessions.
      sessionMap.clear();
    }
  }

  /**
   * for all sessions call rollback, close them, and then clear map.
   * Exceptions thrown while rollback or close are printed only.
   */
  public void abortCommit( Exception e )
  {
    synchronized( sessionMap )
    {
      Collection c = sessionMap.values();
      Iterator i = c.iterator();

      while( i.hasNext() )
      {
        OrionSession os = (OrionSession) i.next();
        try
        {
          // Rollback and close are tried separately, so a failed rollback still closes the
          // session.
          os.rollback();
        }
        catch( Exception ex )
        {
          ex.printStackTrace();
        }

        try
        {
          os.close();
        }
        catch( Exception ex )
        {
          ex.printStackTrace();
        }
      }

      sessionMap.clear();
    }
  }

  /**
   * Find a component by a handle. First checks the objMap.  If not in the objMap
   * then calls super.  If object found by super the handle and object are put in
   * objMap.
   *
   * @param handle An Object.
   * @param createIfAbsent true if the obj should be created in not found.
   */
  public BComponent findByHandle( Object handle, boolean createIfAbsent )
  {
    // Only hits are cached, so a handle not found is looked up again each time. The map is never
    // cleared.
    BComponent comp = (BComponent) objMap.get( handle );

    if( comp == null )
    {
      comp = getSpace().findByHandle( handle, createIfAbsent );
      if( comp != null )
        objMap.put( handle, comp );
    }

    return comp;
  }


  /**
   * Used to store all of the sessions opened for each
   * individual BOrionDatabase.
   */
  private HashMap sessionMap;

// Handle Map
  private HashMap objMap;

// State Information
  private OrionSession orionSession;
  private BIOrionObject last;
  private boolean needUpdate;

}
