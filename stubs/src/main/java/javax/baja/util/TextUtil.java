/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.util;

import java.util.ArrayList;

/**
 * Text helpers.
 */
public final class TextUtil
{
  /** "fooBar" becomes "Foo Bar". */
  public static String toFriendly(String s)
  {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < s.length(); ++i)
    {
      char c = s.charAt(i);
      if (i == 0) b.append(Character.toUpperCase(c));
      else
      {
        if (Character.isUpperCase(c) && !Character.isUpperCase(s.charAt(i - 1))) b.append(' ');
        b.append(c);
      }
    }
    return b.toString();
  }

  public static String[] split(String s, char sep)
  {
    ArrayList l = new ArrayList();
    int start = 0;
    for (int i = 0; i <= s.length(); ++i)
    {
      if (i == s.length() || s.charAt(i) == sep)
      {
        l.add(s.substring(start, i));
        start = i + 1;
      }
    }
    return (String[])l.toArray(new String[l.size()]);
  }

  public static String join(String[] parts, char sep)
  {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < parts.length; ++i)
    {
      if (i > 0) b.append(sep);
      b.append(parts[i]);
    }
    return b.toString();
  }
}
