/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.sys.schema;

import javax.baja.sys.Type;

/**
 * ComplexIntrospector makes the Type of a class.
 */
public class ComplexIntrospector
{
  public ComplexIntrospector(int id, Class cls)
  {
    this.id = id;
    this.cls = cls;
  }

  protected Type makeType() { return new ComplexType(this); }

  /** Called by Sys.loadType. */
  public final Type toType() { return makeType(); }

  public int getId() { return id; }

  public Class getTypeClass() { return cls; }

  private final int id;
  private final Class cls;
}
