/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.workbench.nav.tree;

import javax.baja.nav.BINavNode;
import javax.baja.ui.tree.TreeNode;

/**
 * NavTreeNode is the tree node of a nav node.
 */
public class NavTreeNode
  extends TreeNode
{
  NavTreeNode(BINavNode node) { this.node = node; }

  public BINavNode getNavNode() { return node; }

  private final BINavNode node;
}
