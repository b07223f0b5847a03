package com.tridium.orion;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BSchemaVersion is the version of an app's schema: dot-separated
 * numbers, compared number by number.  NULL is older than any version.
 */
public final class BSchemaVersion
  extends BSimple
{
  private BSchemaVersion(String version)
  {
    this.version = version;
  }

  /**
   * Compare with another version: negative when this one is older.
   */
  public int compareTo(BSchemaVersion other)
  {
    // An empty version has no parts, so NULL compares older than any version.
    String[] a = version.length() == 0 ? new String[0] : version.split("\\.");
    String[] b = other.version.length() == 0 ? new String[0] : other.version.split("\\.");
    for (int i = 0; i < Math.max(a.length, b.length); ++i)
    {
      // A missing part counts as -1, so "1.2" is older than "1.2.0". Parts must be decimal
      // integers or parseInt throws.
      int x = i < a.length ? Integer.parseInt(a[i]) : -1;
      int y = i < b.length ? Integer.parseInt(b[i]) : -1;
      if (x != y) return x < y ? -1 : 1;
    }
    return 0;
  }

  public String encodeToString() { return version; }

  public BObject decodeFromString(String s)
  {
    s = s.trim();
    // Blank text, after trimming, decodes to NULL.
    return s.length() == 0 ? NULL : new BSchemaVersion(s);
  }

  public Type getType() { return TYPE; }

  private String version;

  public static final BSchemaVersion NULL = new BSchemaVersion("");
  public static final BSchemaVersion DEFAULT = NULL;
  public static final Type TYPE = Sys.loadType(BSchemaVersion.class);
}
