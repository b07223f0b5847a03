/*
 * Tests of the migrator, which copies the apps' rows from the database named Old to the one named
 * New. Each test calls start, which decodes and starts a station where PartApp always uses Old,
 * StockApp uses the database the test names, and the migrator writes to New. The migrate helper
 * posts the action and polls the migrator's result string. The query helper checks the copied rows
 * over a plain JDBC connection that bypasses the station. The static initializer caps
 * niagara.query.maxResultSize at 2, so the first test's four rows cannot come back from one query
 * of at most two rows.
 */
package com.tridium.orion;

import com.tridium.orion.priv.audit.BOrionAudit;
import com.tridium.orion.priv.migrate.BOrionMigrator;
import com.tridium.orion.sql.PropertyValue;
import com.tridium.orion.test.BPart;
import com.tridium.orion.test.BStock;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.baja.io.BogDecoder;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.util.Lexicon;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/**
 * The migrator copies the apps' rows from an old RDBMS to a new one.
 */
public class MigratorTest
{
  static { System.setProperty("niagara.query.maxResultSize", "2"); }

  /**
   * Stops the station of the last start call; the loop in eachMigrationTypeMeetsRowsThatExist
   * stops each earlier station itself, because start overwrites the field.
   */
  @After public void stop() { station.stop(); }

  /**
   * The ord prefix of the two HsqlDatabase slots; the bog text appends "Old" or "New" to it.
   */
  private static final String NET = "station:|slot:/Drivers/RdbmsNetwork/";
  /**
   * A bog fragment that sets the migrator's oldDbOrd to the Old database; a test passes "" instead
   * to leave oldDbOrd unset.
   */
  private static final String OLD = "<p n=\"oldDbOrd\" v=\"" + NET + "Old\"/>";
  /**
   * Raised by every start, so each station gets fresh in-memory databases: the first start uses
   * jdbc:hsqldb:mem:mig1old and mig1new, the second mig2old and mig2new, and rows never carry over
   * between starts in one JVM.
   */
  private static int n;

  /** Start a station with two RDBMS, the part and stock apps, and the migrator. */
  private BOrionMigrator start(String stockDb, String migrator)
  {
    String db = "jdbc:hsqldb:mem:mig" + ++n;
    // stockDb ("Old" or "New") chooses StockApp's database, and the migrator fragment is inserted
    // inside the Migrator element after its dbOrd.
    station = (BStation)BogDecoder.unmarshal(
      "<bajaObjectGraph><p t=\"baja:Station\"><p n=\"Services\" t=\"baja:ServiceContainer\">" +
      "<p n=\"OrionService\" t=\"orion:OrionService\"/>" +
      "<p n=\"PartApp\" t=\"orionTest:PartApp\"><p n=\"dbOrd\" v=\"" + NET + "Old\"/></p>" +
      "<p n=\"StockApp\" t=\"orionTest:StockApp\"><p n=\"dbOrd\" v=\"" + NET + stockDb + "\"/></p>" +
      "<p n=\"Migrator\" t=\"orion:OrionMigrator\"><p n=\"dbOrd\" v=\"" + NET + "New\"/>" + migrator + "</p></p>" +
      "<p n=\"Drivers\" t=\"baja:Component\"><p n=\"RdbmsNetwork\" t=\"rdb:RdbmsNetwork\">" +
      "<p n=\"Old\" t=\"rdbHsqlDb:HsqlDatabase\"><p n=\"url\" v=\"" + db + "old\"/></p>" +
      "<p n=\"New\" t=\"rdbHsqlDb:HsqlDatabase\"><p n=\"url\" v=\"" + db + "new\"/></p></p></p></p></bajaObjectGraph>");
    station.start();
    // Kept for query, which appends "old" or "new" to reach one of the two databases.
    url = db;
    return (BOrionMigrator)station.get("Services").asComponent().get("Migrator");
  }

  /** Invoke migrate (posted, run on the migrator's thread) and wait for its result. */
  private static String migrate(BOrionMigrator m) throws Exception
  {
    // Clearing the result first lets the loop below treat an empty result as "not finished yet".
    m.setResult("");
    m.migrate();
    // Waits at most 500 times 10 ms, about 5 s; on a timeout the empty string is returned and the
    // caller's assertEquals fails.
    for (int i = 0; i < 500 && m.getResult().length() == 0; ++i) Thread.sleep(10);
    return m.getResult();
  }

  private OrionSession session(String db) { return BOrionService.getService().getOrionDatabase(db).createSession(null); }

  private int query(String db, String sql) throws Exception
  {
    // Opens a new JDBC connection for each call and closes it in the finally block, even when the
    // SQL fails.
    Connection c = DriverManager.getConnection(url + db, "SA", "");
    try
    {
      ResultSet rs = c.createStatement().executeQuery(sql);
      // Returns the first column of the first row as an int, or -1 when the result has no row.
      return rs.next() ? rs.getInt(1) : -1;
    }
    finally { c.close(); }
  }

  /** Old holds parts a, b, c (ids 1, 2, 3, count 1). */
  private void parts(OrionSession s)
  {
    for (int i = 0; i < 3; ++i)
    {
      BPart p = new BPart();
      // substring(i, i + 1) yields the one-letter names "a", "b" and "c" in insert order.
      p.setString(BPart.name, "abc".substring(i, i + 1));
      p.setInt(BPart.count, 1);
      s.insert(p);
    }
  }

  static String text(String key) { return Lexicon.make("orion").getText(key); }

  @Test public void migrateCopiesEveryAppInPagesAndMovesTheApps() throws Exception
  {
    BOrionMigrator m = start("Old", OLD);
    // The stock table already exists on New, empty, before anything is migrated.
    assertEquals(0, query("new", "SELECT COUNT(*) FROM orionTest_Stock"));
    OrionSession s = session("Old");
    parts(s);
    // After this delete, Old holds parts b (id 2) and c (id 3).
    s.delete("DELETE FROM orionTest_Part WHERE name = 'a'");
    BStock st = new BStock();
    // The stock row refers to part b through a BRef built from b as read back by name.
    st.set(BStock.part, BRef.make(s.read(BPart.ORION_TYPE, new PropertyValue(BPart.name, BString.make("b")))));
    s.insert(st);
    s.insert(new BOrionAudit());
    s.close();

    assertEquals(text("orionMigrator.success"), migrate(m));
    // 4 = parts b and c, plus the stock row and the audit row.
    assertEquals(4, m.getRecordsMoved());
    assertEquals(2, query("new", "SELECT COUNT(*) FROM orionTest_Part"));
    // The join returns 2, so part b kept its old id on New and the stock row still points at it.
    assertEquals(2, query("new", "SELECT p.id FROM orionTest_Stock s JOIN orionTest_Part p ON s.part = p.id WHERE p.name = 'b'"));
    assertEquals(1, query("new", "SELECT COUNT(*) FROM orion_OrionAudit"));
    // Both test apps get a version row on New, each with schemaVersion '1.2'.
    assertEquals(2, query("new", "SELECT COUNT(*) FROM orion_OrionAppVersion WHERE app LIKE 'orionTest:%App' AND schemaVersion = '1.2'"));
    BComponent services = station.get("Services").asComponent();
    // After a successful migration each app's dbOrd equals the migrator's, so later sessions of
    // the apps use New.
    assertEquals(m.getDbOrd(), services.get("PartApp").asComponent().get("dbOrd"));
    assertEquals(m.getDbOrd(), services.get("StockApp").asComponent().get("dbOrd"));
    BPart d = new BPart();
    d.setString(BPart.name, "d");
    s = session("New");
    s.insert(d);
    s.close();
    // The next id on New is 4, one past the highest id 3 from Old, so new rows cannot clash with
    // migrated ids.
    assertEquals(4, d.getInt(BPart.id));
  }

  /**
   * For migrationType t, moved[t] is the expected record count and countOfA[t] is a's count on
   * New: 9 means New's own row was kept, 1 means Old's value was copied over it.
   */
  @Test public void eachMigrationTypeMeetsRowsThatExist() throws Exception
  {
    // a: insert fails, update works; b: insert and update fail; c: insert works
    int[] moved = { 0, 1, 1, 2 }, countOfA = { 9, 9, 1, 1 };
    for (int t = 0; t < 4; ++t)
    {
      // The first pass has no station yet; later passes stop the previous one before start
      // replaces the field.
      if (t > 0) station.stop();
      // appOrdList limits the migration to PartApp, and migrationType is set to the loop index.
      BOrionMigrator m = start("Old", OLD + "<p n=\"appOrdList\" v=\"slot:/Services/PartApp\"/><p n=\"migrationType\" v=\"" + t + "\"/>");
      OrionSession s = session("Old");
      parts(s);
      s.close();
      s = session("New");
      // New already has id 1 named 'a', the same id as Old's a, and id 5 named 'b', which shares
      // only its name with Old's b (id 2); both have count 9.
      s.insert("INSERT INTO orionTest_Part (id, name, count) VALUES (1, 'a', 9)");
      s.insert("INSERT INTO orionTest_Part (id, name, count) VALUES (5, 'b', 9)");
      s.close();
      String r = migrate(m);
      assertEquals(moved[t], m.getRecordsMoved());
      // Odd types must report the success text; even types must start with the failure text built
      // with an empty argument and must contain a stack frame ("\tat ").
      assertTrue(r, t % 2 == 1 ? r.equals(text("orionMigrator.success")) : r.startsWith(Lexicon.make("orion").getText("orionMigrator.failure", new Object[] { "" })) && r.contains("\tat "));
      assertEquals(countOfA[t], query("new", "SELECT count FROM orionTest_Part WHERE name = 'a'"));
    }
  }

  @Test public void migrateRefusesAnUnsetOldOrdAndAnAppAlreadyOnTheNewDatabase() throws Exception
  {
    // No OLD fragment is passed, so oldDbOrd stays unset; migrate refuses, and getOldRdbms throws
    // an OrionException.
    BOrionMigrator m = start("Old", "");
    assertEquals(text("orionMigrator.cannotMigrateOldOrd"), migrate(m));
    try { m.getOldRdbms(); fail(); } catch (OrionException e) { }
    station.stop();

    // StockApp now already uses New, so the migrator shows the warning naming "Stock App" in its
    // result before migrate is ever called, and migrate then refuses with that warning wrapped in
    // cannotMigrateWarning.
    m = start("New", OLD);
    String w = Lexicon.make("orion").getText("warningNewDbOrdAlreadyUsed", new Object[] { "Stock App" });
    assertEquals(w, m.getResult());
    assertEquals(Lexicon.make("orion").getText("orionMigrator.cannotMigrateWarning", new Object[] { w }), migrate(m));
  }

  private BStation station;
  private String url;
}
