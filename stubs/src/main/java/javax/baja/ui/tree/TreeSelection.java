/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui.tree;

/**
 * TreeSelection is the selected node of a tree.
 */
public class TreeSelection
{
  public TreeNode getNode() { return node; }

  public void select(TreeNode n) { node = n; }

  private TreeNode node;
}
