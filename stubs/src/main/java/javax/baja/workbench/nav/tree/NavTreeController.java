/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.workbench.nav.tree;

import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.tree.TreeNode;

/**
 * NavTreeController handles the mouse on a nav tree.  Nothing is drawn,
 * so a press acts on the selected node.
 */
public class NavTreeController
{
  public BNavTree getTree() { return tree; }

  /** The second press in a row double clicks the selected node. */
  public void mousePressed(BMouseEvent e)
  {
    TreeNode node = tree.getSelection().getNode();
    if (node != null && e.getClickCount() == 2) nodeDoubleClicked(e, node);
  }

  protected void nodeDoubleClicked(BMouseEvent e, TreeNode node) { }

  BNavTree tree;
}
