/*
 * Tests of BSqlQuery and BQuery run through OrionSession.select, read, update and delete, and
 * through the SQL engine. One station serves the whole class. Before each test an admin session
 * empties the Link, Item and Owner tables, then inserts owner bob and four items: c and d with
 * count 0, a and b with count 1, and only c and a owned by bob. Every expected string below comes
 * from those four rows, ordered by name with byName.
 */
package com.tridium.orion;

import com.tridium.data.BDataTable;
import com.tridium.orion.priv.query.BSqlEngine;
import com.tridium.orion.priv.util.CountingUtil;
import com.tridium.orion.sql.BIsNull;
import com.tridium.orion.sql.BJoin;
import com.tridium.orion.sql.BPage;
import com.tridium.orion.sql.BSqlCase;
import com.tridium.orion.sql.BSqlExtent;
import com.tridium.orion.sql.BSqlField;
import com.tridium.orion.sql.BSqlJoin;
import com.tridium.orion.sql.BSqlQuery;
import com.tridium.orion.sql.BSqlUpdate;
import com.tridium.orion.sql.BSubSqlQuery;
import com.tridium.orion.sql.SqlColumns;
import com.tridium.orion.test.BItem;
import com.tridium.orion.test.BOwner;
import com.tridium.orion.test.TestStation;

import java.lang.reflect.Constructor;

import javax.baja.naming.BOrd;
import javax.baja.query.BExpression;
import javax.baja.query.BExtent;
import javax.baja.query.BOrderByColumn;
import javax.baja.query.BOrdering;
import javax.baja.query.BProjection;
import javax.baja.query.BQuery;
import javax.baja.query.QueryRuntimeException;
import javax.baja.query.util.Columns;
import javax.baja.query.util.Exprs;
import javax.baja.query.util.Funcs;
import javax.baja.query.util.Predicates;
import javax.baja.security.BPermissions;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BInteger;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.BVector;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Property;
import javax.baja.user.BUser;
import javax.baja.util.BTypeSpec;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Queries: BSqlQuery through OrionSession.select and the SQL engine.
 */
public class QueriesTest
{
  @BeforeClass public static void boot() { station = TestStation.start("jdbc:hsqldb:mem:queries", true, ""); }
  @AfterClass public static void halt() { station.stop(); }

  @Before public void fill()
  {
    // Admin context from SessionsTest, so the bulk update and delete in
    // bulkUpdateAndDeleteNeedAdminWrite are allowed.
    s = TestStation.db().createSession(SessionsTest.ADMIN);
    s.delete("DELETE FROM orionTest_Link");
    s.delete("DELETE FROM orionTest_Item");
    s.delete("DELETE FROM orionTest_Owner");
    bob = new BOwner();
    bob.setName("bob");
    s.insert(bob);
    String[] names = { "c", "a", "d", "b" };
    for (int i = 0; i < names.length; ++i)
    {
      // The second argument is i % 2: c gets 0, a 1, d 0, b 1; only c and a (i < 2) get owner bob.
      BItem it = SessionsTest.item(names[i], i % 2);
      if (i < 2) it.setOwner(BRef.make(bob));
      s.insert(it);
    }
  }
  @After public void close() { s.close(); }

  /**
   * Every item, ordered by name: "abcd" ascending, "dcba" descending.
   */
  static BSqlQuery byName(boolean descending)
  {
    BSqlQuery q = BSqlQuery.make(BItem.ORION_TYPE);
    BOrderByColumn col = Columns.orderBy(new BSqlField(BItem.ORION_TYPE, BItem.name));
    col.set(BOrderByColumn.descending, BBoolean.make(descending));
    q.orderBy(BOrdering.make(col));
    return q;
  }

  static String names(BIOrionObject[] items)
  {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < items.length; ++i) b.append(((BItem)items[i]).getName());
    return b.toString();
  }

  @Test public void selectWhereOrderedAndReadOne()
  {
    BSqlQuery q = byName(true);
    q.where(Predicates.eq(new BSqlField(BItem.ORION_TYPE, BItem.count), BInteger.make(0)));
    // Count 0 matches c and d; descending order gives "dc".
    assertEquals("dc", names(s.select(q).toArray()));
    assertEquals("abcd", names(s.select(byName(false)).toArray()));

    BSqlQuery one = BSqlQuery.make(BItem.ORION_TYPE);
    one.where(Predicates.eq(new BSqlField(BItem.ORION_TYPE, BItem.name), BString.make("a")));
    assertEquals("a", ((BItem)s.read(one)).getName());
    BSqlQuery none = BSqlQuery.make(BItem.ORION_TYPE);
    none.where(Predicates.eq(new BSqlField(BItem.ORION_TYPE, BItem.name), BString.make("z")));
    assertNull(s.read(none));
    // read expects at most one row: no match gives null, while four matches throw an
    // OrionException.
    try { s.read(byName(false)); fail(); } catch (OrionException e) { }

    // A plain BQuery over an extent of the Item type also selects all 4 rows.
    BQuery plain = new BQuery().from(new BSqlExtent(BItem.ORION_TYPE));
    assertEquals(4, s.select(plain).toArray().length);
  }

  @Test public void projectionMakesADynamicType()
  {
    BSqlQuery q = byName(false);
    BProjection p = new BProjection();
    p.add(SqlColumns.make(new BSqlField(BItem.ORION_TYPE, BItem.name)));
    p.add(SqlColumns.make(new BSqlField(BItem.ORION_TYPE, BItem.count)));
    q.select(p);
    BIOrionObject[] rows = s.select(q).toArray();
    assertEquals(4, rows.length);
    OrionType t = rows[0].getOrionType();
    assertTrue(t.isDynamic());
    Property[] props = t.getProperties();
    // Only the 2 projected columns become properties of the dynamic type; row 0 is item a, whose
    // count is 1.
    assertEquals(2, props.length);
    assertEquals("a", rows[0].get(props[0]).toString());
    assertEquals("1", rows[0].get(props[1]).toString());

    // Counts the rows with count 1 (a and b), then all rows of the byName query.
    assertEquals(2, CountingUtil.getCount(BItem.ORION_TYPE, BItem.count, BInteger.make(1), s));
    assertEquals(4, CountingUtil.getCount(byName(false), s));

    // CASE and IS NULL in a predicate
    BSqlQuery c = byName(false);
    // CASE maps count 1 to the item's name and anything else to "even", so comparing with "even"
    // keeps c and d, the count-0 rows.
    c.where(Predicates.eq(new BSqlCase().whenThen(
      Predicates.eq(new BSqlField(BItem.ORION_TYPE, BItem.count), BInteger.make(1)), new BSqlField(BItem.ORION_TYPE, BItem.name))
      .setElse(Exprs.simple(BString.make("even"))), BString.make("even")));
    assertEquals("cd", names(s.select(c).toArray()));
    BSqlQuery n = byName(false);
    // Only b and d have no owner.
    n.where(new BIsNull(new BSqlField(BItem.ORION_TYPE, BItem.owner)));
    assertEquals("bd", names(s.select(n).toArray()));
  }

  @Test public void pagesSliceTheOrderedRows() throws Exception
  {
    // BPage(offset, size): from "abcd", offset 0 and size 2 give "ab"; offset 1 and size 2 give
    // "bc".
    assertEquals("ab", names(s.select(byName(false).page(new BPage(0, 2))).toArray()));
    assertEquals("bc", names(s.select(byName(false).page(new BPage(1, 2))).toArray()));

    // a database without paging of its own: the cursor slices the rows, whichever way it is read
    Constructor paged = Class.forName("com.tridium.orion.priv.db.sql.PaginatedCursor").getDeclaredConstructor(OrionCursor.class, BPage.class);
    paged.setAccessible(true);
    assertEquals("bc", names(((OrionCursor)paged.newInstance(s.select(byName(false)), new BPage(1, 2))).toArray()));
    StringBuffer b = new StringBuffer();
    OrionCursor c = (OrionCursor)paged.newInstance(s.select(byName(false)), new BPage(1, 2));
    while (c.next(BItem.class)) b.append(((BItem)c.get()).getName());
    c = (OrionCursor)paged.newInstance(s.select(byName(false)), new BPage(1, 2));
    while (c.nextComponent()) b.append(((BItem)c.get()).getName());
    assertEquals("bcbc", b.toString());
  }

  @Test public void joinsAndSubQueries()
  {
    BSqlQuery q = byName(false);
    // An inner join on owner keeps only the items bob owns, a and c.
    q.join(BJoin.innerJoin, BItem.ORION_TYPE, BItem.owner, BOwner.ORION_TYPE, BOwner.id);
    assertEquals("ac", names(s.select(q).toArray()));

    BSqlQuery left = byName(false);
    // A left outer join keeps all 4 items, owned or not.
    left.join(BJoin.leftOuterJoin, BItem.ORION_TYPE, BItem.owner, BOwner.ORION_TYPE, BOwner.id);
    assertEquals(4, s.select(left).toArray().length);

    // Both tables get aliases, "i" and "o"; each field and the join predicate must use the
    // matching alias.
    BSqlQuery aliased = BSqlQuery.make(BItem.ORION_TYPE, "i");
    aliased.join(new BSqlJoin(BJoin.innerJoin, new BSqlExtent(BOwner.ORION_TYPE).alias("o"),
      Predicates.eq(new BSqlField(BItem.ORION_TYPE, BItem.owner).alias("i"), new BSqlField(BOwner.ORION_TYPE, BOwner.id).alias("o"))));
    aliased.where(Predicates.eq(new BSqlField(BOwner.ORION_TYPE, BOwner.name).alias("o"), BString.make("bob")));
    assertEquals(2, s.select(aliased).toArray().length);

    BSqlQuery owners = BSqlQuery.make(BOwner.ORION_TYPE);
    // The sub query returns the ids of all owners, of which there is only bob, so the comparison
    // with owner keeps a and c.
    owners.select(SqlColumns.projection(SqlColumns.make(new BSqlField(BOwner.ORION_TYPE, BOwner.id))));
    BSqlQuery sub = byName(false);
    sub.where(Predicates.eq(new BSqlField(BItem.ORION_TYPE, BItem.owner), new BSubSqlQuery(owners)));
    assertEquals("ac", names(s.select(sub).toArray()));
  }

  @Test public void autoResolveReferencesComeBackResolved()
  {
    BIOrionObject[] rows = s.select(byName(false)).toArray();
    BRef ref = ((BItem)rows[0]).getOwner();
    // Item a's owner reference comes back already resolved to bob; b has no owner, so its
    // reference is not bound.
    assertTrue(ref.isResolved());
    assertEquals("bob", ((BOwner)ref.getTarget()).getName());
    assertFalse(((BItem)rows[1]).getOwner().isBound());
  }

  @Test public void bulkUpdateAndDeleteNeedAdminWrite()
  {
    BVector map = new BVector();
    map.add("count", BInteger.make(7));
    BExpression odd = Predicates.eq(new BSqlField(BItem.ORION_TYPE, BItem.count), BInteger.make(1));
    // count 1 matches a and b, so the update of count to 7 changes 2 rows.
    assertEquals(2, s.update(new BSqlUpdate(BItem.TYPE.getTypeSpec(), map, odd)));
    assertEquals(2, CountingUtil.getCount(BItem.ORION_TYPE, BItem.count, BInteger.make(7), s));

    BUser op = SessionsTest.user(BPermissions.OPERATOR_READ | BPermissions.OPERATOR_WRITE);
    OrionSession opSession = TestStation.db().createSession(new BasicContext(op));
    // An operator with read and write deletes nothing; the same delete with the admin session
    // removes both rows, leaving c and d.
    assertEquals(0, opSession.delete(BItem.ORION_TYPE, Predicates.eq(new BSqlField(BItem.ORION_TYPE, BItem.count), BInteger.make(7))));
    opSession.close();
    assertEquals(2, s.delete(BItem.ORION_TYPE, Predicates.eq(new BSqlField(BItem.ORION_TYPE, BItem.count), BInteger.make(7))));
    assertEquals(2, s.scan(BItem.ORION_TYPE).toArray().length);
  }

  @Test public void readersWithoutPermissionGetNothing()
  {
    // A user with no permissions gets a cursor with no rows that still reports the Item type.
    OrionSession blind = TestStation.db().createSession(new BasicContext(SessionsTest.user(0)));
    OrionCursor c = blind.select(byName(false));
    assertFalse(c.next());
    assertEquals(BItem.ORION_TYPE, c.getOrionType());
    blind.close();
  }

  @Test public void sqlEngineExportsTheRows()
  {
    BSqlEngine engine = new BSqlEngine(BOrd.make("orion:/HsqlDatabase"));
    // The compiled engine returns a table with one row per item in name order; column 1 of row 0
    // holds "a".
    BDataTable table = (BDataTable)((BSqlEngine)engine.doCompile(byName(false))).execute();
    assertEquals(4, table.getRowCount());
    assertEquals("a", table.getRow(0)[1].toString());

    // An extent listing two types, Item and Owner, cannot be compiled and throws
    // QueryRuntimeException.
    BQuery two = new BQuery().from(new BExtent()
    {
      public BTypeSpec[] list() { return new BTypeSpec[] { BItem.TYPE.getTypeSpec(), BOwner.TYPE.getTypeSpec() }; }
    });
    try { engine.doCompile(two); fail(); } catch (QueryRuntimeException e) { }
  }

  static BStation station;
  BOwner bob;
  OrionSession s;
}
