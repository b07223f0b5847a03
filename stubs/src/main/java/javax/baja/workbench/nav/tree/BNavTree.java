/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.workbench.nav.tree;

import javax.baja.nav.BINavNode;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.tree.TreeSelection;

/**
 * BNavTree shows the nav tree under a root node; it keeps its model,
 * selection and controller.
 */
public class BNavTree
  extends BWidget
{
  public BNavTree() { this(null); }

  public BNavTree(BINavNode root) { model = new DefaultNavTreeModel(root); }

  public DefaultNavTreeModel getModel() { return model; }

  public TreeSelection getSelection() { return selection; }

  /** Expand the tree down to the node and select it. */
  public void expandToNavNode(BINavNode node) { selection.select(new NavTreeNode(node)); }

  public void setReadonly(boolean v) { readonly = v; }

  /** The controller, that gets the mouse events. */
  public NavTreeController getController() { return controller; }

  public void setController(NavTreeController c)
  {
    controller = c;
    c.tree = this;
  }

  public Type getType() { return TYPE; }

  private final DefaultNavTreeModel model;
  private final TreeSelection selection = new TreeSelection();
  private NavTreeController controller;
  private boolean readonly;

  public static final Type TYPE = Sys.loadType(BNavTree.class);
}
