/*
 * Provides an OrionException subtype for queue failures, with the usual four constructors passing
 * message and cause straight to the parent.
 */
package com.tridium.orion.priv.util;

import com.tridium.orion.OrionException;

/**
 * Thrown by OrionQueue when an exception is encountered.
 */
public class OrionQueueException extends OrionException
{
  public OrionQueueException(String message, Throwable cause)
  { super(message, cause); }

  public OrionQueueException(Throwable cause)
  { super(cause); }

  public OrionQueueException(String message)
  { super(message); }

  public OrionQueueException()
  { super(); }
}
