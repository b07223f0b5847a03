/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.sys.schema;

/**
 * Schema helpers.
 */
public final class Utils
{
  /** 0 for a simple value class, 1 for any other. */
  public static int getTypeAccess(Class cls)
  {
    return javax.baja.sys.BSimple.class.isAssignableFrom(cls) ? 0 : 1;
  }
}
