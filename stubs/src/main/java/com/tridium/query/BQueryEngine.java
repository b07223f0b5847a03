/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.query;

import javax.baja.naming.BOrd;
import javax.baja.query.BQuery;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BQueryEngine compiles queries against the object its base ord resolves to.
 */
public abstract class BQueryEngine
  extends BObject
{
  public BQueryEngine() { this(BOrd.NULL); }

  public BQueryEngine(BOrd baseOrd) { this.baseOrd = baseOrd; }

  /** Compile the query. */
  public abstract BICompiledQuery doCompile(BQuery query);

  /** The ord of the object the queries read. */
  protected BOrd baseOrd;

  public static final Type TYPE = Sys.loadType(BQueryEngine.class);
}
