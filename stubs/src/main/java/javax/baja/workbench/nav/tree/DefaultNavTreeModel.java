/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.workbench.nav.tree;

import javax.baja.nav.BINavNode;

/**
 * DefaultNavTreeModel holds the root of a nav tree.
 */
public class DefaultNavTreeModel
{
  DefaultNavTreeModel(BINavNode root) { this.root = root; }

  public void setRootVisible(boolean v) { rootVisible = v; }

  private final BINavNode root;
  private boolean rootVisible = true;
}
