package com.tridium.orion;

import javax.baja.sys.Cursor;

/**
 * OrionCursor iterates over the Orion objects a query returns.
 */
public interface OrionCursor
  extends Cursor
{
  /**
   * Return the session the cursor reads through.
   */
  public OrionSession getSession();

  /**
   * Return the type of the objects, or null.
   */
  public OrionType getOrionType();

  /**
   * Read every remaining object and close the cursor.
   */
  public BIOrionObject[] toArray();

  /**
   * Close the cursor.
   */
  public void close();

  /**
   * Move to the next object that is a component.
   */
  public boolean nextComponent();

  /**
   * Move to the next object that is an instance of the class.
   */
  public boolean next(Class cls);
}
