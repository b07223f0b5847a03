package com.tridium.orion.sql;

import javax.baja.query.BQueryNode;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Offset and limit applied to the rows of a query result.
 */
public class BPage
  extends BQueryNode
{

////////////////////////////////////////////////////////////////
// offset
////////////////////////////////////////////////////////////////

/**
 * Number of rows to offset result by.
 */
public static final Property offset = newProperty(0, 0, null);

/**
 * Get the number of rows to offset result by.
 */
public int getOffset() { return getInt(offset); }

/**
 * Set the number of rows to offset result by.
 */
public void setOffset(int v) { setInt(offset, v, null); }

////////////////////////////////////////////////////////////////
// limit
////////////////////////////////////////////////////////////////

/**
 * Number of rows allowed in result.
 */
public static final Property limit = newProperty(0, 0, null);

/**
 * Get the number of rows allowed in result.
 */
public int getLimit() { return getInt(limit); }

/**
 * Set number of rows allowed in result.
 */
public void setLimit(int v) { setInt(limit, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

/** Get the Type for the BPage class. */
public Type getType() { return TYPE; }

/** The Type for the BPage class. */
public static final Type TYPE = Sys.loadType(BPage.class);

////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

/** Construct a BPage. */
public BPage() {}

  /**
   * Both values are stored as given, with no range check. For example, BPage(20, 10) skips 20 rows
   * and allows at most 10.
   */
  public BPage(int in_offset, int in_limit)
  {
    setOffset(in_offset);
    setLimit(in_limit);
  }
}
