package com.tridium.orion;

/**
 * OrionException is the unchecked exception of Orion operations.
 */
public class OrionException
  extends RuntimeException
{
  /**
   * Unchecked, so methods such as BOrionTypeId.make and BRef.getTarget throw it without declaring
   * it.
   */
  public OrionException() { }

  public OrionException(String msg) { super(msg); }

  public OrionException(Throwable cause) { super(cause); }

  public OrionException(String msg, Throwable cause) { super(msg, cause); }
}
