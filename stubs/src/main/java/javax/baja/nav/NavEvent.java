/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.nav;

/**
 * NavEvent is a change under a parent node, told to NavListeners.
 */
public class NavEvent
{
  public NavEvent(int id, BINavNode parent, String newChildName)
  {
    this.id = id;
    this.parent = parent;
    this.newChildName = newChildName;
  }

  public int getId() { return id; }

  public BINavNode getParent() { return parent; }

  public String getNewChildName() { return newChildName; }

  private final int id;
  private final BINavNode parent;
  private final String newChildName;
}
