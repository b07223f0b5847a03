/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

import javax.baja.util.Lexicon;

/**
 * BModule is a loaded module, named in its module.xml.
 */
public final class BModule
  extends BSimple
{
  public BModule(String name) { this.name = name; }

  public String getModuleName() { return name; }

  public Lexicon getLexicon() { return Lexicon.make(name); }

  public String encodeToString() { return name; }

  public BObject decodeFromString(String s) { return Sys.loadModule(s); }

  public Type getType() { return TYPE; }

  private final String name;

  public static final Type TYPE = Sys.loadType(BModule.class);
}
