/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.util;

/**
 * Version is a dotted version number, compared part by part.
 */
public final class Version
{
  public Version(int[] parts) { this.parts = (int[])parts.clone(); }

  /** Negative, zero or positive as this is before, equal to or after v. */
  public int compareTo(Version v)
  {
    for (int i = 0; i < Math.max(parts.length, v.parts.length); ++i)
    {
      int a = i < parts.length ? parts[i] : 0, b = i < v.parts.length ? v.parts[i] : 0;
      if (a != b) return a < b ? -1 : 1;
    }
    return 0;
  }

  private final int[] parts;
}
