/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.util;

import javax.baja.sys.Context;

/**
 * LexiconText is a lexicon key to be looked up when displayed.
 */
public class LexiconText
{
  public static LexiconText make(String module, String key) { return new LexiconText(module, key); }

  private LexiconText(String module, String key)
  {
    this.module = module;
    this.key = key;
  }

  public String getText(Context cx) { return Lexicon.make(module, cx).getText(key); }

  public String toString() { return getText(null); }

  private final String module;
  private final String key;
}
