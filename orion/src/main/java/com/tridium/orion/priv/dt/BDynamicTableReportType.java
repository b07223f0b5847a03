/*
 * Frozen enum for how a dynamic table builds its result rows: optimized (ordinal 0, the DEFAULT)
 * or fullReport (ordinal 1). DynamicTableResultModel.calculateResults coalesces rows for
 * fullReport, or when the table lacks paginated queries. Otherwise it reads rows as they come.
 */
package com.tridium.orion.priv.dt;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BDynamicTableReportType
  extends BFrozenEnum
{

  public static final int OPTIMIZED   = 0;
  public static final int FULL_REPORT = 1;
  public static final BDynamicTableReportType optimized   = new BDynamicTableReportType(OPTIMIZED);
  public static final BDynamicTableReportType fullReport = new BDynamicTableReportType(FULL_REPORT);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDynamicTableReportType.class);

  public static BDynamicTableReportType make(int ordinal)
  {
    return (BDynamicTableReportType)optimized.getRange().get(ordinal, false);
  }

  public static BDynamicTableReportType make(String tag)
  {
    return (BDynamicTableReportType)optimized.getRange().get(tag);
  }

  private BDynamicTableReportType(int ordinal)
  {
    super(ordinal);
  }

  public static final BDynamicTableReportType DEFAULT = optimized;

}
