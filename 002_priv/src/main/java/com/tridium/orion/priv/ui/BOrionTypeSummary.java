package com.tridium.orion.priv.ui;

import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.BOrionType;
import com.tridium.orion.BRef;
import com.tridium.orion.OrionSession;
import com.tridium.orion.OrionType;
import com.tridium.ui.theme.Theme;

import javax.baja.gx.BInsets;
import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.util.BTitlePane;
import javax.baja.util.Lexicon;
import javax.baja.workbench.view.BWbView;

public class BOrionTypeSummary extends BWbView
{
  public void doLoadValue(BObject value, Context cx)
  {
    OrionType orionType = ((BOrionType)value).getOrionType();

    Lexicon lex = Lexicon.make(getType().getModule(), cx);

    BEdgePane main = new BEdgePane();

    main.setTop(makeSummaryPane(orionType, lex));

    main.setCenter(makePropertiesPane(orionType, lex));

    setContent(main);
  }

  private BWidget makeSummaryPane(OrionType orionType, Lexicon lex)
  {
    BGridPane summaryInfo = new BGridPane(2);
    summaryInfo.setStretchColumn(1);
    summaryInfo.setColumnGap(10);

    summaryInfo.add("idLabel", new BLabel(lex.getText("orion.type"), Theme.widget().getBoldText()));
    summaryInfo.add("id", new BLabel(orionType.getOrionTypeId().toString()));
    
    OrionType superType = orionType.getOrionSuperType();
    if (superType != null)
    {
      summaryInfo.add("superLabel", new BLabel(lex.getText("orion.superType"), Theme.widget().getBoldText()));
      summaryInfo.add("superId", new BLabel(superType.getOrionTypeId().toString()));
    }

    BTitlePane summary = new BTitlePane(lex.getText("orion.summary"), new BBorderPane(summaryInfo, BInsets.make(5,5,5,5)));
    return summary;
  }

  private BWidget makePropertiesPane(OrionType orionType, Lexicon lex)
  {
    BTable propTable = new BTable(new PropertyModel(orionType, lex));
    propTable.setController(new Controller());

    BTitlePane properties = new BTitlePane(lex.getText("orion.properties"), propTable);
    return properties;
  }

  private class PropertyModel extends TableModel
  {
    public PropertyModel(OrionType type, Lexicon lex)
    {
      this.type = type;
      this.lex = lex;
      properties = type.getProperties();
    }

    OrionType type;
    Property[] properties;
    Lexicon lex;

    public int getColumnCount() { return 4; }
    public String getColumnName(int col)
    {
      switch (col)
      {
        case 0: return lex.getText("orion.name");
        case 1: return lex.getText("orion.type");
        case 2: return lex.getText("orion.default");
        case 3: return lex.getText("orion.facets");
        default: return "Error-" + col;
      }
    }
    public int getRowCount() { return properties.length; }
    public Object getSubject(int row)
    {
      return properties[row];
    }
    public Object getValueAt(int row, int col)
    {
      Property p = properties[row];
      switch (col)
      {
        case 0: return p.getName();
        case 1: return p.getType().toString();
        case 2: return p.getDefaultValue().toString();
        case 3: return p.getFacets();
        default: return "Error " + row + "," + col;
      }
    }
  }

  private class Controller extends TableController
  {
    public void cellDoubleClicked(BMouseEvent evt, int row, int col)
    {
      Property p = (Property)getModel().getSubject(row);
      if (p.getType() == BRef.TYPE)
      {
        BOrionType parentType = (BOrionType)getCurrentValue();
        BOrionDatabase db = parentType.getOrionDatabase();
        BRef def = (BRef)p.getDefaultValue();
        OrionSession session = db.createSession(null);
        try
        {
          OrionType refType = def.getTargetOrionType(session);
          BOrd hyperlink = BOrd.make(db.getType(refType).getOrdInSpace() + "|view:orion:OrionTypeSummary");
          getWbShell().hyperlink(hyperlink);
        }
        finally
        {
          session.close();
        }
      }
    }
  }


/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.tridium.orion.priv.ui.BOrionTypeSummary(400192049)$ */
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BOrionTypeSummary.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
