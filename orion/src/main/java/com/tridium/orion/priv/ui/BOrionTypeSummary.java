/*
 * Shows one orion type as a workbench view: a titled summary grid with the type id and, when there
 * is one, its super type id, above a titled table of the type's properties. doLoadValue builds
 * both panes from the OrionType behind the loaded BOrionType and uses one Lexicon from this view's
 * module for every label. The table's controller reads the loaded value back to reach the
 * database, so double-clicking a reference property opens this same view for the referenced type.
 */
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

/**
  * This view displays a summary of an orion type and a table
  * of its properties.
  *
  */
public class BOrionTypeSummary extends BWbView
{
  public void doLoadValue(BObject obj, Context cx)
  {
    // The loaded object must be a BOrionType; any other value fails this cast before any widget is
    // built.
    OrionType orionType = ((BOrionType)obj).getOrionType();
    Lexicon lex = Lexicon.make(getType().getModule(), cx);

    BEdgePane pane = new BEdgePane();
    // The summary sits on the top edge and the properties table fills the center.
    pane.setTop(makeSummaryPane(orionType, lex));
    pane.setCenter(makePropertiesPane(orionType, lex));
    setContent(pane);
  }
  
  private final BWidget makeSummaryPane(OrionType orionType, Lexicon lex)
  {
    // Two columns hold label and value pairs; column 1 stretches so values get the extra width,
    // with a gap of 10 between label and value.
    BGridPane grid = new BGridPane(2);
    grid.setStretchColumn(1);
    grid.setColumnGap(10);
    
    // type id
    grid.add("idLabel", 
      new BLabel(lex.getText("orion.type"), Theme.widget().getBoldText()));
    grid.add("id", new BLabel(orionType.getOrionTypeId().toString()));
    
    OrionType superType = orionType.getOrionSuperType();
    // A type with no super type leaves this row out, so its grid has one row instead of two.
    if (superType != null)
    {
      grid.add("superLabel",
        new BLabel(lex.getText("orion.superType"), Theme.widget().getBoldText()));
      grid.add("superId",
        new BLabel(superType.getOrionTypeId().toString()));
    }

    return new BTitlePane(lex.getText("orion.summary"), 
      new BBorderPane(grid, BInsets.make(5, 5, 5, 5)));
  }
  
  private final BWidget makePropertiesPane(OrionType orionType, Lexicon lex)
  {
    PropertyModel model = new PropertyModel(orionType, lex);
    BTable table = new BTable(model);
    table.setController(new Controller());
    return new BTitlePane(lex.getText("orion.properties"), table);
  }
  
////////////////////////////////////////////////////////////////
// PropertyModel
////////////////////////////////////////////////////////////////  
  
  private class PropertyModel extends TableModel
  {
    public PropertyModel(OrionType orionType, Lexicon lex)
    {
      this.orionType = orionType;
      this.lex = lex;
      // The property array is captured once here, so the row count and row indexes stay fixed for
      // the life of this model.
      this.properties = orionType.getProperties();
    }

    public int getColumnCount() { return 4; }

    public String getColumnName(int col)
    {
      switch(col) 
      {
        case 0: return lex.getText("orion.name");
        case 1: return lex.getText("orion.type");
        case 2: return lex.getText("orion.default");
        case 3: return lex.getText("orion.facets");
      }
      // An out-of-range column index yields a visible placeholder such as Error-4 rather than
      // throwing.
      return "Error-"+col;
    }

    public int getRowCount() { return properties.length; }

    public Object getSubject(int row) { return properties[row]; }

    public Object getValueAt(int row, int col)
    {
      Property property = properties[row];
      switch(col)
      {
        case 0: return property.getName();
        case 1: return property.getType().toString();
        case 2: return property.getDefaultValue().toString();
        case 3: return property.getFacets();
      }
      return "Error "+row+','+col;
    }

    OrionType orionType;
    Property[] properties;
    Lexicon lex;
  }

////////////////////////////////////////////////////////////////
// Controller
////////////////////////////////////////////////////////////////

  private class Controller extends TableController
  {
    private Controller()
    {
    }

    public void cellDoubleClicked(BMouseEvent event, int row, int col)
    {
      // The clicked column is ignored, so any cell in a row acts on that row's property.
      Property prop = (Property)getModel().getSubject(row);
      // Only properties whose declared type is exactly BRef.TYPE navigate; double-clicks on other
      // rows do nothing.
      if (prop.getType() == BRef.TYPE)
      {
        BOrionDatabase db = ((BOrionType)getCurrentValue()).getOrionDatabase();
        BRef ref = (BRef)prop.getDefaultValue();
        // A short-lived session is opened only to resolve the reference's target type, and the
        // finally block closes it even if resolving or navigating throws.
        OrionSession session = db.createSession(null);
        try
        {
          OrionType orionType = ref.getTargetOrionType(session);
          BOrionType type = db.getType(orionType);
          // Appending the view selector to the target type's ord makes the hyperlink open that
          // type in this same summary view.
          BOrd ord = BOrd.make(type.getOrdInSpace() + "|view:orion:OrionTypeSummary");
          getWbShell().hyperlink(ord);
        }
        finally
        {
          session.close();
        }
      }
    }
  }

// <editor-fold desc=" TYPE ">

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrionTypeSummary.class);

// </editor-fold>

}
