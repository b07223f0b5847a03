/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.bql.cursor;

import java.util.ArrayList;

import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Type;

/**
 * BogCursor walks the complexes below a base, depth first to the
 * given depth, and yields those that are of one of the given types.
 */
public class BogCursor
  implements Cursor
{
  /**
   * Walk the tree below base; the base itself is yielded too when
   * withBase is set and it is of one of the types.
   */
  public BogCursor(BComplex base, int depth, Type[] types, boolean withBase, Context cx)
  {
    this.types = types;
    this.cx = cx;
    if (withBase) add(base);
    walk(base, depth);
  }

  public boolean next() { return ++index < list.size(); }

  public BObject get() { return (BObject)list.get(index); }

  public Context getContext() { return cx; }

  private void walk(BComplex c, int depth)
  {
    SlotCursor s = c.getProperties();
    while (depth > 0 && s.next(BComplex.class))
    {
      BComplex kid = (BComplex)s.get();
      add(kid);
      walk(kid, depth - 1);
    }
  }

  private void add(BComplex c)
  {
    for (int i = 0; i < types.length; ++i)
    {
      if (c.getType().is(types[i]))
      {
        list.add(c);
        return;
      }
    }
  }

  private final Type[] types;
  private final Context cx;
  private final ArrayList list = new ArrayList();
  private int index = -1;
}
