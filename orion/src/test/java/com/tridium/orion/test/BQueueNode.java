/*
 * The test queue node type, which takes all its columns from BOrionQueueNode.
 */
package com.tridium.orion.test;

import com.tridium.orion.OrionType;
import com.tridium.orion.priv.util.BOrionQueueNode;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The queue node type of the tests.
 */
public class BQueueNode
  extends BOrionQueueNode
{
  public Type getType() { return getTypeFromSpace(TYPE); }
  public static final Type TYPE = Sys.loadType(BQueueNode.class);
  /**
   * ORION_TYPE is TYPE cast, so class loading fails unless it is an OrionType.
   */
  public static final OrionType ORION_TYPE = (OrionType)TYPE;
}
