/*
 * Builds an editor for one orion record: each property of the record's type gets a label and a
 * field editor, laid out in rows separated by lines. doLoadValue creates the editors using an
 * orion session taken from the context, or one opened and then closed for the load. doSaveValue
 * writes modified editor values back into the record, using init for new records and set for
 * edits. computePreferredSize, doLayout and paint share the fields list and the divs array. In
 * MODE_NEW, identity properties are left out; in MODE_EDIT they are shown readonly.
 */
package com.tridium.orion.priv.ui;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.BOrionObject;
import com.tridium.orion.BOrionSpace;
import com.tridium.orion.OrionSession;
import com.tridium.orion.OrionType;

import javax.baja.gx.Graphics;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BValign;
import javax.baja.util.Array;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * BFieldSheet is used to view and edit a record. Each property
 * of the BIOrionObject gets a label and a field editor.
 */
public class BFieldSheet
  extends BWbEditor
{

////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////

  /* BDouble=10.0 */
  public static final Property labelMargin = newProperty(0, 10.0, null);

  public double getLabelMargin() { return getDouble(labelMargin); }
  public void setLabelMargin(double v) { setDouble(labelMargin, v, null); }

  /* BDouble=8.0 */
  public static final Property rowGap = newProperty(0, 8.0, null);

  public double getRowGap() { return getDouble(rowGap); }
  public void setRowGap(double v) { setDouble(rowGap, v, null); }

  /* BDouble=0.0 */
  public static final Property indent = newProperty(0, 0.0, null);

  public double getIndent() { return getDouble(indent); }
  public void setIndent(double v) { setDouble(indent, v, null); }

  // ////////////////////////////////////////////////////////////////
  // Type
  // ////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BFieldSheet.class);

  @Override
  public Type getType()
  {
    return TYPE;
  }

// ////////////////////////////////////////////////////////////////
// Fields
// ////////////////////////////////////////////////////////////////

  public static final int MODE_NEW = 0;       // new record mode
  public static final int MODE_EDIT = 1;      // edit record mode
  /**
   * Null until the first load; the layout methods return early while it is null.
   */
  private Array fields;              // List<Field>
  /**
   * Holds the y position below each row, including the gap. doLayout fills it and paint reads it;
   * it is sized to the property count at load.
   */
  private double divs[] = new double[0];
  /**
   * MODE_NEW or MODE_EDIT; decides whether identity properties are skipped and whether saving uses
   * init or set.
   */
  private int mode;
  /**
   * May be null, in which case the record's own database opens the session.
   */
  private BOrionDatabase db;

// ////////////////////////////////////////////////////////////////
// Constructors
// ////////////////////////////////////////////////////////////////

  /**
   * Default constructor is not supported.
   */
  public BFieldSheet()
  {
    // Only the mode-and-database constructor can be used.
    throw new UnsupportedOperationException();
  }

  /**
   * Construct a field sheet for the specified mode and database.
   */
  public BFieldSheet(int mode, BOrionDatabase db)
  {
    this.mode = mode;
    this.db = db;
  }


  // ////////////////////////////////////////////////////////////////
  // BWbEditor
  // //////////////////////////////////////////////////////////////

  public void doLoadValue(BObject obj, Context cx)
  {
    // get the working record and session
    BIOrionObject record = (BIOrionObject)obj;
    OrionType type = record.getOrionType();
    // A session found in the context is reused and left open; only one opened here is closed in
    // the finally block.
    OrionSession os = BOrionSpace.findSessionInContext(cx);
    boolean doClose = false;
    if (os == null)
    {
      BOrionDatabase dbToUse = (db==null?record.getOrionDatabase():db);
      os = dbToUse.createSession(cx);
      doClose = true;
    }

    try
    {
      // generate editor for each property, in place of those of an earlier value
      removeAll();
      Property[] props = type.getProperties();
      fields = new Array(Field.class, props.length);
      divs = new double[props.length];
      for (int i = 0; i < props.length; ++i)
      {
        // skip identity properties in add mode
        Property prop = props[i];
        // Identity properties get no row in new-record mode.
        if (mode == MODE_NEW && BOrionObject.isIdentity(prop)) continue;

        // map property facets to type spec facets
        Context childCx = new BasicContext(os, record.getSlotFacets(prop));

        BValue val = record.get(prop);
        BWbFieldEditor editor = BWbFieldEditor.makeFor(val, childCx);

        // check if readonly (flag bit 1)
        boolean readonly = false;
        // Readonly comes from the property's default flags.
        if ((prop.getDefaultFlags() & Flags.READONLY) != 0) readonly = true;
        editor.setReadonly(readonly);

        // The value is loaded after readonly is set, so the editor has its final state when it
        // loads.
        editor.loadValue(val, childCx);

        // identity properties always readonly
        if (BOrionObject.isIdentity(prop)) editor.setReadonly(true);

        // create and add label
        BLabel label = new BLabel(record.getDisplayName(prop, os));
        label.setValign(BValign.top);

        // create field
        Field f = new Field(prop, label, editor);
        // Child names use the property index, so they stay unique even when skipped identity
        // properties leave gaps.
        add("label" + i, label);
        add("editor" + i, editor);
        // Links each editor's setModified to the sheet's, so any edit marks the sheet as modified.
        linkTo(editor, BWbFieldEditor.setModified, setModified);
        fields.add(f);


      }
    }
    finally
    {
      if (doClose)
        os.close();
    }
  }


  public BObject doSaveValue(BObject val, Context cx)
    throws CannotSaveException, Exception
  {
    BIOrionObject record = (BIOrionObject)val;
    int size = fields.size();
    for (int i = 0; i < size; ++i)
    {
      Field f = (Field)fields.get(i);
      // Only modified editors are written, and saveValue receives the record's current value.
      if (f.editor.isModified())
      {
        if (mode == MODE_NEW)
        {
          // New records take values through init; existing ones through set.
          record.init(f.prop, (BValue)f.editor.saveValue(record.get(f.prop), cx));
        }
        else
        {
          BValue value = (BValue)f.editor.saveValue(record.get(f.prop), cx);
          record.set(f.prop, value);
        }
      }
    }

    this.clearModified();
    return (BObject)record;
  }


// ////////////////////////////////////////////////////////////////
// Layout
// ////////////////////////////////////////////////////////////////

  public void computePreferredSize()
  {
    // Before the first load the sheet asks for no space.
    if (fields == null) { setPreferredSize(0, 0); return; }
    double labelWidth = 0;
    double editorWidth = 0;
    double height = 0;
    int size = fields.size();
    for (int i = 0; i < size; ++i)
    {
      Field f = ((Field)fields.get(i));
      f.label.computePreferredSize();
      f.editor.computePreferredSize();

      // The first row seeds the column widths; later rows can only widen them.
      if (i == 0)
      {
        labelWidth = f.label.getPreferredWidth();
        editorWidth = f.editor.getPreferredWidth();
      }
      else
      {
        labelWidth = Math.max(labelWidth, f.label.getPreferredWidth());
        editorWidth = Math.max(editorWidth, f.editor.getPreferredWidth());
      }

      // Each row adds the gap plus the taller of its label and editor. For example, rows of 20 and
      // 24 with rowGap 8 give a height of 8+20+8+24=60.
      height += getRowGap() +
                Math.max(f.label.getPreferredHeight(),f.editor.getPreferredHeight());
    }
    setPreferredSize(getIndent()+labelWidth+editorWidth+getLabelMargin(), height);
  }

  public void doLayout(BWidget[] kids)
  {
    // The first pass finds the widest label, so every editor starts at the same x.
    if (fields == null) return;
    double labelWidth = 0;
    int size = fields.size();
    for (int i = 0; i < size; ++i)
    {
      Field f = (Field)fields.get(i);
      f.label.computePreferredSize();
      f.editor.computePreferredSize();
      if (i == 0) labelWidth = f.label.getPreferredWidth();
      else labelWidth = Math.max(labelWidth, f.label.getPreferredWidth());
    }


    // With indent 0, a widest label of 80 and labelMargin 10, every editor starts at x=90.
    double y = 0;
    double indent = getIndent();
    for (int i = 0; i < size; ++i)
    {
      Field f = (Field)fields.get(i);
      double rowHeight = Math.max(f.label.getPreferredHeight(),f.editor.getPreferredHeight());
      // Each widget is shifted down by half of the difference between the row height and its own
      // height. With a label of 16 in a row of 24, the label starts at y+4.
      f.label.setBounds(indent, y+(rowHeight-f.label.getPreferredHeight())/2, f.label.getPreferredWidth(), rowHeight);
      f.editor.setBounds(indent+labelWidth + getLabelMargin(), y+(rowHeight-f.editor.getPreferredHeight())/2, f.editor.getPreferredWidth(), rowHeight);
      y += rowHeight+getRowGap();
      // The value recorded is the y after the gap, which is where the next row starts.
      divs[i] = y;
    }
  }

  public void paint(Graphics g)
  {
     // default rendering
    paintChildren(g);

    // line border
    for (int i = 0; i < divs.length; ++i)
      {
      // The line is drawn through the middle of the gap. With rowHeight 24 and rowGap 8, divs[0]
      // is 32 and the line sits at 28.
      double dy = divs[i] - getRowGap() / 2;
      g.strokeLine(0, dy, getWidth(), dy);
    }

  }


// ////////////////////////////////////////////////////////////////
// Inner Field Class
// ////////////////////////////////////////////////////////////////

  private class Field
  {
    /**
     * Ties a property to its label and editor so that save and layout can walk the rows in order.
     */
    public Field(Property prop, BLabel label, BWbFieldEditor editor)
    {
      this.prop = prop;
      this.label = label;
      this.editor = editor;
    }

    public Property prop;
    public BLabel label;
    public BWbFieldEditor editor;

  }

}
