/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.bql.cursor;

import java.util.ArrayList;

import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Type;

/**
 * BogCursor walks the values of a tree depth first in slot order, down to
 * a depth, and stops at those of the given types.
 */
public class BogCursor
{
  /** A cursor over the tree of the root, with the root itself or not. */
  public BogCursor(BComplex root, int depth, Type[] types, boolean withRoot, Context cx)
  {
    this.types = types;
    if (withRoot) take(root);
    walk(root, depth);
  }

  private void walk(BComplex c, int depth)
  {
    Property[] p = depth > 0 ? c.getPropertiesArray() : new Property[0];
    for (int i = 0; i < p.length; ++i)
    {
      BValue v = c.get(p[i]);
      take(v);
      if (v instanceof BComplex) walk((BComplex)v, depth - 1);
    }
  }

  private void take(BValue v)
  {
    for (int i = 0; i < types.length; ++i) if (v.getType().is(types[i])) { found.add(v); return; }
  }

  public boolean next() { return ++index < found.size(); }

  public BObject get() { return (BObject)found.get(index); }

  private final Type[] types;
  private final ArrayList found = new ArrayList();
  private int index = -1;
}
