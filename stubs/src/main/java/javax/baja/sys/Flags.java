/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

/**
 * Slot flags.
 */
public final class Flags
{
  public static final int READONLY    = 0x00000001;
  public static final int TRANSIENT   = 0x00000002;
  public static final int HIDDEN      = 0x00000004;
  public static final int SUMMARY     = 0x00000008;
  public static final int ASYNC       = 0x00000010;
  public static final int USER_DEFINED_1 = 0x00010000;
  public static final int USER_DEFINED_2 = 0x00020000;
  public static final int NO_AUDIT    = 0x00040000;

  public static boolean isReadonly(BComplex c, Slot s) { return (c.getFlags(s) & READONLY) != 0; }
  public static boolean isNoAudit(BComplex c, Slot s) { return (c.getFlags(s) & NO_AUDIT) != 0; }
  public static boolean isUserDefined1(BComplex c, Slot s) { return (c.getFlags(s) & USER_DEFINED_1) != 0; }
  public static boolean isUserDefined2(BComplex c, Slot s) { return (c.getFlags(s) & USER_DEFINED_2) != 0; }
}
