/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.bql.filter;

import javax.baja.query.BIQueryFilter;
import javax.baja.sys.BObject;
import javax.baja.sys.BStruct;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BAbsTimeFilter filters times by a range; here the range is all times.
 */
public class BAbsTimeFilter
  extends BStruct
  implements BIQueryFilter
{
  /** Evaluate the range again (ranges relative to now move). */
  public void init(BObject value) { }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BAbsTimeFilter.class);
}
