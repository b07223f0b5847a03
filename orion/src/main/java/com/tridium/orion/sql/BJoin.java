package com.tridium.orion.sql;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * SQL Join Types
 *
 * @see BSqlJoin
 *  
 */
public final class BJoin extends BFrozenEnum
{
  /** INNER_JOIN ordinal of {@value} */ 
  public static final int INNER_JOIN = 0;

  /** LEFT_OUTER_JOIN ordinal of {@value}. */ 
  public static final int LEFT_OUTER_JOIN = 1;
  
  /** RIGHT_OUTER_JOIN ordinal of {@value}. */ 
  public static final int RIGHT_OUTER_JOIN = 2;

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  /**
   * Singleton BJoin instance to represent INNER_JOIN
   */
  public static final BJoin innerJoin =
    new BJoin(INNER_JOIN);

  /**
   * Singleton BJoin instance to represent LEFT_OUTER_JOIN 
   */
  public static final BJoin leftOuterJoin =
    new BJoin(LEFT_OUTER_JOIN);

  /**
   * Singleton BJoin instance to represent RIGHT_OUTER_JOIN
   */
  public static final BJoin rightOuterJoin =
    new BJoin(RIGHT_OUTER_JOIN);


////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

/** Get the Type for the BJoin class. */
public final Type getType() { return TYPE; }

/** The Type for the BJoin class. */
public static final Type TYPE = Sys.loadType(BJoin.class);

/** The default BJoin, innerJoin. */
public static final BJoin DEFAULT = innerJoin;

////////////////////////////////////////////////////////////////
// Factory
////////////////////////////////////////////////////////////////

  /**
   * Create a BJoin from the ordinal.
   * <p>
   * Example:<pre>
   *   int type = ...
   *   BJoin join = BJoin.make(type);
   *</pre>
   * @param ord The <code>int</code> ordinal.
   * @return A <code>BJoin</code> representation of the ordinal.
   */
  public static final BJoin make(int ord)
  {
    // The lookup goes through innerJoin's range, so ordinals 0, 1 and 2 map to the shared
    // singleton instances.
    return (BJoin)innerJoin.getRange().get(ord, false);
  }

  /**
   * Create a BJoin associated with the specified tag.
   * <p>
   * Example:<pre>
   *   String token = ...
   *   BJoin join = BJoin.make(token);
   *</pre>
   * @param tag A name associated with the target range. 
   * @return A <code>BJoin</code> representation of the tag.
   */
  public static final BJoin make(String tag)
  {
    // The tag is resolved in the same range as the ordinals. An unknown tag is handled by the
    // range, not by this method.
    return (BJoin)innerJoin.getRange().get(tag);
  }

  /**
   * Private constructor.
   */
  private BJoin(int ordinal) { super(ordinal); }
  
}
