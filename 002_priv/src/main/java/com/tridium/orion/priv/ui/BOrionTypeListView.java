package com.tridium.orion.priv.ui;

import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.BOrionType;

import javax.baja.gx.BImage;
import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.util.BTitlePane;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BWbView;

public abstract class BOrionTypeListView extends BWbView
{
  public void doLoadValue(BObject value, Context cx)
  {
    table = new BTable(new Model(), new Controller());

    Lexicon lex = Lexicon.make(getType().getModule(), cx);
    setContent(BTitlePane.makePane(getTableTitle(value, cx), table, lex.getText("orion.types")));

    tableModel = new Model();
    tableModel.init(loadTypes(value, cx));
    table.setModel(tableModel);
  }

  protected abstract String getTableTitle(BObject obj, Context cx);
  protected abstract BOrionType[] loadTypes(BObject obj, Context cx);

  private class Model extends TableModel
  {
    public Model()
    {
    }

    public void init(BOrionType[] t)
    {
      typeIcon = BImage.make(new BOrionType().getIcon());
      this.types = t;
    }

    public int getRowCount()
    {
      return types.length;
    }

    public BOrionType getType(int row)
    {
      return types[row];
    }

    public BImage getRowIcon(int row)
    {
      return typeIcon;
    }

    public int getColumnCount()
    {
      return 2;
    }

    public String getColumnName(int col)
    {
      switch (col)
      {
        case TYPE_NAME: return lex.getText("orion.type");
        case MODULE_NAME: return lex.getText("orion.module");
        default: return "Unknown-" + col;
      }
    }

    public Object getValueAt(int row, int col)
    {
      BOrionType type = types[row];
      switch (col)
      {
        case TYPE_NAME: return type.getOrionType().getTypeName();
        case MODULE_NAME: return type.getModule().getName();
        default: return "Error-" + row + "," + col;
      }
    }

    BOrionType[] types = new BOrionType[0];
    BImage typeIcon;
  }

  private class Controller extends TableController
  {
    public void cellDoubleClicked(BMouseEvent event, int row, int col)
    {
      BOrionType type = ((Model)getModel()).getType(row);
      BOrd hyperlinkOrd = type.getOrdInSpace();

      BWbShell shell = (BWbShell)getShell();
      shell.hyperlink(hyperlinkOrd);
    }
  }

  private BOrionDatabase db;
  private BTable table;
  Lexicon lex = Lexicon.make(TYPE.getModule().getModuleName());
  private Model tableModel;

  static final int TYPE_NAME = 0;
  static final int MODULE_NAME = 1;


/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.tridium.orion.priv.ui.BOrionTypeListView(285665919)$ */
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BOrionTypeListView.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
