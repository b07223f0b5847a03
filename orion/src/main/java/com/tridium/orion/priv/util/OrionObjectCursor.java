package com.tridium.orion.priv.util;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.OrionCursor;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionSession;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.fox.OrionInput;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

/**
 * OrionObjectCursor iterates the orion objects read from an OrionInput.
 */
public class OrionObjectCursor implements OrionCursor
{
  /**
   * The stream starts with the type, which is read here. If that fails, the input is closed and
   * the error is rethrown as an OrionException.
   */
  public OrionObjectCursor(OrionSession session, OrionInput in, Context context)
  {
    this.session = session;
    this.in = in;
    this.cx = context;

    try
    {
      this.type = in.readType();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      
      in.close();
      throw new OrionException(e);
    }
  }

  /**
   * Get the context for this cursor.  The return value may be null.
   */
  public Context getContext() { return cx; }

  /**
   * Close this cursor.
   */
  public void close()
  {
    in.close();
  }

  public OrionSession getSession()
  {
    return session;
  }

  public OrionType getOrionType()
  {
    return type;
  }

  /**
   * Create an array of the objects returned by this cursor.
   */
  public BIOrionObject[] toArray()
  {
    return CursorUtil.toArray(this);
  }

  //////////////////////////////////////////////////////////////////////
  // BICursor only
  //////////////////////////////////////////////////////////////////////

  /**
   * Get the current object of the cursor.
   * @see #next
   * @see #next(Class)
   */
  public BObject get()
  {
    // Returns null before the first next() and after the end of the stream.
    return (BObject)current;
  }

  /**
   * Advance the current object of the cursor to the next.
   *
   * @return false if there are no more remaining elements.
   */
  public boolean next()
  {
    try
    {
      // A null object marks the end of the stream and closes the input. A later close() then calls
      // in.close() a second time.
      current = in.readObject();
      if (current != null)
      {
        // Each object is bound to the session's database. With a null session this step is
        // skipped.
        if (session != null) current.setOrionDatabase(session.getOrionDatabase());
      }
      else
      {
        close();
      }
    }
    catch(RuntimeException e)
    {
      e.printStackTrace();

      // On any failure, current is cleared and the input closed before rethrowing. Runtime
      // exceptions pass through unchanged; checked ones are wrapped in OrionException.
      current = null;
      close();
      throw e;
    }
    catch(Exception e)
    {
      e.printStackTrace();

      current = null;
      close();
      throw new OrionException(e);
    }

    return current != null;
  }

  /**
   * Advance the current object of the cursor to the
   * next object of the specified class.
   *
   * @return true if a matching object is available, and false
   *   if all remaining elements have been iterated without
   *   finding another match.
   */
  public boolean next(Class c)
  {
    // Non-matching objects are skipped. Reaching the end returns false with the input already
    // closed.
    for(;;)
    {
      if (!next()) return false;
      if (!c.isInstance(get())) continue;
      return true;
    }
  }

  /**
   * Convenience for {@link #next next( BComponent.class)}.
   */
  public boolean nextComponent()
  {
    for(;;)
    {
      if (!next()) return false;
      if (!(get() instanceof BComponent)) continue;
      return true;
    }
  }

  //////////////////////////////////////////////////////////////////////
  // Attributes
  //////////////////////////////////////////////////////////////////////

  private OrionSession session;
  private OrionInput in;
  private Context cx;
  private BIOrionObject current;
  private OrionType type;
}
