/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.space;

import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.nav.BINavNode;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.LexiconText;

/**
 * BSpace is a tree of objects reachable by ords.
 */
public abstract class BSpace
  extends BObject
  implements BINavNode
{
  protected BSpace(String name, LexiconText lexText, BOrd ordInHost)
  {
    this.name = name;
    this.lexText = lexText;
    this.ordInHost = ordInHost;
  }

  public BOrd getAbsoluteOrd() { return ordInHost; }

  public BOrd getNavOrd() { return getAbsoluteOrd(); }

  public BOrd getOrdInSession() { return ordInHost; }

  /** The session that hosts the space; null for the local station's. */
  public BISession getSession() { return session; }

  /** Called by the session that hosts the space. */
  public void setSession(BISession session) { this.session = session; }

  public Type getType() { return TYPE; }

  private final String name;
  private final LexiconText lexText;
  private final BOrd ordInHost;
  private BISession session;

  public static final Type TYPE = Sys.loadType(BSpace.class);
}
