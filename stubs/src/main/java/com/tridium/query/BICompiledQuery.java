/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.query;

import javax.baja.collection.BITable;
import javax.baja.sys.BInterface;
import javax.baja.sys.Context;

/**
 * BICompiledQuery is a query made ready to run by an engine.
 */
public interface BICompiledQuery
  extends BInterface
{
  /** Run the query. */
  public BITable execute();

  /** Run the query. */
  public BITable execute(Context cx);
}
