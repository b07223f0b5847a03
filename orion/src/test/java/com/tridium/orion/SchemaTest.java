/*
 * Checks how Orion boots an app's schema by starting test stations against HSQLDB databases and
 * inspecting the BTestApp found in the OrionService. Each test calls start to boot a station with
 * an app of a chosen type and version. It then checks the app's recorded upgrades and ready calls,
 * the stored version row read through a session, or the tables themselves through plain JDBC in
 * sql. After each test, stop stops whatever station is left running and clears the static BDbNames
 * switch.
 */
package com.tridium.orion;

import com.tridium.orion.priv.util.BOrionAppVersion;
import com.tridium.orion.sql.BSqlQuery;
import com.tridium.orion.sql.BSqlUpdate;
import com.tridium.orion.sql.BatchStatement;
import com.tridium.orion.sql.PropertyValue;
import com.tridium.orion.test.BDbNames;
import com.tridium.orion.test.BItem;
import com.tridium.orion.test.BLink;
import com.tridium.orion.test.BOwner;
import com.tridium.orion.test.BTestApp;
import com.tridium.orion.test.TestStation;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.baja.query.expression.BBinaryExpression;
import javax.baja.query.expression.BFieldExpression;
import javax.baja.query.util.Exprs;
import javax.baja.sys.BInteger;
import javax.baja.sys.BSimple;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.BVector;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/**
 * Schema versions and upgrades, and name factories.
 */
public class SchemaTest
{
  @After public void stop()
  {
    // station is still null when a test fails before its first start.
    if (station != null) station.stop();
    // The flag is static and outlives the test, so it is cleared here for every test, not only the
    // one that set it.
    BDbNames.on = false;
  }

  /** Starts a station whose app, of the type and version, sits in the OrionService. */
  void start(String url, String type, String version)
  {
    // Builds an App property of type orionTest:<type> holding the version and a dbOrd that points
    // at the HsqlDatabase under the RdbmsNetwork.
    station = TestStation.start(url, false, "<p n=\"App\" t=\"orionTest:" + type + "\"><p n=\"version\" v=\"" + version +
      "\"/><p n=\"dbOrd\" v=\"station:|slot:/Drivers/RdbmsNetwork/HsqlDatabase\"/></p>");
    // The cast holds only for app types that extend BTestApp, which every type used here does.
    app = (BTestApp)BOrionService.getService().get("App");
  }

  /**
   * Runs one statement on a connection of its own, closed in finally even when execute throws.
   */
  static void sql(String url, String sql) throws Exception
  {
    Connection c = DriverManager.getConnection(url, "SA", "");
    try { c.createStatement().execute(sql); }
    finally { c.close(); }
  }

  String version(OrionSession s)
  {
    // Selects the version row whose app property equals this app's type spec, so the row of
    // another app is never read.
    BOrionAppVersion v = (BOrionAppVersion)s.read(BOrionAppVersion.ORION_TYPE,
      new PropertyValue(BOrionAppVersion.app, app.getType().getTypeSpec()));
    return v.getSchemaVersion().encodeToString();
  }

  @Test public void higherVersionUpgradesAndLowerStopsTheBoot() throws Exception
  {
    // A file database in a new temp directory keeps its tables and version row across the station
    // restarts below.
    String url = "jdbc:hsqldb:file:" + Files.createTempDirectory("orion") + "/db";
    start(url, "NamedApp", "1.0");
    station.stop();
    // Narrows aname to four characters, so the later insert of the 16-character "longer than four"
    // succeeds only if the upgrade widened the column again.
    sql(url, "ALTER TABLE aItem ALTER COLUMN aname SET DATA TYPE VARCHAR(4)");

    // the upgrade widens aname back to the type's width, then the version row follows
    start(url, "NamedApp", "1.1");
    // One upgrade ran, recorded with the stored version it started from.
    assertEquals("[1.0]", app.upgrades.toString());
    assertEquals(1, app.ready.size());
    OrionSession s = TestStation.db().createSession(null);
    assertEquals("1.1", version(s));
    BItem i = new BItem();
    i.setName("longer than four");
    s.insert(i);
    s.close();
    station.stop();

    // The same version again finds nothing to upgrade.
    start(url, "NamedApp", "1.1");
    assertEquals(0, app.upgrades.size());
    station.stop();

    // a lower version stops the boot: no upgrade, the app is never told that Orion is ready
    start(url, "NamedApp", "1.0");
    assertEquals(0, app.upgrades.size());
    assertEquals(0, app.ready.size());
    station.stop();
    // Booting at 1.1 afterwards still reads 1.1, so the refused 1.0 boot did not overwrite the
    // stored version.
    start(url, "NamedApp", "1.1");
    s = TestStation.db().createSession(null);
    assertEquals("1.1", version(s));
    s.close();
  }

  @Test public void factoryOfTheAppNamesItsTablesAndTheDatabaseFactoryTheRest() throws Exception
  {
    // stop resets this after the test.
    BDbNames.on = true;
    // Each test uses its own in-memory database name, so tables made by one test are not seen by
    // another in the same JVM.
    String url = "jdbc:hsqldb:mem:names1";
    start(url, "NamedApp", "1.0");
    BLocalOrionDatabase db = TestStation.db();
    assertEquals(1, app.ready.size());
    // The app's item table and its columns get the names the NamedApp factory makes, aItem and
    // acount.
    assertEquals("aItem", db.getTableName(BItem.ORION_TYPE));
    assertEquals("acount", db.getColumnName(BItem.ORION_TYPE, BItem.count));
    String versions = db.getTableName(BOrionAppVersion.ORION_TYPE);
    // The version table is named by the database's factory instead, with a dOrionAppVersion_
    // prefix and a long suffix.
    assertTrue(versions.startsWith("dOrionAppVersion_"));
    // the primary key constraint of that table is cut to the dialect's limit
    assertTrue((versions + "_PK").length() > 128);
    // sql throws if either table or column is missing under these names, so the query passing
    // proves both names are real.
    sql(url, "SELECT dapp, aname FROM " + versions + ", aItem");
  }

  @Test public void twoFactoriesStopTheBoot()
  {
    // ready stays empty because the boot stopped before the app was told.
    start("jdbc:hsqldb:mem:names2", "TwoNamesApp", "1.0");
    assertEquals(0, app.ready.size());
    // fail throws AssertionError, which the catch does not take, so the test fails unless
    // getNameFactory throws IllegalStateException.
    try { TestStation.db().getNameFactory(BItem.ORION_TYPE); fail(); } catch (IllegalStateException e) { }
  }

  /**
   * Runs each kind of session call on NamedApp, whose columns are renamed, so each path must map
   * property names to column names.
   */
  @Test public void everySessionOperationWorksWithRenamedColumns()
  {
    start("jdbc:hsqldb:mem:names3", "NamedApp", "1.0");
    OrionSession s = TestStation.db().createSession(null);
    BOwner o = new BOwner();
    o.setName("bob");
    s.insert(o);
    BatchStatement b = s.batchInsert(BItem.ORION_TYPE);
    BItem[] items = new BItem[3];
    for (int i = 0; i < 3; ++i)
    {
      items[i] = new BItem();
      items[i].setName("i" + i);
      items[i].setCount(i);
      items[i].setOwner(BRef.make(o));
      b.add(items[i]);
    }
    b.execute();
    // Count 5 is set three ways, by key read and update, by name read and persist, and by batch
    // update, so all three rows match below.
    BItem r = (BItem)s.read(BItem.ORION_TYPE, BInteger.make(items[0].getId()));
    r.setCount(5);
    s.update(r);
    r = (BItem)s.read(BItem.ORION_TYPE, new PropertyValue(BItem.name, BString.make("i1")));
    r.setCount(5);
    s.persist(r);
    BatchStatement u = s.batchUpdate(BItem.ORION_TYPE);
    items[2].setCount(5);
    u.add(items[2]);
    u.execute();
    assertEquals(3, s.select(BItem.ORION_TYPE, new PropertyValue(BItem.count, BInteger.make(5))).toArray().length);

    BVector map = new BVector();
    map.add("count", BInteger.make(7));
    // BSqlUpdate names properties, not columns. Only items[0] is left out, so two rows change to
    // 7.
    assertEquals(2, s.update(new BSqlUpdate(BItem.TYPE.getTypeSpec(), map,
      new BBinaryExpression(new BFieldExpression("id"), "<>", Exprs.simple(BInteger.make(items[0].getId()))))));
    assertEquals(2, s.select(BSqlQuery.make(BItem.ORION_TYPE).where(
      new BBinaryExpression(new BFieldExpression("count"), "=", Exprs.simple(BInteger.make(7))))).toArray().length);
    // Raw SQL bypasses the mapping and must use the real table and column names.
    assertEquals(1, s.update("UPDATE aItem SET acount = ? WHERE aname = 'i0'", new BSimple[] { BInteger.make(8) }));

    BLink l = new BLink();
    l.set(BLink.item, BRef.make(items[0]));
    l.set(BLink.owner, BRef.make(o));
    s.insert(l);
    assertEquals("bob", ((BOwner)s.linkedScan(items[0], BLink.ORION_TYPE, BOwner.ORION_TYPE).toArray()[0]).getName());

    assertEquals(1, s.delete("DELETE FROM aLink WHERE aowner = ?", new BSimple[] { BInteger.make(o.getId()) }));
    BatchStatement d = s.batchDelete(BItem.ORION_TYPE);
    d.add(items[2]);
    d.execute();
    // i0 has count 8 from the raw update and i2 left by batch delete, so this removes i0 and only
    // i1 remains.
    assertEquals(1, s.delete(BItem.ORION_TYPE, new BBinaryExpression(new BFieldExpression("count"), "=", Exprs.simple(BInteger.make(8)))));
    assertEquals(1, s.scan(BItem.ORION_TYPE).toArray().length);
    s.close();
  }

  /**
   * Set by start and read by stop.
   */
  BStation station;
  BTestApp app;
}
