/*
 * Opens a modal dialog with a read-only navigation tree so the user can pick an orion node and get
 * back its ord. When the base is a component and the orion service is found, the tree is rooted at
 * the orion space under that component; without the service it falls back to the component itself.
 * A given starting ord is expanded in the tree beforehand. Either OK or a double-click returns the
 * selected node's nav ord.
 */
package com.tridium.orion.priv.ui;

import com.tridium.ui.BOptionDialog;

import javax.baja.gx.BInsets;
import javax.baja.naming.BOrd;
import javax.baja.nav.BINavNode;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BConstrainedPane;
import javax.baja.ui.pane.BTreePane;
import javax.baja.ui.tree.TreeNode;
import javax.baja.workbench.nav.tree.BNavTree;
import javax.baja.workbench.nav.tree.DefaultNavTreeModel;
import javax.baja.workbench.nav.tree.NavTreeController;
import javax.baja.workbench.nav.tree.NavTreeNode;
import javax.baja.workbench.ord.BIOrdChooser;

/**
 *  BOrionOrdChooser provides a UI widget for choosing
 *  ords in the orion space.
 */
public class BOrionOrdChooser
  extends BObject
  implements BIOrdChooser
{
///////////////////////////////////////////////////////////////////////////
// Type
///////////////////////////////////////////////////////////////////////////

////////////////////////////////////////////////////////////////
// BComponent
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType( BOrionOrdChooser.class );

///////////////////////////////////////////////////////////////////////////
// BIOrdChooser
///////////////////////////////////////////////////////////////////////////

  public BOrd openChooser( BWidget parent, BObject base, BOrd ord, Context cx )
  {
    BNavTree tree;
    try
    {
      if( base instanceof BComponent )
      {
        BOrd ordcx = BOrd.make( "service:orion:OrionService" );
        // The result is not used; this resolution only checks that the orion service exists. A
        // ServiceNotFoundException sends control to the fallback tree below.
        ordcx.get(base);
        BComponent comp = (BComponent)base;
        // Roots the tree at the orion: scheme relative to the component's absolute ord, and makes
        // the root node visible.
        ordcx = BOrd.make( comp.getAbsoluteOrd(), "orion:" );
        tree = new BNavTree( (BINavNode)ordcx.get() );
        DefaultNavTreeModel model = (DefaultNavTreeModel)tree.getModel();
        model.setRootVisible(true);
      }
      else
      {
        // For a base that is not a component, the tree is built with no given root.
        tree = new BNavTree();
      }
    }
    catch( ServiceNotFoundException e ) 
    {
      // In the fallback the starting ord is dropped, so no expansion is tried, and the tree is
      // rooted at the base component with its root hidden.
      ord = BOrd.NULL;
      tree = new BNavTree( base.asComponent() );
      DefaultNavTreeModel model = (DefaultNavTreeModel)tree.getModel();
      model.setRootVisible(false);
    }

    try
    {
      tree.setReadonly(true);

      tree.setController(new Controller());
      // Expansion resolves the ord against base; any failure in this block is swallowed, so the
      // dialog still opens, just unexpanded.
      if( base != null && ord != null && !ord.isNull() )
      {
        String s = ord.toString();
        if( s.length() > 0 )
        {
          BINavNode node = (BINavNode)ord.get(base);
          tree.expandToNavNode( node );
        }
      }
    }
    catch( Exception e ) {}

    BConstrainedPane pane = new BConstrainedPane( 
      new BBorderPane(
        new BTreePane( tree ),
        BBorder.inset, BInsets.make( 0, 0, 0, 0 ) ) );
    pane.setMinWidth( 300 );
    pane.setMinHeight( 350 );
    // 3 shows OK and Cancel; 1 is the OK result
    if( 1 == BDialog.open( parent, "Orion Database Chooser", pane, 3 ) )
    {
      NavTreeNode nt = (NavTreeNode)tree.getSelection().getNode();
      // Pressing OK with nothing selected returns null, the same result as Cancel.
      if( nt == null ) return null;
      BINavNode node = nt.getNavNode();
      return node.getNavOrd();
    }
    return null;
  }

  private class Controller
    extends NavTreeController
  {
    // Allow double-click to OK
    public void nodeDoubleClicked( BMouseEvent event, TreeNode node )
    {              
      BWidget widget = getTree().getParentWidget();
      // Climbs the parent widgets to the enclosing option dialog and closes it with result 1,
      // which openChooser treats as OK.
      while( !(widget instanceof BOptionDialog) )
        widget = widget.getParentWidget();
      ((BOptionDialog)widget).close(1);
    }
  }

}
