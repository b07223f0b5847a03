/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.query;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BQueryNode is a node of a query tree: a component that is the child
 * of its parent node.
 */
public abstract class BQueryNode
  extends BComponent
{
  public static final Type TYPE = Sys.loadType(BQueryNode.class);
}
