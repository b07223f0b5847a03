/*
 * Exercises each OrionSession operation on one in-memory HSQLDB station booted for the whole
 * class. Before each test a session is opened as ADMIN, the three test tables are emptied, and
 * BItem's static veto flag and call log are reset. Each test then drives the session and checks
 * the rows that result, read back through the same or another session. Sessions opened with users
 * built by user check how permissions filter reads and limit raw SQL.
 */
package com.tridium.orion;

import com.tridium.orion.sql.BatchStatement;
import com.tridium.orion.sql.PropertyValue;
import com.tridium.orion.test.BItem;
import com.tridium.orion.test.BLink;
import com.tridium.orion.test.BOwner;
import com.tridium.orion.test.TestStation;

import javax.baja.security.BPermissions;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BInteger;
import javax.baja.sys.BSimple;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.user.BUser;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sessions of a booted database: every operation of DbOrionSession.
 */
public class SessionsTest
{
  /**
   * The station and its in-memory tables live for the whole class, so each test starts by emptying
   * them.
   */
  @BeforeClass public static void boot() { station = TestStation.start("jdbc:hsqldb:mem:sessions", true, ""); }
  @AfterClass public static void halt() { station.stop(); }

  @Before public void open()
  {
    s = TestStation.db().createSession(ADMIN);
    // Links go first, then items, then owners, because links refer to items and owners and items
    // refer to owners. Any other order would break a foreign key, as referencesAreForeignKeys
    // shows.
    s.delete("DELETE FROM orionTest_Link");
    s.delete("DELETE FROM orionTest_Item");
    s.delete("DELETE FROM orionTest_Owner");
    // Both are static and change as tests run, so they are reset before every test.
    BItem.veto = false;
    BItem.calls.setLength(0);
  }
  @After public void close() { s.close(); }

  static BItem item(String name, int count)
  {
    BItem i = new BItem();
    i.setName(name);
    i.setCount(count);
    return i;
  }

  static BUser user(int perms)
  {
    BUser u = new BUser("op", false);
    // Grants only the given permission bits, so tests can build users with read, write or no
    // rights.
    u.grant(0, BPermissions.make(perms));
    return u;
  }

  @Test public void insertWritesKeyBackAndClearsModified()
  {
    BItem a = item("a", 1), b = item("b", 2);
    s.insert(a);
    s.insert(b);
    // The two keys written back are consecutive.
    assertEquals(1, b.getId() - a.getId());
    // insert clears the modified flags, and setAllModified sets them all again.
    assertFalse(a.isModified());
    a.setAllModified();
    assertTrue(a.isModified());
    // Each insert appends one letter to the call log.
    assertEquals("II", BItem.calls.toString());
    BItem.veto = true;
    // A vetoed insert throws nothing and writes no row, so the count stays at two.
    s.insert(item("c", 3));
    assertEquals(2, s.scan(BItem.ORION_TYPE).toArray().length);
  }

  @Test public void readByEachForm()
  {
    BItem a = item("a", 7);
    s.insert(a);
    BSimple key = BInteger.make(a.getId());
    assertEquals("a", ((BItem)s.read(BItem.ORION_TYPE, key)).getName());
    assertEquals(7, ((BItem)s.read(BItem.ORION_TYPE, new PropertyValue(BItem.name, BString.make("a")))).getCount());
    assertNotNull(s.read(BItem.ORION_TYPE, PropertyValue.makeKeys(a)));
    BItem probe = new BItem();
    probe.set(BItem.id, key);
    // The given object is filled in and returned itself, keyed by the id set on it.
    assertSame(probe, s.read(probe));
    assertEquals(7, probe.getCount());
    assertNotNull(s.read(BItem.ORION_TYPE, "SELECT * FROM orionTest_Item WHERE count = 7"));
    assertNull(s.read(BItem.ORION_TYPE, "SELECT * FROM orionTest_Item WHERE count = ?", new BSimple[] { BInteger.make(8) }));
    // No matching row gives null, not an exception.
    assertNull(s.read(BItem.ORION_TYPE, BInteger.make(-1)));

    // name is left out of the insert, and isNull tells that column apart from count, which was
    // written.
    s.insert("INSERT INTO orionTest_Item (count) VALUES (9)");
    BItem n = (BItem)s.read(BItem.ORION_TYPE, new PropertyValue(BItem.count, BInteger.make(9)));
    assertTrue(n.isNull(BItem.name));
    assertFalse(n.isNull(BItem.count));
  }

  @Test public void updateWritesModifiedColumnsOfOneRow()
  {
    BItem a = item("a", 1);
    s.insert(a);
    a.setCount(5);
    s.update(a);
    // substring(1) drops the letter the insert logged.
    assertEquals("U", BItem.calls.toString().substring(1));
    assertEquals(5, ((BItem)s.read(BItem.ORION_TYPE, BInteger.make(a.getId()))).getCount());

    // only modified columns: a stale copy changing name keeps count
    BItem stale = (BItem)s.read(BItem.ORION_TYPE, BInteger.make(a.getId()));
    // Changes count behind the stale copy's back. Since only its modified name is written, count
    // stays at 6.
    s.update("UPDATE orionTest_Item SET count = 6");
    stale.setName("b");
    s.update(stale);
    BItem now = (BItem)s.read(BItem.ORION_TYPE, BInteger.make(a.getId()));
    assertEquals("b", now.getName());
    assertEquals(6, now.getCount());

    now.set(BItem.id, BInteger.make(99));
    // With id 99 no row matches, and the update throws.
    try { s.update(now); fail(); } catch (OrionException e) { }

    s.delete(a);
    a.setCount(1);
    // The row is gone, so the update touches zero rows and the error names the row count.
    try { s.update(a); fail(); } catch (OrionException e) { assertTrue(e.getMessage().contains("row count")); }
  }

  @Test public void persistAndExists()
  {
    BItem a = item("a", 1);
    assertFalse(s.exists(BItem.ORION_TYPE, new PropertyValue[] { new PropertyValue(BItem.name, BString.make("a")) }));
    s.persist(a);
    assertTrue(s.exists(a));
    a.setCount(2);
    // The second persist finds the row and updates it, leaving one row.
    s.persist(a);
    assertEquals(1, s.scan(BItem.ORION_TYPE).toArray().length);
    assertEquals(2, ((BItem)s.read(a)).getCount());
  }

  @Test public void deleteHonoursVeto()
  {
    BItem a = item("a", 1);
    s.insert(a);
    BItem.veto = true;
    // A vetoed delete returns false and keeps the row. The third delete returns false because the
    // row is gone.
    assertFalse(s.delete(a));
    BItem.veto = false;
    assertTrue(s.delete(a));
    assertFalse(s.delete(a));
    // Only the insert and the one successful delete were logged.
    assertEquals("ID", BItem.calls.toString());
  }

  @Test public void selectAndScanLeaveOutUnreadableRows()
  {
    s.insert(item("a", 1));
    s.insert(item("b", 1));
    s.insert(item("c", 2));
    OrionCursor c = s.select(BItem.ORION_TYPE, new PropertyValue(BItem.count, BInteger.make(1)));
    int n = 0;
    // next must be called before each get, and the cursor is closed after.
    while (c.next()) { assertEquals(1, ((BItem)c.get()).getCount()); n++; }
    c.close();
    assertEquals(2, n);
    assertEquals(1, s.select(BItem.ORION_TYPE, "SELECT * FROM orionTest_Item WHERE count = ?", new BSimple[] { BInteger.make(2) }).toArray().length);
    assertEquals(3, s.select(BItem.ORION_TYPE, "SELECT * FROM orionTest_Item").toArray().length);

    OrionSession reader = TestStation.db().createSession(new BasicContext(user(BPermissions.OPERATOR_READ)));
    // Operator read is enough to see all three rows. A user with no bits sees none, and read
    // returns null instead of throwing.
    assertEquals(3, reader.scan(BItem.ORION_TYPE).toArray().length);
    reader.close();
    OrionSession blind = TestStation.db().createSession(new BasicContext(user(0)));
    assertEquals(0, blind.scan(BItem.ORION_TYPE).toArray().length);
    assertNull(blind.read(BItem.ORION_TYPE, "SELECT * FROM orionTest_Item"));
    blind.close();
  }

  @Test public void rawSqlNeedsAdminWriteAndTheRightVerb()
  {
    assertEquals(1, s.insert("INSERT INTO orionTest_Item (name, count) VALUES (?, ?)", new BSimple[] { BString.make("x"), BInteger.make(1) }));
    assertEquals(1, s.update("UPDATE orionTest_Item SET count = ? WHERE name = 'x'", new BSimple[] { BInteger.make(4) }));
    // update refuses a statement whose verb is DELETE.
    try { s.update("DELETE FROM orionTest_Item"); fail(); } catch (OrionException e) { }
    OrionSession op = TestStation.db().createSession(new BasicContext(user(BPermissions.OPERATOR_READ | BPermissions.OPERATOR_WRITE)));
    // Operator write without admin write deletes nothing and returns 0 without throwing.
    assertEquals(0, op.delete("DELETE FROM orionTest_Item"));
    op.close();
    // Only row x has count 4 after the update above.
    assertEquals(1, s.delete("DELETE FROM orionTest_Item WHERE count = ?", new BSimple[] { BInteger.make(4) }));
  }

  @Test public void batchesWriteInChunksAndReturnKeys()
  {
    BatchStatement b = s.batchInsert(BItem.ORION_TYPE);
    // Three items with chunk size 2 go in two chunks, of two and one.
    b.setChunkSize(2);
    BItem[] items = { item("a", 1), item("b", 2), item("c", 3) };
    for (int i = 0; i < items.length; ++i) b.add(items[i]);
    b.execute();
    // execute empties the batch, so it can be filled again.
    assertEquals(0, b.size());
    assertEquals(2, items[2].getId() - items[0].getId());
    // The key written back is not marked modified.
    assertFalse(items[2].isModified(BItem.id));
    try { b.setChunkSize(-1); fail(); } catch (OrionException e) { }

    BatchStatement u = s.batchUpdate(BItem.ORION_TYPE);
    items[0].setCount(10);
    items[1].setCount(10);
    u.add(items[0]);
    u.add(items[1]);
    u.execute();
    assertEquals(2, s.select(BItem.ORION_TYPE, new PropertyValue(BItem.count, BInteger.make(10))).toArray().length);

    BatchStatement p = s.batchPersist(BItem.ORION_TYPE);
    items[2].setCount(10);
    p.add(items[2]);
    p.add(item("d", 10));
    // items[2] exists and is updated, while d is new and inserted, so items 0, 1 and 2 and d all
    // have count 10.
    p.execute();
    assertEquals(0, p.size());
    assertEquals(4, s.select(BItem.ORION_TYPE, new PropertyValue(BItem.count, BInteger.make(10))).toArray().length);

    BatchStatement d = s.batchDelete(BItem.ORION_TYPE);
    d.add(items[0]);
    d.add(items[1]);
    d.execute();
    // Items 0 and 1 are gone, leaving items[2] and d.
    assertEquals(2, s.scan(BItem.ORION_TYPE).toArray().length);

    BItem.veto = true;
    BatchStatement v = s.batchInsert(BItem.ORION_TYPE);
    v.add(item("e", 1));
    // The veto drops the batch's only row without an error.
    v.execute();
    assertEquals(2, s.scan(BItem.ORION_TYPE).toArray().length);

    // a persist's vetoed update is not done by the next persist
    items[2].setCount(11);
    p.add(items[2]);
    p.execute();
    BItem.veto = false;
    p.add(item("f", 1));
    p.execute();
    // Reading by items[2]'s keys still gives 10, not 11.
    assertEquals(10, ((BItem)s.read(BItem.ORION_TYPE, PropertyValue.makeKeys(items[2]))).getCount());
  }

  @Test public void referencesAreForeignKeys()
  {
    BOwner o = new BOwner();
    o.setName("bob");
    s.insert(o);
    BItem a = item("a", 1);
    a.setOwner(BRef.make(o));
    s.insert(a);
    BItem back = (BItem)s.read(a);
    // getTarget resolves the reference through the session to the owner row.
    assertEquals("bob", ((BOwner)back.getOwner().getTarget(s)).getName());
    // No owner has key 12345, so the foreign key rejects the row and insert throws.
    try { s.insert("INSERT INTO orionTest_Item (owner) VALUES (12345)"); fail(); } catch (OrionException e) { }

    BLink l = new BLink();
    l.set(BLink.item, BRef.make(a));
    l.set(BLink.owner, BRef.make(o));
    s.insert(l);
    // Follows link rows from item a to the owners they point at.
    BIOrionObject[] owned = s.linkedScan(a, BLink.ORION_TYPE, BOwner.ORION_TYPE).toArray();
    assertEquals(1, owned.length);
    assertEquals("bob", ((BOwner)owned[0]).getName());
    assertTrue(s.delete(l));
    assertEquals(0, s.linkedScan(a, BLink.ORION_TYPE, BOwner.ORION_TYPE).toArray().length);

    // Owner has two dependent types, and the first one's from property is owner.
    BTypeDependency[] deps = TestStation.db().getDependentTypes(BOwner.ORION_TYPE);
    assertEquals(2, deps.length);
    assertEquals("owner", deps[0].getFromProperty());
  }

  @Test public void transactionsCommitAndRollBack()
  {
    s.setAutoCommit(false);
    s.insert(item("a", 1));
    s.rollback();
    // The rollback removed a before any commit.
    assertEquals(0, s.scan(BItem.ORION_TYPE).toArray().length);
    s.insert(item("b", 1));
    s.commit();
    s.setAutoCommit(true);
    OrionSession other = TestStation.db().createSession(null);
    // A second session sees only b, which was committed.
    assertEquals(1, other.scan(BItem.ORION_TYPE).toArray().length);
    other.close();
    assertFalse(other.isOpen());
  }

  /**
   * Shared by every session that open creates.
   */
  static final Context ADMIN = new BasicContext(new BUser("admin", true));
  static BStation station;
  OrionSession s;
}
