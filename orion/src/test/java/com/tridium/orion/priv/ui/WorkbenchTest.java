/*
 * Checks Orion's workbench views and field editors against a station booted once for the class.
 * Before each test the rows are reset to two owners, acme and beta, and two items, with a owned by
 * acme and b owning nothing, and a new shell is made. load picks the widget registered as the
 * agent on a value, adds it to the shell and loads the value. find then walks the widget tree for
 * a part to drive. Dialog answers are queued before the action that opens the dialog, and
 * navigation is checked through the hyperlinks the shell records.
 */
package com.tridium.orion.priv.ui;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.BLocalOrionDatabase;
import com.tridium.orion.BRef;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionSession;
import com.tridium.orion.priv.util.BOrionTypeDef;
import com.tridium.orion.test.BItem;
import com.tridium.orion.test.BOwner;
import com.tridium.orion.test.TestStation;
import com.tridium.workbench.shell.BNiagaraWbShell;

import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdScheme;
import javax.baja.security.BPermissions;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.list.BList;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.util.BTitlePane;
import javax.baja.user.BUser;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.nav.tree.BNavTree;
import javax.baja.workbench.ord.BIOrdChooser;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Workbench views and field editors on a booted database holding rows,
 * each loaded as the host loads it: the agent on the value's type.
 */
public class WorkbenchTest
{
  @BeforeClass public static void boot() { station = TestStation.start("jdbc:hsqldb:mem:workbench", true, ""); }
  @AfterClass public static void halt() { station.stop(); }

  /**
   * A new shell each test means getHyperlinks()[0] is the first link made by the current test.
   */
  @Before public void rows()
  {
    db = TestStation.db();
    OrionSession s = db.createSession(null);
    // Links, items, owners, in that order, so no foreign key is broken while deleting.
    s.delete("DELETE FROM orionTest_Link");
    s.delete("DELETE FROM orionTest_Item");
    s.delete("DELETE FROM orionTest_Owner");
    acme = owner(s, "acme");
    beta = owner(s, "beta");
    a = new BItem();
    a.setName("a");
    // Only a has an owner, which the ref editor test loads.
    a.setOwner(BRef.make(acme));
    s.insert(a);
    BItem b = new BItem();
    b.setName("b");
    s.insert(b);
    s.close();
    shell = new BNiagaraWbShell();
    shell.startTree();
  }

  static BOwner owner(OrionSession s, String name)
  {
    BOwner o = new BOwner();
    o.setName(name);
    s.insert(o);
    return o;
  }

  /** The view or field editor registered as the agent on the value, in the shell, loaded. */
  static BWbEditor load(BObject value, String agent, Context cx)
  {
    // Looks the agent up by its id among the value's agents for cx and makes the widget.
    BWbEditor e = (BWbEditor)value.getAgents(cx).get(agent).getInstance();
    // The widget is added to the shell first and loaded after.
    shell.add(null, e);
    e.loadValue(value, cx);
    return e;
  }

  static Object find(BComponent c, Class cls)
  {
    BComponent[] kids = c.getChildComponents();
    for (int i = 0; i < kids.length; ++i)
    {
      // Checks each child, then searches inside it before moving to the next sibling, so the first
      // match in that order wins. With no match anywhere it returns null.
      Object r = cls.isInstance(kids[i]) ? kids[i] : find(kids[i], cls);
      if (r != null) return r;
    }
    return null;
  }

  /**
   * Presses the mouse on the given row through the table's controller, as the double-click the
   * tests need.
   */
  static void doubleClick(BTable t, int row) { t.getController().mousePressed(new BMouseEvent(1, 0, row, 2)); }

  static BUser user(int perms)
  {
    BUser u = new BUser("u", false);
    u.grant(0, BPermissions.make(perms));
    return u;
  }

  @Test public void typeListsShowTypesAndLinkToThem()
  {
    // With a null context the manager still lists the database's types.
    BWbEditor v = load(db, "orion:OrionDbManager", null);
    assertEquals("Types of HsqlDatabase", ((BTitlePane)find(v, BTitlePane.class)).getTitle());
    BTable t = (BTable)find(v, BTable.class);
    TableModel m = t.getModel();
    // Five types are listed, and row 1 is the Item type of the orionTest module.
    assertEquals(5, m.getRowCount());
    assertEquals("Module", m.getColumnName(1));
    assertEquals("Item", m.getValueAt(1, 0));
    assertEquals("orionTest", m.getValueAt(1, 1));
    doubleClick(t, 1);
    // Double-clicking that row links to the type's node in the orion space.
    assertEquals(BOrd.make("orion:/HsqlDatabase/orionTest/Item"), shell.getHyperlinks()[0]);

    v = load(db.getModule("orion"), "orion:OrionModuleTypes", null);
    assertTrue(v.getType().is(BOrionTypeListView.TYPE));
    m = ((BTable)find(v, BTable.class)).getModel();
    // The orion module holds two types, and the second row is OrionAudit.
    assertEquals(2, m.getRowCount());
    assertEquals("OrionAudit", m.getValueAt(1, 0));
  }

  @Test public void typeSummaryShowsPropertiesAndLinksRefTargets()
  {
    BWbEditor v = load(db.getType(BItem.ORION_TYPE), "orion:OrionTypeSummary", null);
    // The label named id shows the type spec.
    assertEquals("orionTest:Item", ((BGridPane)find(v, BGridPane.class)).get("id").asComponent().getString(BLabel.text));
    BTable t = (BTable)find(v, BTable.class);
    TableModel m = t.getModel();
    // Row 3 is owner, a Ref whose facets set autoResolve.
    assertEquals("owner", m.getValueAt(3, 0));
    assertEquals("orion:Ref", m.getValueAt(3, 1));
    assertEquals(BFacets.make("autoResolve", true), m.getValueAt(3, 3));
    doubleClick(t, 1);
    doubleClick(t, 3);
    BOrd ord = shell.getHyperlinks()[0];
    // Only the Ref row links anywhere. The double-click on row 1 adds no hyperlink, so the one
    // link goes to Owner's summary view.
    assertEquals(1, shell.getHyperlinks().length);
    assertEquals("orion:/HsqlDatabase/orionTest/Owner|view:orion:OrionTypeSummary", ord.toString());
    // Resolving that ord gives the database's own Owner type object.
    assertSame(db.getType(BOwner.ORION_TYPE), ord.get());
  }

  @Test public void typeTableListsRowsAndNewAndDeleteThem()
  {
    // The user holds admin write, which the new and delete buttons need. Operator write gets no
    // button, as the next test shows.
    BWbEditor v = load(db.getType(BItem.ORION_TYPE), "orion:TypeTableView", new BasicContext(user(BPermissions.ADMIN_WRITE)));
    BTable t = (BTable)find(v, BTypeTable.class);
    TableModel m = t.getModel();
    assertEquals(2, m.getRowCount());
    // Column 1 holds the name.
    assertEquals(BString.make("a"), m.getValueAt(0, 1));
    doubleClick(t, 0);
    assertEquals(((BIOrionObject)m.getSubject(0)).getNavOrd(), shell.getHyperlinks()[0]);

    // The queued callback runs on the new-row dialog. A new row's sheet has no editor0, and the
    // name editor is set to c and marked modified. The callback returns 1, and the third row below
    // shows the row was inserted.
    BDialog.queue(d ->
    {
      BFieldSheet fs = (BFieldSheet)((BDialog)d).get("content");
      assertNull(fs.get("editor0"));
      BWbEditor name = (BWbEditor)fs.get("editor1");
      name.loadValue(BString.make("c"));
      name.setModified();
      return 1;
    });
    ((BButton)((BGridPane)find(v, BGridPane.class)).get("new")).getCommand().invoke();
    assertEquals(3, m.getRowCount());
    assertEquals(BString.make("c"), m.getValueAt(2, 1));

    t.getSelection().select(0);
    // Rows a and c are selected, and with 4 queued the delete leaves only b.
    t.getSelection().select(2);
    BDialog.queue(4);
    shell.commands.delete.invoke();
    assertEquals(1, m.getRowCount());
    assertEquals(BString.make("b"), m.getValueAt(0, 1));
  }

  @Test public void cancelledDialogsAndOperatorsChangeNoRows()
  {
    BWbEditor v = load(db.getType(BItem.ORION_TYPE), "orion:TypeTableView", null);
    BTable t = (BTable)find(v, BTypeTable.class);
    ((BButton)((BGridPane)find(v, BGridPane.class)).get("new")).getCommand().invoke();
    t.getSelection().select(0);
    shell.commands.delete.invoke();
    BDialog.queue(8);
    shell.commands.delete.invoke();
    assertEquals(2, t.getModel().getRowCount());

    v = load(db.getType(BItem.ORION_TYPE), "orion:TypeTableView", new BasicContext(user(BPermissions.OPERATOR_WRITE)));
    assertNull(find(v, BButton.class));
  }

  @Test public void fieldSheetEditsARow() throws Exception
  {
    // Painting before any value is loaded must not call the lambda, which fails the test if it is
    // invoked.
    BFieldSheet fs = new BFieldSheet(BFieldSheet.MODE_EDIT, db);
    shell.add(null, fs);
    fs.paint((x1, y1, x2, y2) -> fail());
    fs.loadValue(a, null);
    assertEquals("Name", fs.get("label1").asComponent().getString(BLabel.text));
    // editor0 is read-only and editor1, the name, is editable. editor3 is a ref editor.
    assertTrue(((BWbEditor)fs.get("editor0")).isReadonly());
    assertFalse(((BWbEditor)fs.get("editor1")).isReadonly());
    assertTrue(fs.get("editor3") instanceof BRefFE);
    BWbEditor name = (BWbEditor)fs.get("editor1");
    name.loadValue(BString.make("renamed"));
    name.setModified();
    assertTrue(fs.isModified());
    // saveValue copies the edited name into a and marks that property modified.
    fs.saveValue();
    assertEquals("renamed", a.getName());
    assertTrue(a.isModified(BItem.name));
    fs.loadValue(a, null);
    assertEquals(10, fs.getChildWidgets().length);
  }

  @Test public void refEditorOffersTargetRowsAndLinksToTheChosenOne() throws Exception
  {
    OrionSession s = db.createSession(null);
    // The context carries the session for listing owners and the allowNull facet.
    BRefFE fe = (BRefFE)load(a.getOwner(), "orion:RefFE", new BasicContext(s, BFacets.make("allowNull", true)));
    BListDropDown dd = (BListDropDown)find(fe, BLazyListDropDown.class);
    assertEquals("acme", ((BOwner)dd.getSelectedItem()).getName());
    BList list = dd.getList();
    dd.doOpenDropDown();
    // Opening the list loads three entries. Index 0 saves an unbound ref, and index 2 saves beta's
    // id.
    assertEquals(3, list.getItemCount());
    list.setSelectedIndex(0);
    assertFalse(((BRef)fe.saveValue()).isBound());
    list.setSelectedIndex(2);
    assertEquals(beta.get(BOwner.id), ((BRef)fe.saveValue()).getId());
    ((BButton)find(fe, BButton.class)).getCommand().invoke();
    // The button links to the chosen row, beta.
    assertEquals(beta.getOrdInSpace(), shell.getHyperlinks()[0]);
    s.close();
  }

  @Test public void typeDefEditorChoosesAnExistingType() throws Exception
  {
    BOrionTypeDefFE fe = (BOrionTypeDefFE)load(BOrionTypeDef.make(BItem.ORION_TYPE), "orion:OrionTypeDefFE", null);
    BComponent main = fe.get("content").asComponent();
    BListDropDown chooser = (BListDropDown)main.get("chooser");
    assertSame(BItem.ORION_TYPE, chooser.getSelectedItem());
    // The chooser lists five types, the same count as the database manager's table, and starts on
    // Item.
    assertEquals(5, chooser.getList().getItemCount());
    chooser.getList().setSelectedItem(BOwner.ORION_TYPE);
    assertEquals(BOwner.ORION_TYPE.getOrionTypeId(), ((BOrionTypeDef)fe.saveValue()).getOrionTypeId());

    BWbEditor mode = (BWbEditor)main.get("mode");
    // Mode 1 replaces the chooser with a label, and saving in that state throws.
    mode.loadValue(BDynamicEnum.make(1));
    mode.setModified();
    assertTrue(main.get("chooser") instanceof BLabel);
    try { fe.saveValue(); fail(); }
    catch (OrionException e) { }

    // a type def still at its default: no listed type is selected, and the value stays
    fe = (BOrionTypeDefFE)load(BOrionTypeDef.NULL, "orion:OrionTypeDefFE", null);
    assertSame(BOrionTypeDef.NULL, fe.saveValue());
  }

  @Test public void ordChooserPicksANodeOfTheOrionSpace()
  {
    // The chooser is the agent registered on the orion ord scheme.
    BIOrdChooser c = (BIOrdChooser)BOrdScheme.lookup("orion").getAgents(null).get("orion:OrionOrdChooser").getInstance();
    BComponent base = station.get("Services").asComponent();
    BOrd item = db.getType(BItem.ORION_TYPE).getNavOrd();
    BDialog.queue(1);
    // With 1 queued the chooser returns the ord it opened with. The second call has nothing queued
    // and returns null.
    assertEquals(item, c.openChooser(shell, base, item, null));
    assertNull(c.openChooser(shell, base, item, null));
    BDialog.queue(1);
    // Opening on BOrd.NULL and accepting also gives null.
    assertNull(c.openChooser(shell, base, BOrd.NULL, null));

    // without an OrionService: the base's own tree; a double-click is OK
    BComponent kid = new BComponent();
    base = new BStation();
    base.add("kid", kid);
    ((BStation)base).start();
    BDialog.queue(d ->
    {
      BNavTree tree = (BNavTree)find((BDialog)d, BNavTree.class);
      tree.expandToNavNode(kid);
      tree.getController().mousePressed(new BMouseEvent(1, 0, 0, 2));
      return 1;
    });
    // finally restores the class's station as the system station after the second station was
    // started.
    try { assertEquals("station:|slot:/kid", String.valueOf(c.openChooser(shell, base, item, null))); }
    finally { Sys.setStation(station); }
  }

  /**
   * Static so the static helpers load and find can reach the shell, and the class's station can be
   * restored after the chooser test.
   */
  static BStation station;
  static BNiagaraWbShell shell;
  static BLocalOrionDatabase db;
  static BOwner acme, beta;
  static BItem a;
}
