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

public class BOrionOrdChooser extends BObject
  implements BIOrdChooser
{

//  **************************************************************
//  BIOrdChooser.openChooser
//  **************************************************************

  public BOrd openChooser(BWidget parent, BObject top, BOrd existingOrd, Context cx)
  {
    BNavTree tree = null;
    if (top instanceof BComponent)
    {
      try
      {

        BOrd.make("service:orion:OrionService").get(top);

        BComponent com = (BComponent)top;
        BOrd t = com.getAbsoluteOrd();

        BINavNode node = (BINavNode)BOrd.make(t, "orion:").get();
        tree = new BNavTree(node);
        DefaultNavTreeModel m = (DefaultNavTreeModel)tree.getModel();
        m.setRootVisible(true);

      }
      catch (ServiceNotFoundException snf)
      {
        // Orion Service not found.
        existingOrd = BOrd.NULL;
        tree = new BNavTree(top.asComponent());
        DefaultNavTreeModel m = (DefaultNavTreeModel)tree.getModel();
        m.setRootVisible(false);
      }

    }
    else
      tree = new BNavTree();


    try
    {
      tree.setReadonly(true);
      tree.setController(new Controller());
      if (top != null && existingOrd != null && !existingOrd.isNull() && existingOrd.toString().length() > 0)
      {
        BINavNode existingNode = (BINavNode)existingOrd.get(top);
        tree.expandToNavNode(existingNode);
      }
    }
    catch (Exception e) { }

    BConstrainedPane pane = new BConstrainedPane(new BBorderPane(new BTreePane(tree), 
                                                                 BBorder.inset, 
                                                                 BInsets.make(0, 0, 0, 0)));
    pane.setMinWidth(300);
    pane.setMinHeight(350);

    if (BDialog.OK == BDialog.open(parent, "Orion Database Chooser", pane, BDialog.okCancelButtons))
    {
      NavTreeNode wnode = (NavTreeNode)tree.getSelection().getNode();
      BINavNode nnode   = wnode.getNavNode();
      BOrd nord   = nnode.getNavOrd();
  
      return nord;
    }

    return null;
  }

  private class Controller extends NavTreeController
  {
    public void nodeDoubleClicked(BMouseEvent event, TreeNode node)
    {
      BOptionDialog dialog = null;
      BWidget subject = getTree().getParentWidget();
      while (!(subject instanceof BOptionDialog))
      {
        subject = subject.getParentWidget();
      }

      dialog = (BOptionDialog)subject;

      dialog.close(BDialog.OK);
    }
  }

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.tridium.orion.priv.ui.BOrionOrdChooser(2413168248)$ */
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BOrionOrdChooser.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
