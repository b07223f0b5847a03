/*
 * Defines a fixed two-value enum for how a dynamic table report is generated: ordinal 0 is the
 * optimized report and ordinal 1 is the full report. Both make factories look a value up through
 * the range of the optimized constant, and DEFAULT is the optimized value.
 */
package com.tridium.orion.priv.util;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Enumeration describing the types of report generation supported. 
 */
public final class BDynamicTableReportType
  extends BFrozenEnum
{
  ////////////////////////////////////////////////////////////////
  // Fields
  ////////////////////////////////////////////////////////////////
  
  public static final int OPTIMIZED = 0;
  /**
   * Ordinals are the numbers that make(int) accepts: 0 gives optimized and 1 gives fullReport.
   */
  public static final int FULL_REPORT = 1;
  
  /**
   * make(int) and make(String) both resolve through this constant's range, so it must exist before
   * either factory is called.
   */
  public static final BDynamicTableReportType optimized = new BDynamicTableReportType(OPTIMIZED);
  public static final BDynamicTableReportType fullReport = new BDynamicTableReportType(FULL_REPORT);
  
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public final Type getType() { return TYPE;}
  /**
   * TYPE is loaded only after both enum constants above have been created.
   */
  public static final Type TYPE = Sys.loadType(BDynamicTableReportType.class);
  
 
////////////////////////////////////////////////////////////////
// Factory
////////////////////////////////////////////////////////////////

  public static final BDynamicTableReportType DEFAULT = optimized;
  
  /**
   * Factory method with ordinal.
   */
  public static final BDynamicTableReportType make(int ordinal) { return (BDynamicTableReportType)optimized.getRange().get(ordinal, false); }

  /**
   * Factory method with name.
   */
  public static final BDynamicTableReportType make(String tag) { return (BDynamicTableReportType)optimized.getRange().get(tag); }

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  private BDynamicTableReportType(int ordinal) { super(ordinal); }

}
