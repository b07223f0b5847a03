/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui.tree;

/**
 * TreeNode is a node of a tree widget.
 */
public abstract class TreeNode
{
}
