/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Properties;

import javax.baja.sys.BModule;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;

/**
 * Lexicon is the key=value text of a module, read from its
 * "module.lexicon" resource.
 */
public class Lexicon
{
  public static Lexicon make(String module) { return make(module, null); }

  public static Lexicon make(String module, Context cx)
  {
    synchronized (cache)
    {
      Lexicon lex = (Lexicon)cache.get(module);
      if (lex == null) cache.put(module, lex = new Lexicon(module));
      return lex;
    }
  }

  public static Lexicon make(Class cls, Context cx) { return make(Sys.getModuleForClass(cls).getModuleName(), cx); }

  public static Lexicon make(Class cls) { return make(cls, null); }

  public static Lexicon make(BModule module, Context cx) { return make(module.getModuleName(), cx); }

  private Lexicon(String module)
  {
    this.module = module;
    this.language = Sys.getLanguage();
    try
    {
      InputStream in = Lexicon.class.getClassLoader().getResourceAsStream(module + ".lexicon");
      if (in != null)
      {
        props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        in.close();
      }
    }
    catch (Exception e) { throw new RuntimeException(e); }
  }

  /** The text of the key, or null. */
  public String get(String key) { return props.getProperty(key); }

  public String get(String key, String def)
  {
    String s = get(key);
    return s == null ? def : s;
  }

  /** The text of the key, or the key itself. */
  public String getText(String key) { return get(key, key); }

  /** The text of the key with {0}, {1}... replaced by the arguments. */
  public String getText(String key, Object[] args) { return MessageFormat.format(getText(key).replace("'", "''"), args); }

  public final String language;
  private final String module;
  private final Properties props = new Properties();
  private static final HashMap cache = new HashMap();
}
