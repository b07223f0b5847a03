/*
 * Connects to the running station over Fox and drives its Orion database from the client side. The
 * station boots once for the class. Before each test, connect() builds a new station component
 * with an Orion device extension, engages a client connection, and takes the proxy space, the
 * remote database and a session. After each test the session is closed and the connection
 * disengaged. Remote results are checked against TestStation.db(), the station's local database.
 * Tests that change category masks reset them, because the station and its types are shared.
 */
package com.tridium.orion;

import com.tridium.fox.sys.BFoxClientConnection;
import com.tridium.fox.sys.BFoxSession;
import com.tridium.nd.BNiagaraStation;
import com.tridium.orion.priv.fox.BFoxOrionSpace;
import com.tridium.orion.priv.fox.BNiagaraOrionDeviceExt;
import com.tridium.orion.priv.fox.OrionInput;
import com.tridium.orion.priv.fox.OrionOutput;
import com.tridium.orion.sql.BSqlQuery;
import com.tridium.orion.sql.BSqlUpdate;
import com.tridium.orion.sql.BatchStatement;
import com.tridium.orion.sql.PropertyValue;
import com.tridium.orion.test.BItem;
import com.tridium.orion.test.BLink;
import com.tridium.orion.test.BNote;
import com.tridium.orion.test.BOwner;
import com.tridium.orion.test.TestStation;
import com.tridium.rdb.jdbc.trans.BSqlType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.baja.category.BCategoryMask;
import javax.baja.driver.BDevice;
import javax.baja.naming.BOrd;
import javax.baja.query.expression.BFieldExpression;
import javax.baja.query.util.Predicates;
import javax.baja.rdb.ddl.Column;
import javax.baja.rdb.ddl.CreateTable;
import javax.baja.security.BPermissions;
import javax.baja.security.PermissionException;
import javax.baja.status.BStatus;
import javax.baja.sync.SetCategoryMaskOp;
import javax.baja.sync.Transaction;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.BSimple;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.BVector;
import javax.baja.user.BUser;
import javax.baja.util.BTypeSpec;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Remote Orion: a Fox session of the stand-in to the running station.
 */
public class FoxTest
{
  @BeforeClass public static void boot() { station = TestStation.start("jdbc:hsqldb:mem:fox", true, ""); }
  @AfterClass public static void halt() { station.stop(); }

  @Before public void open() throws Exception { connect(null); }
  @After public void close() { s.close(); conn.disengage(ext); }

  /**
   * The order matters: the extension must be on the device before it is engaged, and the proxy
   * space and database come only from the engaged connection's session.
   */
  void connect(BUser user) throws Exception
  {
    remote = new BNiagaraStation();
    ext = new BNiagaraOrionDeviceExt();
    remote.add("Orion", ext);
    // A null user keeps the connection's default user. The item table is cleared only in that
    // case, so a test that reconnects as another user still sees the rows it inserted first.
    conn = remote.getClientConnection();
    conn.setUser(user);
    conn.engageNoRetry(ext);
    session = conn.getSession();
    space = (BFoxOrionSpace)session.getProxySpace(BFoxOrionSpace.TYPE);
    db = space.getOrionDatabase("HsqlDatabase");
    s = db.createSession(null);
    if (user == null) s.delete("DELETE FROM orionTest_Item");
  }

  static BItem item(String name, int count)
  {
    BItem i = new BItem();
    i.setName(name);
    i.setCount(count);
    return i;
  }

  @Test public void proxySpaceLoadsTheStationTree() throws Exception
  {
    // The remote space answers the "orion:" ord, lists one database, and returns that same
    // instance whether looked up by the station's RDBMS or by the app's ord.
    assertSame(space, BOrd.make("orion:").get(session));
    assertEquals(1, space.getOrionDatabases().length);
    assertSame(db, space.getOrionDatabase(TestStation.db().getRdbms()));
    assertSame(db, space.getOrionDatabaseForApp(BOrd.make("station:|slot:/Services/TestApp")));
    assertTrue(db.getPermissions(null).hasAdminWrite());
    BOrionType t = db.getType(BTypeSpec.make("orionTest:Item"));
    assertSame(t, BOrd.make("orion:/HsqlDatabase/orionTest/Item").get(session));
    assertEquals(5, db.getTypes().length);
  }

  @Test public void remoteSessionReadsAndWrites()
  {
    BItem a = item("a", 1), b = item("b", 2);
    s.insert(a);
    s.insert(b);
    // Two inserts in a row get consecutive ids.
    assertEquals(1, b.getId() - a.getId());
    BSimple key = BInteger.make(a.getId());
    assertEquals("a", ((BItem)s.read(BItem.ORION_TYPE, key)).getName());
    assertEquals(2, ((BItem)s.read(BItem.ORION_TYPE, new PropertyValue(BItem.name, BString.make("b")))).getCount());
    assertNotNull(s.read(BItem.ORION_TYPE, PropertyValue.makeKeys(a)));
    BItem probe = new BItem();
    probe.set(BItem.id, key);
    // Reading into a probe that carries only its key fills in and returns the same object.
    assertSame(probe, s.read(probe));
    assertEquals("a", probe.getName());
    assertNotNull(s.read(BItem.ORION_TYPE, "SELECT * FROM orionTest_Item WHERE count = 2"));
    assertEquals("b", ((BItem)s.read(BItem.ORION_TYPE, "SELECT * FROM orionTest_Item WHERE count = ?", new BSimple[] { BInteger.make(2) })).getName());
    a.setCount(5);
    s.update(a);
    assertEquals(5, ((BItem)s.read(a)).getCount());
    BItem c = item("c", 3);
    s.persist(c);
    // Persisting a new object inserts it and assigns an id. The SQL calls below return their
    // affected row counts, 1 each.
    assertTrue(c.getId() > 0);
    assertTrue(s.exists(c));
    assertTrue(s.delete(c));
    assertFalse(s.exists(c));
    assertEquals(1, s.insert("INSERT INTO orionTest_Item (name, count) VALUES (?, ?)", new BSimple[] { BString.make("x"), BInteger.make(9) }));
    assertEquals(1, s.update("UPDATE orionTest_Item SET count = 8 WHERE name = 'x'"));
    assertEquals(1, s.delete("DELETE FROM orionTest_Item WHERE count = ?", new BSimple[] { BInteger.make(8) }));
  }

  @Test public void remoteQueries()
  {
    BOwner o = new BOwner();
    o.setName("bob");
    s.insert(o);
    BItem a = item("a", 1);
    a.setOwner(BRef.make(o));
    s.insert(a);
    s.insert(item("b", 1));
    s.insert(item("c", 2));
    assertEquals(2, s.select(BItem.ORION_TYPE, new PropertyValue(BItem.count, BInteger.make(1))).toArray().length);
    assertEquals(1, s.select(BItem.ORION_TYPE, "SELECT * FROM orionTest_Item WHERE count = ?", new BSimple[] { BInteger.make(2) }).toArray().length);
    assertEquals(3, s.select(BItem.ORION_TYPE, "SELECT * FROM orionTest_Item").toArray().length);
    assertEquals(3, s.scan(BItem.ORION_TYPE).toArray().length);
    assertEquals(3, s.select(BSqlQuery.make(BItem.ORION_TYPE)).toArray().length);
    BLink l = new BLink();
    l.set(BLink.item, BRef.make(a));
    l.set(BLink.owner, BRef.make(o));
    s.insert(l);
    // The scan starts at item a, goes through its links, and returns the linked owners.
    BIOrionObject[] owned = s.linkedScan(a, BLink.ORION_TYPE, BOwner.ORION_TYPE).toArray();
    assertEquals("bob", ((BOwner)owned[0]).getName());
    s.delete("DELETE FROM orionTest_Link");
    BVector map = new BVector();
    map.add("count", BInteger.make(7));
    // The update and the delete run with a null predicate, so they touch all three items.
    assertEquals(3, s.update(new BSqlUpdate(BItem.TYPE.getTypeSpec(), map, null)));
    assertEquals(3, s.delete(BItem.ORION_TYPE, null));
  }

  @Test public void remotePersistOfAnExistingObjectWritesIt()
  {
    s.insert(item("a", 1));
    BItem a = (BItem)s.read(BItem.ORION_TYPE, new PropertyValue(BItem.name, BString.make("a")));
    a.setCount(2);
    // A persisted object read back with its id is written as an update, which the local session
    // sees.
    s.persist(a);
    OrionSession local = TestStation.db().createSession(null);
    assertEquals(2, ((BItem)local.read(BItem.ORION_TYPE, PropertyValue.makeKeys(a))).getCount());
    local.close();
  }

  @Test public void stationErrorsInRemoteSelectsReachTheClient()
  {
    BItem a = item("a", 1);
    s.insert(a);
    BSqlQuery q = BSqlQuery.make(BItem.ORION_TYPE);
    // The station rejects each of these: an unknown field, invalid SQL with and without
    // parameters, and both scans of the Note type. Each failure arrives on the client as an
    // OrionException.
    q.where(Predicates.eq(new BFieldExpression("nosuch"), BInteger.make(1)));
    try { s.select(q); fail(); } catch (OrionException e) { }
    try { s.select(BItem.ORION_TYPE, "bad sql"); fail(); } catch (OrionException e) { }
    try { s.select(BItem.ORION_TYPE, "bad sql", new BSimple[0]); fail(); } catch (OrionException e) { }
    try { s.scan(BNote.ORION_TYPE); fail(); } catch (OrionException e) { }
    try { s.linkedScan(a, BNote.ORION_TYPE, BOwner.ORION_TYPE); fail(); } catch (OrionException e) { }
  }

  @Test public void remoteBatchesDdlAndTransactions()
  {
    BatchStatement b = s.batchInsert(BItem.ORION_TYPE);
    // A chunk size of 2 with three items splits the insert into two chunks. The ids still come out
    // consecutive, so items[2] is items[0] plus 2.
    b.setChunkSize(2);
    BItem[] items = { item("a", 1), item("b", 2), item("c", 3) };
    for (int i = 0; i < items.length; ++i) b.add(items[i]);
    b.execute();
    assertEquals(2, items[2].getId() - items[0].getId());
    BatchStatement u = s.batchUpdate(BItem.ORION_TYPE);
    items[0].setCount(10);
    u.add(items[0]);
    u.execute();
    BatchStatement p = s.batchPersist(BItem.ORION_TYPE);
    BItem d = item("d", 10);
    p.add(d);
    p.execute();
    assertTrue(d.getId() > items[2].getId());
    // The rows with count 10 are items[0], after the batch update, and d, after the batch persist.
    assertEquals(2, s.select(BItem.ORION_TYPE, new PropertyValue(BItem.count, BInteger.make(10))).toArray().length);
    BatchStatement x = s.batchDelete(BItem.ORION_TYPE);
    x.add(items[0]);
    x.execute();
    assertEquals(3, s.scan(BItem.ORION_TYPE).toArray().length);

    // With auto-commit off, the rolled-back insert is gone. The committed one shows up in a
    // separate local session, giving 4 items.
    s.setAutoCommit(false);
    s.insert(item("e", 1));
    s.rollback();
    assertEquals(3, s.scan(BItem.ORION_TYPE).toArray().length);
    s.insert(item("f", 1));
    s.commit();
    OrionSession other = TestStation.db().createSession(null);
    assertEquals(4, other.scan(BItem.ORION_TYPE).toArray().length);
    other.close();
  }

  @Test public void typeData() throws Exception
  {
    OrionType ot = db.getType(BItem.ORION_TYPE.getOrionTypeId());
    // Repeated type lookups return the same cached instance.
    assertSame(ot, db.getType(BItem.ORION_TYPE.getOrionTypeId()));
    assertEquals(2, db.getDependentTypes(BOwner.ORION_TYPE).length);
    assertEquals("orionTest_Item", db.getTableName(BItem.ORION_TYPE));
    assertSame(TestStation.db().getRdbms(), db.getRdbms());
    assertNotNull(s.getRdbmsContext());

    // an object of a type that came earlier in the stream than the last one
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    OrionOutput out = new OrionOutput(bytes);
    out.writeObject(item("a", 1));
    out.writeType(BOwner.ORION_TYPE);
    out.writeObject(item("b", 2));
    out.flush();
    OrionInput in = new OrionInput(new ByteArrayInputStream(bytes.toByteArray()));
    in.readObject();
    assertEquals("b", ((BItem)in.readObject()).getName());
  }

  /**
   * Counts the database's sessions through HSQLDB's INFORMATION_SCHEMA.SYSTEM_SESSIONS on a
   * connection opened from the station's RDBMS.
   */
  static int dbSessions() throws Exception
  {
    Connection c = TestStation.db().getRdbms().getConnection();
    ResultSet r = c.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SYSTEM_SESSIONS");
    r.next();
    int n = r.getInt(1);
    c.close();
    return n;
  }

  @Test public void stationKeepsOneSessionPerRemoteSessionAndClosesThem() throws Exception
  {
    int before = dbSessions();
    // A second remote session does a persist, a DDL statement and an insert. The station count
    // rises by only one, so all of these calls share one station-side session.
    OrionSession t = db.createSession(null);
    t.persist(item("p", 1));
    CreateTable ct = new CreateTable("foxDdl");
    ct.addColumn(new Column("id", BSqlType.sqlInteger, 0, false, false));
    t.invokeDdl(ct);
    assertEquals(1, t.insert("INSERT INTO foxDdl (id) VALUES (1)"));
    assertEquals(before + 1, dbSessions());
    conn.disengage(ext);
    // Disengaging closes the station-side sessions; the assertion expects one fewer than before
    // this test began.
    assertEquals(before - 1, dbSessions());
    // Reconnects so that the @After close finds an open session and an engaged connection.
    connect(null);
  }

  /**
   * Grants the given permission bits on categories 0 and 1.
   */
  static BUser user(int cat0, int cat1)
  {
    BUser u = new BUser("op", false);
    u.grant(0, BPermissions.make(cat0));
    u.grant(1, BPermissions.make(cat1));
    return u;
  }

  @Test public void stationChecksTheRemoteUsersPermissions() throws Exception
  {
    s.insert(item("a", 1));
    BOrionType local = TestStation.db().getType(BTypeSpec.make("orionTest:Item"));
    // The local Item type is masked to category 1, where the user below has only operator read.
    local.setCategoryMask(BCategoryMask.make("1"), null);
    BComponent app = (BComponent)BOrd.make("station:|slot:/Services/TestApp").get();
    try
    {
      s.close();
      conn.disengage(ext);
      connect(user(BPermissions.OPERATOR_READ | BPermissions.OPERATOR_WRITE | BPermissions.ADMIN_READ | BPermissions.ADMIN_WRITE, BPermissions.OPERATOR_READ));
      // The item inserted before reconnecting is still there, because connect() clears items only
      // for a null user.
      assertEquals(1, s.scan(BItem.ORION_TYPE).toArray().length);
      // The write is refused on the station, and the PermissionException arrives as the cause of
      // the client's OrionException.
      try { s.insert(item("b", 2)); fail(); } catch (OrionException e) { assertTrue(e.getCause() instanceof PermissionException); }
      BatchStatement b = s.batchInsert(BItem.ORION_TYPE);
      b.add(item("c", 3));
      try { b.execute(); fail(); } catch (OrionException e) { }
      assertFalse(db.getType(BTypeSpec.make("orionTest:Item")).getPermissions(null).hasAdminWrite());
      app.setCategoryMask(BCategoryMask.make("2"), null);
      // Once the app is masked to category 2, where this user has no rights, the app's database is
      // no longer found.
      assertNull(space.getOrionDatabaseForApp(BOrd.make("station:|slot:/Services/TestApp")));
    }
    finally { local.setCategoryMask(BCategoryMask.NULL, null); app.setCategoryMask(BCategoryMask.NULL, null); }
  }

  @Test public void categoryMasksSyncBothWays() throws Exception
  {
    BOrionType remote = db.getType(BTypeSpec.make("orionTest:Owner"));
    BOrionType local = TestStation.db().getType(BTypeSpec.make("orionTest:Owner"));
    Transaction tx = space.newTransaction(null);
    // A mask set in a remote transaction is applied on the station and on the client.
    tx.add(new SetCategoryMaskOp(remote, BCategoryMask.make("2")));
    tx.commit();
    assertEquals("2", local.getCategoryMask().encodeToString());
    assertEquals("2", remote.getCategoryMask().encodeToString());
    local.setCategoryMask(BCategoryMask.make("3"), null);
    // A local change reaches the client asynchronously, so the test polls up to 50 times at 100
    // ms, about 5 seconds, before asserting.
    for (int i = 0; i < 50 && !remote.getCategoryMask().encodeToString().equals("3"); ++i) Thread.sleep(100);
    assertEquals("3", remote.getCategoryMask().encodeToString());
    local.setCategoryMask(BCategoryMask.NULL, null);
  }

  @Test public void stationErrorsReachTheClient() throws Exception
  {
    s.close();
    conn.disengage(ext);
    connect(user(BPermissions.OPERATOR_READ, 0));
    BOrionType remote = db.getType(BTypeSpec.make("orionTest:Owner"));
    Transaction tx = space.newTransaction(null);
    tx.add(new SetCategoryMaskOp(remote, BCategoryMask.make("2")));
    // An operator-read user cannot commit the mask change, and neither the client nor the station
    // copy is altered.
    try { tx.commit(); fail(); } catch (PermissionException e) { }
    assertTrue(remote.getCategoryMask().isNull());
    assertTrue(TestStation.db().getType(BTypeSpec.make("orionTest:Owner")).getCategoryMask().isNull());
  }

  @Test public void deviceExtPingsTheStationsOrion()
  {
    BNiagaraStation dev = new BNiagaraStation();
    BNiagaraOrionDeviceExt x = new BNiagaraOrionDeviceExt();
    dev.add("Orion", x);
    // The lookup works from the device and from the extension itself.
    assertSame(x, BOrionDeviceExt.getOrionDeviceExt(dev));
    assertSame(x, BOrionDeviceExt.getOrionDeviceExt(x));
    x.ping();
    assertTrue(x.getStatus().isOk());
    BOrionService srv = BOrionService.getService();
    srv.set(BAbstractService.status, BStatus.make(BStatus.DISABLED));
    x.ping();
    // The service is set back to ok before the check: the fault recorded by the failed ping stays
    // until the next ping.
    srv.set(BAbstractService.status, BStatus.ok);
    assertTrue(x.getStatus().isFault());
    assertEquals("Orion ping failed.", x.getFaultCause());
    x.ping();
    // Disabling the extension shows as disabled status.
    x.setEnabled(false);
    assertTrue(x.getStatus().isDisabled());
    x.setEnabled(true);
    dev.set(BDevice.status, BStatus.make(BStatus.DISABLED));
    x.ping();
    // A ping on a disabled device leaves the extension's status disabled rather than ok.
    assertEquals(BStatus.make(BStatus.DISABLED), x.getStatus());
  }

  static BStation station;
  BNiagaraStation remote;
  BNiagaraOrionDeviceExt ext;
  BFoxClientConnection conn;
  BFoxSession session;
  BFoxOrionSpace space;
  BOrionDatabase db;
  OrionSession s;
}
