/*
 * Tests dynamic tables against one shared station whose database is reset before every test.
 * fill() rebuilds four items under two owners, clears the stored per-user options, and re-adds a
 * fresh table "dt" on the item type. Most tests then build a query with dt.getQuery, run it
 * through run() (resolve, then calculateResults), and compare the flattened cells from rows() or
 * the column list from cols(). Later tests go through the workbench view and the column editor,
 * using queued dialog answers to drive the dialogs those widgets open.
 */
package com.tridium.orion;

import com.tridium.bql.filter.BAbsTimeFilter;
import com.tridium.bql.filter.BFilterEntry;
import com.tridium.bql.filter.BFilterSet;
import com.tridium.orion.priv.db.sql.SelectVisitor;
import com.tridium.orion.priv.ui.BDynamicColumnTable;
import com.tridium.orion.priv.ui.BDynamicTableConfig;
import com.tridium.orion.priv.ui.BDynamicTableOptions;
import com.tridium.orion.priv.ui.BDynamicTableView;
import com.tridium.orion.priv.util.BDynamicTable;
import com.tridium.orion.priv.util.BDynamicTableColumn;
import com.tridium.orion.priv.util.BDynamicTableColumnsProvider;
import com.tridium.orion.priv.util.BDynamicTableReportType;
import com.tridium.orion.priv.util.CountingUtil;
import com.tridium.orion.priv.util.DTPrefilteringUtil;
import com.tridium.orion.priv.util.DynamicTableResultModel;
import com.tridium.orion.priv.util.DynamicTableUtil;
import com.tridium.orion.sql.BISqlQueryFilter;
import com.tridium.orion.sql.BPage;
import com.tridium.orion.sql.BSqlField;
import com.tridium.orion.sql.BSqlQuery;
import com.tridium.orion.sql.PropertyValue;
import com.tridium.orion.test.BItem;
import com.tridium.orion.test.BLink;
import com.tridium.orion.test.BOwner;
import com.tridium.orion.test.TestStation;
import com.tridium.workbench.bql.filter.BFilterSetEditor;

import java.lang.reflect.Proxy;

import javax.baja.agent.AgentFilter;
import javax.baja.category.BCategoryMask;
import javax.baja.naming.BOrd;
import javax.baja.query.BQuery;
import javax.baja.query.expression.BBinaryExpression;
import javax.baja.query.util.Exprs;
import javax.baja.security.BPermissions;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.list.BList;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;
import javax.baja.util.BFormat;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.view.BWbView;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Dynamic tables: queries and results, columns, per-user options, the view and the column editor.
 */
public class DynamicTableTest
{
  /**
   * The result and coalesce limits go in a static initializer, so they are set before boot()
   * starts the station. A limit of 3 against the four fixture items is what makes
   * countResultRefusesResultsAtTheLimit fail on the unfiltered query and pass on the filtered one.
   */
  static
  {
    System.setProperty("niagara.dynamicTable.maxResultSize", "3");
    System.setProperty("niagara.dynamicTable.coalesceLimit", "1");
  }

  @BeforeClass public static void boot() { station = TestStation.start("jdbc:hsqldb:mem:dyntable", true, ""); }
  @AfterClass public static void halt() { station.stop(); }

  /** Owners bob (items c, a, b) and ann (item d), made at 1 to 4 (x 1000 s); a table on the items. */
  @Before public void fill()
  {
    // The session runs as admin. Links are deleted before items, and items before owners, which is
    // the reverse of the order the rows refer to each other.
    s = TestStation.db().createSession(ADMIN);
    s.delete("DELETE FROM orionTest_Link");
    s.delete("DELETE FROM orionTest_Item");
    s.delete("DELETE FROM orionTest_Owner");
    BOwner bob = new BOwner(), ann = new BOwner();
    bob.setName("bob");
    ann.setName("ann");
    s.insert(bob);
    s.insert(ann);
    String[] names = { "c", "a", "d", "b" };
    for (int i = 0; i < names.length; ++i)
    {
      // Item i gets count i, so the counts are c=0, a=1, d=2, b=3, and the made times are 1000000
      // to 4000000 ms in the same order.
      BItem it = SessionsTest.item(names[i], i);
      it.setOwner(BRef.make(i == 2 ? ann : bob));
      it.set(BItem.made, BAbsTime.make((i + 1) * 1000000L));
      s.insert(it);
      // dId is the id of item "d", the only item owned by ann. The hyperlink test checks it.
      if (i == 2) dId = it.getId();
    }
    // Per-user options from an earlier test would override the new table, so they are cleared
    // here.
    BDynamicTableOptions.make().removeAll();
    // Replacing the table means children added by a test, such as below3 or provider, never carry
    // into the next test.
    if (station.get("dt") != null) station.remove("dt");
    dt = new BDynamicTable();
    dt.setRowType(ITEM);
    dt.setDbOrd(BOrd.make("orion:/HsqlDatabase"));
    station.add("dt", dt);
  }
  @After public void close() { s.close(); }

  /** The columns as Type.property, hidden keys starred. */
  static String cols(BDynamicTableColumn[] c)
  {
    StringBuffer b = new StringBuffer();
    // Columns are joined with single spaces. For example, the defaults give "Item.name Owner.name
    // Item.made Item.id*".
    for (int i = 0; i < c.length; ++i)
      b.append(i > 0 ? " " : "").append(c[i].getFromType().getTypeName()).append('.').append(c[i].getFromProperty()).append(c[i].getHiddenKey() ? "*" : "");
    return b.toString();
  }

  /** The first n cells of each row, rows split by "|". */
  static String rows(TableModel m, int n)
  {
    StringBuffer b = new StringBuffer();
    for (int r = 0; r < m.getRowCount(); ++r)
      for (int c = 0; c < n; ++c) b.append(c > 0 ? " " : r > 0 ? "|" : "").append(m.getValueAt(r, c));
    return b.toString();
  }

  /**
   * Resolves the query on the shared session, builds a result model over the admin's working
   * columns, and fills it from the cursor. The model's row count is what countResult tests read.
   */
  DynamicTableResultModel run(BQuery q) throws Exception
  {
    OrionCursor c = dt.resolve(s, q);
    DynamicTableResultModel m = new DynamicTableResultModel(c.getOrionType(), dt.getWorkingColumns(ADMIN), null, dt, ADMIN);
    m.calculateResults(dt, c.getOrionType(), c, ADMIN);
    return m;
  }

  /** An active filter set passing the items made from the time. */
  static BFilterSet madeFrom(long millis)
  {
    BAbsTimeFilter f = new BAbsTimeFilter();
    f.set(BAbsTimeFilter.startTime, BAbsTime.make(millis));
    BFilterSet fs = new BFilterSet();
    // The entry is created active and bound to Item.made, so the filter takes effect without being
    // switched on. For example, madeFrom(2000000) keeps a, d and b.
    fs.add("made", new BFilterEntry(true, "Made", f, new BSqlField(BItem.ORION_TYPE, BItem.made)));
    return fs;
  }

  /**
   * The same string serves as the column's name, its display name and its source property.
   */
  static BDynamicTableColumn col(BOrionTypeId type, String prop, BTypeDependency dep) { return new BDynamicTableColumn(prop, prop, type, prop, dep); }

  static BComponent child(BComponent c, String path)
  {
    String[] names = path.split("/");
    // Each path segment is looked up with get on the previous component, so every segment along
    // the path must name a component child.
    for (int i = 0; i < names.length; ++i) c = (BComponent)c.get(names[i]);
    return c;
  }

  /** A query filter child: only the items counted below 3. */
  public static class BBelow3
    extends BComponent
    implements BISqlQueryFilter
  {
    /**
     * ANDs "count < 3" into the query's predicate in place, and returns the same query. Once added
     * as a child of dt, it narrows every query the table builds.
     */
    public BSqlQuery filter(BSqlQuery q, BOrionDatabase db, Context cx)
    {
      DynamicTableUtil.addAndExpressionToPredicate(q, new BBinaryExpression(new BSqlField(BItem.ORION_TYPE, BItem.count), "<", Exprs.simple(BInteger.make(3))));
      return q;
    }
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BBelow3.class);
  }

  @Test public void queryResolvesTheRowsWithTheJoinedColumns() throws Exception
  {
    // Sorted on column 0 ascending and paged to three rows, the query returns a, b and c, and d
    // falls off the page.
    assertEquals("a bob|b bob|c bob", rows(run(dt.getQuery(0, true, new BPage(0, 3), null, ADMIN)), 2));
    dt.add("below3", new BBelow3());
    // Made from 2000000 keeps a (count 1), d (count 2) and b (count 3). below3 then drops b.
    // Sorting on column 1, the owner name, in descending order puts bob before ann.
    assertEquals("a bob|d ann", rows(run(dt.getQuery(1, false, madeFrom(2000000), ADMIN)), 2));
  }

  @Test public void defaultColumnsComeFromTheProviderAndSetColumnsWritesThem()
  {
    assertEquals("Item.name Owner.name Item.made Item.id*", cols(dt.getWorkingColumns(ADMIN)));
    BDynamicTableColumn[] d = dt.getDefaultColumns();
    // Two columns are the same, and the hidden id key is added back on write.
    dt.setColumns(new BDynamicTableColumn[] { d[1], d[0], d[0] });
    BDynamicTableColumn[] c = dt.getColumns();
    assertEquals("Owner.name Item.name Item.name Item.id*", cols(c));
    // Duplicate names get numeric suffixes in order: Owner.name keeps "name", and the two
    // Item.name copies become name1 and name2.
    assertEquals("name name1 name2 id", c[0].getName() + " " + c[1].getName() + " " + c[2].getName() + " " + c[3].getName());

    BOrionType owners = TestStation.db().getType(BOwner.ORION_TYPE);
    owners.setCategoryMask(BCategoryMask.make(new int[] { 1 }), null);
    // With the Owner type masked to category 1, the working columns for this operator-read user
    // leave out the Owner column.
    assertEquals("Item.name Item.name Item.id*", cols(dt.getWorkingColumns(new BasicContext(SessionsTest.user(BPermissions.OPERATOR_READ)))));
    // The mask is put back because the station and its types are shared across tests.
    owners.setCategoryMask(BCategoryMask.NULL, null);

    dt.setColumns(d);
    // Columns equal to the defaults are stored as none, so later changes to the defaults still
    // apply.
    assertEquals(0, dt.getColumns().length);
    dt.add("provider", new BDynamicTableColumnsProvider()
    {
      public BDynamicTableColumn[] getDefaultColumns(BDynamicTable t) { return new BDynamicTableColumn[] { col(ITEM, "count", BTypeDependency.NULL) }; }
      public boolean getPrefiltering(BDynamicTable t) { return true; }
    });
    // A provider child replaces the built-in defaults. It reports prefiltering as on, and
    // setPrefiltering(false) then turns it off.
    assertEquals("Item.count", cols(dt.getWorkingColumns(ADMIN)));
    DTPrefilteringUtil.setPrefiltering(dt, false);
    assertFalse(DTPrefilteringUtil.getPrefiltering(dt));
  }

  @Test public void userOptionsWinOverTheTableInAnApplication() throws Exception
  {
    // A workbench shell exists before the options are used. With it in place, the options stored
    // for the user take over from the table's own columns, report type and sort.
    new BWbShell();
    BDynamicTableOptions o = BDynamicTableOptions.make();
    o.setReportType(dt, BDynamicTableReportType.fullReport, ADMIN);
    o.setColumns(dt, new BDynamicTableColumn[] { col(ITEM, "count", BTypeDependency.NULL) }, ADMIN);
    o.setSortColumnIndex(dt, 0, ADMIN);
    o.setPrefiltering(dt, true);
    assertEquals("Item.count", cols(dt.getWorkingColumns(ADMIN)));
    assertEquals(BDynamicTableReportType.fullReport, dt.getWorkingReportType(ADMIN));
    assertFalse(o.getSortColumnAsc(dt, ADMIN));
    assertTrue(o.getPrefiltering(dt));
    // Prefiltering set in the user options does not change the table's own setting.
    assertFalse(DTPrefilteringUtil.getPrefiltering(dt));
    // The user's only column is count, so the rows read 0 to 3.
    assertEquals("0|1|2|3", rows(run(dt.getQuery(0, true, null, ADMIN)), 1));
  }

  @Test public void viewSortsFiltersAndHyperlinks()
  {
    // Two workbench views are registered as agents on the table.
    assertEquals(2, dt.getAgents().filter(AgentFilter.is(BWbView.TYPE)).size());
    BWbShell shell = new BWbShell();
    BDynamicTableView v = new BDynamicTableView();
    shell.add("v", v);
    v.loadValue(dt, ADMIN);
    assertTrue(child(v, "content/top") instanceof BLabel);
    BTable t = (BTable)child(v, "content/center");
    assertEquals("a bob|b bob|c bob", rows(t.getModel(), 2));

    // The mouse press is stored as sort column 1, the owner name, in the user's options. The
    // rebuilt table then puts ann's item first.
    t.getController().mousePressed(new BMouseEvent(1, 1.5, -1, 1));
    assertEquals(1, BDynamicTableOptions.make().getSortColumnIndex(dt, ADMIN));
    assertTrue(rows(((BTable)child(v, "content/center")).getModel(), 2).startsWith("d ann|"));

    // The queued handler answers the filter dialog: it activates the first entry, sets its start
    // to 3000000, marks the editor modified, and returns 1.
    BDialog.queue(d ->
    {
      BFilterSetEditor e = (BFilterSetEditor)child((BComponent)d, "content/content");
      BFilterEntry en = ((BFilterEntry[])((BFilterSet)e.getCurrentValue()).getChildren(BFilterEntry.class))[0];
      en.setBoolean(BFilterEntry.active, true);
      ((BAbsTimeFilter)en.get(BFilterEntry.filter)).set(BAbsTimeFilter.startTime, BAbsTime.make(3000000));
      e.setModified();
      return 1;
    });
    ((BButton[])child(v, "content/bottom/content").getChildren(BButton.class))[1].getCommand().invoke();
    t = (BTable)child(v, "content/center");
    // Only d (3000000) and b (4000000) pass the filter, and they are still sorted by owner: ann,
    // then bob.
    assertEquals("d ann|b bob", rows(t.getModel(), 2));
    assertFalse(child(v, "content/top") instanceof BLabel);

    t.getController().mousePressed(new BMouseEvent(1, 0.5, 0.5, 2));
    // The press on the first row, item d, opens a hyperlink whose ord ends with d's id.
    assertTrue(shell.getHyperlinks()[0].toString().endsWith("/orionTest/Item/id=" + dId));
  }

  @Test public void configEditsTheColumnsAndSavesThemForTheUserOrTheTable() throws Exception
  {
    BWbShell shell = new BWbShell();
    BDynamicTableConfig c = new BDynamicTableConfig();
    shell.add("c", c);
    c.loadValue(dt, ADMIN);
    BList from = (BList)child(c, "content/widget2/center/from/content"), props = (BList)child(c, "content/widget2/center/fromProps/content");
    from.setSelectedIndex(1);
    // Index 1 of the source list is the Link type reached through its item reference. Index 0 is
    // reselected so that the added column is Item.count.
    assertEquals("orionTest:Link;item;orionTest:Item;id", from.getSelectedItem().toString());
    from.setSelectedIndex(0);
    props.setSelectedItem(BItem.count);
    c.addColumn();

    BDynamicColumnTable ct = (BDynamicColumnTable)c.getTransferWidget();
    BDialog.queue(d ->
    {
      BWbFieldEditor f = (BWbFieldEditor)child((BComponent)d, "content/f");
      f.loadValue(BFormat.make("Label"));
      f.setModified();
      return 1;
    });
    // The popup's configure command opens the queued alias dialog, which answers with the format
    // "Label". The assertions below show that the alias lands on the first column and that the
    // Owner column is the one deleted.
    ct.getController().mousePressed(new BMouseEvent(3, 0.5, 0.5, 1));
    ((BButton)ct.getPopup().get("configure")).getCommand().invoke();
    ct.getController().mousePressed(new BMouseEvent(1, 0.5, 1.5, 1));
    ct.doDelete();

    // The first save runs with this queued answer and writes the columns to the user's options,
    // leaving the table's own columns empty.
    BDialog.queue(8);
    c.saveValue(ADMIN);
    BDynamicTableOptions o = BDynamicTableOptions.make();
    assertEquals("Item.name Item.made Item.count Item.id*", cols(o.getColumns(dt, ADMIN)));
    assertEquals(0, dt.getColumns().length);
    // With this queued answer, the save writes to the table instead and clears the user's stored
    // columns.
    BDialog.queue(4);
    c.saveValue(ADMIN);
    assertEquals("Item.name Item.made Item.count Item.id*", cols(dt.getColumns()));
    assertEquals("Label", dt.getColumns()[0].getAlias().format(null));
    assertNull(o.getColumns(dt, ADMIN));

    ((BButton)child(c, "content/widget2/bottom/content/defaultColumns")).getCommand().invoke();
    assertEquals(0, dt.getColumns().length);

    // Default Columns after choosing another row type: that type's columns, and the query runs
    ((BListDropDown)child(c, "content/widget2/top/content/choice")).getList().setSelectedItem(BOwner.ORION_TYPE);
    ((BButton)child(c, "content/widget2/bottom/content/defaultColumns")).getCommand().invoke();
    c.saveValue(ADMIN);
    assertEquals(BOwner.ORION_TYPE.getOrionTypeId(), dt.getRowType());
    assertEquals("", cols(dt.getColumns()));
    assertEquals(2, run(dt.getQuery(0, true, null, ADMIN)).getRowCount());
  }

  @Test public void fullReportCoalescesTheRowsOfOneKey() throws Exception
  {
    dt.setRowType(OWNER);
    dt.setReportType(BDynamicTableReportType.fullReport);
    // The item column joins through Item.owner to Owner.id. In a full report, each owner's item
    // names are coalesced into one cell, cut short by the coalesce limit set in the static
    // initializer.
    dt.setColumns(new BDynamicTableColumn[] { col(OWNER, "name", BTypeDependency.NULL), col(ITEM, "name", BTypeDependency.make(ITEM, "owner", OWNER, "id")) });
    assertEquals("bob a; b; ...|ann d", rows(run(dt.getQuery(1, true, null, ADMIN)), 2));
  }

  @Test public void aNewTableStartsWithoutItsDatabase() throws Exception
  {
    // This table has no database ord. Starting it and changing its report type must not throw.
    BDynamicTable t = new BDynamicTable();
    station.add("unset", t);
    t.started();
    t.setReportType(BDynamicTableReportType.fullReport);
  }

  @Test public void countResultRefusesResultsAtTheLimit() throws Exception
  {
    dt.setCountResult(true);
    // With countResult on, resolving all four items against a maximum of 3 throws
    // OutOfMemoryError. Filtered to two items, it resolves.
    try { dt.resolve(s, dt.getQuery(0, true, null, ADMIN)); fail(); } catch (OutOfMemoryError e) { }
    assertEquals(2, run(dt.getQuery(0, true, madeFrom(3000000), ADMIN)).getRowCount());

    // the count closes its cursor
    int[] closed = new int[1];
    ClassLoader l = getClass().getClassLoader();
    // The proxy passes each call through to the real session. Any cursor it returns is wrapped so
    // that every call to close is counted.
    OrionSession p = (OrionSession)Proxy.newProxyInstance(l, new Class[] { OrionSession.class }, (o, m, a) ->
    {
      Object r = m.invoke(s, a);
      return !(r instanceof OrionCursor) ? r : Proxy.newProxyInstance(l, new Class[] { OrionCursor.class }, (o2, m2, a2) ->
      {
        if (m2.getName().equals("close")) closed[0]++;
        return m2.invoke(r, a2);
      });
    });
    assertEquals(4, CountingUtil.getCount(BItem.ORION_TYPE, p));
    // Counting the four items opens exactly one cursor and closes it.
    assertEquals(1, closed[0]);
  }

  @Test public void referringTypeColumnsJoinOneRowPerKey() throws Exception
  {
    dt.setRowType(OWNER);
    dt.setColumns(new BDynamicTableColumn[] { col(OWNER, "name", BTypeDependency.NULL), col(ITEM, "name", BTypeDependency.make(ITEM, "owner", OWNER, "id")) });
    // Bob has three items, yet the owner rows hold one row per owner.
    assertEquals("ann|bob", rows(run(dt.getQuery(0, true, null, ADMIN)), 1));
    BQuery q = dt.getQuery(0, true, madeFrom(3000000), ADMIN);
    SelectVisitor v = new SelectVisitor(TestStation.db());
    v.visit(q);
    // The made filter is applied to the joined item table in the same WHERE clause as the join on
    // owner id.
    assertTrue(v.getQueryString(), v.getQueryString().contains("WHERE Bi1.owner = P.id AND Bi1.made >= ?"));
    // The join keeps only each owner's items made from 3000000: d for ann and b for bob.
    assertEquals("ann d|bob b", rows(run(q), 2));

    // an association without a key, joined on its item
    BOwner bob = (BOwner)s.read(BOwner.ORION_TYPE, new PropertyValue(BOwner.name, BString.make("bob")));
    BLink l = new BLink();
    l.set(BLink.item, BRef.make(s.read(BItem.ORION_TYPE, new PropertyValue(BItem.name, BString.make("d")))));
    l.set(BLink.owner, BRef.make(bob));
    s.insert(l);
    dt.setRowType(ITEM);
    dt.setColumns(new BDynamicTableColumn[] { col(ITEM, "name", BTypeDependency.NULL), col(LINK, "owner", BTypeDependency.make(LINK, "item", ITEM, "id")) });
    // The link has no key of its own and is joined on its item. Item d shows bob's id and type. An
    // item without a link, c, shows the text the assertion expects for an empty reference.
    assertTrue(rows(run(dt.getQuery(0, true, null, ADMIN)), 2).endsWith("|c ref->orionTest:Owner|d " + bob.getId() + " (orionTest:Owner)"));
  }

  static final Context ADMIN = SessionsTest.ADMIN;
  /**
   * Type ids of the three test types, used for row types, columns and dependencies.
   */
  static final BOrionTypeId ITEM = BOrionTypeId.make(BItem.TYPE), OWNER = BOrionTypeId.make(BOwner.TYPE), LINK = BOrionTypeId.make(BLink.TYPE);
  static BStation station;
  OrionSession s;
  BDynamicTable dt;
  /**
   * Set by fill() for each test.
   */
  int dId;
}
