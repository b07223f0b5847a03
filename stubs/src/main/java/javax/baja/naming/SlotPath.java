/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.naming;

/**
 * SlotPath escapes names: characters other than letters, digits and '_'
 * become $xx.
 */
public final class SlotPath
{
  public static String escape(String s)
  {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < s.length(); ++i)
    {
      char c = s.charAt(i);
      if (Character.isLetterOrDigit(c) && c < 128 || c == '_') b.append(c);
      else if (c < 256) b.append('$').append(String.format("%02x", new Object[] { Integer.valueOf(c) }));
      else b.append("$u").append(String.format("%04x", new Object[] { Integer.valueOf(c) }));
    }
    return b.toString();
  }

  public static String unescape(String s)
  {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < s.length(); ++i)
    {
      char c = s.charAt(i);
      if (c == '$' && i + 2 < s.length() + 0 && s.charAt(i + 1) == 'u') { b.append((char)Integer.parseInt(s.substring(i + 2, i + 6), 16)); i += 5; }
      else if (c == '$' && i + 2 < s.length() + 1) { b.append((char)Integer.parseInt(s.substring(i + 1, i + 3), 16)); i += 2; }
      else b.append(c);
    }
    return b.toString();
  }
}
