/*
 * Boots a test station on an HSQLDB database and checks what the Orion service's database sets up
 * on start: its types, the tables behind them, and one version row per app. Each test starts its
 * own station into the station field, and stop() shuts it down afterwards. A test that restarts
 * must stop the old station first. The count helper opens its own JDBC connection as SA, so it
 * sees the stored rows without going through an Orion session.
 */
package com.tridium.orion;

import com.tridium.orion.priv.util.BOrionAppVersion;
import com.tridium.orion.sql.PropertyValue;
import com.tridium.orion.test.BItem;
import com.tridium.orion.test.BTestApp;
import com.tridium.orion.test.TestStation;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.baja.sys.BStation;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/**
 * The start: a station boots the OrionService's database on HSQLDB.
 */
public class BootTest
{
  @After public void stop() { if (station != null) station.stop(); }

  /**
   * Runs SELECT COUNT(*) on the table and returns the single value; the connection is closed in
   * finally, even when the query fails.
   */
  private int count(String url, String table) throws Exception
  {
    Connection c = DriverManager.getConnection(url, "SA", "");
    try
    {
      ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
      rs.next();
      return rs.getInt(1);
    }
    finally { c.close(); }
  }

  @Test public void bootCreatesTablesAndVersionRowsAndFindsThemAgain() throws Exception
  {
    // A file database in a temp directory keeps its tables after the station stops, and the
    // restart below depends on that.
    File dir = Files.createTempDirectory("orion").toFile();
    String url = "jdbc:hsqldb:file:" + dir + "/db";
    station = TestStation.start(url, true, "");
    BLocalOrionDatabase db = TestStation.db();
    assertEquals("HsqlDatabase", db.getId());
    assertNotNull(db.getType(BItem.ORION_TYPE.getOrionTypeId()));
    // Five types are present with the test app; bootWithoutApp shows that only two are present
    // when the second start argument is false.
    assertEquals(5, db.getTypes().length);
    BTestApp app = (BTestApp)station.get("Services").asComponent().get("TestApp");
    assertEquals(1, app.ready.size());

    OrionSession s = db.createSession(null);
    BOrionAppVersion v = (BOrionAppVersion)s.read(BOrionAppVersion.ORION_TYPE,
      new PropertyValue(BOrionAppVersion.app, BTestApp.TYPE.getTypeSpec()));
    assertEquals("1.0", v.getSchemaVersion().encodeToString());
    BItem item = new BItem();
    item.setName("kept");
    s.insert(item);
    s.close();
    // The first station is stopped before a second one starts on the same URL, so the second boot
    // finds the first boot's tables and rows.
    station.stop();

    // started again on the same files: the tables are found, the rows read back
    station = TestStation.start(url, true, "");
    BTestApp again = (BTestApp)station.get("Services").asComponent().get("TestApp");
    assertEquals(1, again.ready.size());
    // On the second boot no upgrade runs, and the version row is not written twice.
    assertEquals(0, again.upgrades.size());
    assertEquals(1, count(url, "orion_OrionAppVersion"));
    s = TestStation.db().createSession(null);
    assertEquals("kept", ((BItem)s.read(BItem.ORION_TYPE, item.get(BItem.id).asSimple())).getName());
    s.close();
  }

  @Test public void testModeDropsEveryTableFirst() throws Exception
  {
    String url = "jdbc:hsqldb:file:" + Files.createTempDirectory("orion") + "/db";
    station = TestStation.start(url, true, "");
    Connection c = DriverManager.getConnection(url, "SA", "");
    // This row is written through plain JDBC, outside Orion, so only a table drop at boot can
    // remove it.
    c.createStatement().executeUpdate("INSERT INTO orionTest_Item (name, count) VALUES ('x', 1)");
    c.close();
    station.stop();
    // The third argument sets testMode to true; the boot then empties the item table but still
    // holds exactly one version row.
    station = TestStation.start(url, true, "<p n=\"testMode\" v=\"true\"/>");
    assertEquals(0, count(url, "orionTest_Item"));
    assertEquals(1, count(url, "orion_OrionAppVersion"));
  }

  @Test public void bootWithoutAppMakesTheOrionTables() throws Exception
  {
    // An in-memory database with no test app: only the two Orion types exist, and both of their
    // tables start empty.
    String url = "jdbc:hsqldb:mem:boot3";
    station = TestStation.start(url, false, "");
    assertEquals(2, TestStation.db().getTypes().length);
    assertEquals(0, count(url, "orion_OrionAppVersion"));
    assertEquals(0, count(url, "orion_OrionAudit"));
  }

  private BStation station;
}
