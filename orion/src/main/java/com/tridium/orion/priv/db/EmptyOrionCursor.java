/*
 * A cursor with no rows: each advance returns false, toArray yields an empty array, and close has
 * nothing to release, so only the session and type passed in are kept and reported.
 */
package com.tridium.orion.priv.db;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.OrionCursor;
import com.tridium.orion.OrionSession;
import com.tridium.orion.OrionType;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;

/**
 * EmptyOrionCursor is a cursor without rows.
 */
public class EmptyOrionCursor
  implements OrionCursor
{
  public EmptyOrionCursor(OrionSession session, OrionType type)
  {
    this.session = session;
    this.type = type;
  }

  public OrionSession getSession() { return session; }

  public OrionType getOrionType() { return type; }

  public BIOrionObject[] toArray() { return new BIOrionObject[0]; }

  public void close() { }

  public boolean next() { return false; }

  public boolean nextComponent() { return false; }

  public boolean next(Class cls) { return false; }

  /**
   * No row is ever current, since every next variant returns false, so reading one is an error.
   */
  public BObject get() { throw new IllegalStateException("No row."); }

  public Context getContext() { return session; }

  private OrionSession session;
  private OrionType type;
}
