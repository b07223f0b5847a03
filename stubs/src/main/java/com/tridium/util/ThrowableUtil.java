/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * ThrowableUtil formats exceptions.
 */
public final class ThrowableUtil
{
  /** The stack trace of the exception as text. */
  public static String dumpToString(Throwable e)
  {
    StringWriter s = new StringWriter();
    e.printStackTrace(new PrintWriter(s, true));
    return s.toString();
  }
}
