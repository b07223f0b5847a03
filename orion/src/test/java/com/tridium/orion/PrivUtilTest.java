/*
 * Tests of the persistent queue, the mapped operations and the session manager's spy pages. The
 * whole class shares one station, started once over a file database plus a second in-memory
 * database, Db2, with its own app. BTestApp.types is set to QueueNode and GadgetRow before start
 * and restored when the class ends. Each queue is named by a database and a name, and its items
 * are QueueNode rows, so queueAfterRestartFindsItsItems can restart the station and read them
 * back.
 */
package com.tridium.orion;

import com.tridium.orion.priv.db.DbOrionSession;
import com.tridium.orion.priv.util.IPersistentQueue;
import com.tridium.orion.priv.util.OrionQueue;
import com.tridium.orion.priv.util.OrionSessionManager;
import com.tridium.orion.test.BGadget;
import com.tridium.orion.test.BGadgetRow;
import com.tridium.orion.test.BQueueNode;
import com.tridium.orion.test.BTestApp;
import com.tridium.orion.test.TestStation;
import com.tridium.sys.Nre;

import java.nio.file.Files;
import java.util.List;

import javax.baja.agent.NoSuchAgentException;
import javax.baja.log.Log;
import javax.baja.spy.SpyDir;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.util.IFilter;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The persistent queue, mapped operations and the session spy.
 */
public class PrivUtilTest
{
  /**
   * A bog fragment passed to TestStation.start: a second HSQL database named Db2 and a second
   * TestApp whose dbOrd points at Db2.
   */
  static final String DB2 = "<p n=\"Db2\" t=\"rdbHsqlDb:HsqlDatabase\"><p n=\"url\" v=\"jdbc:hsqldb:mem:privUtil2\"/></p>" +
    "<p n=\"App2\" t=\"orionTest:TestApp\"><p n=\"dbOrd\" v=\"station:|slot:/Services/OrionService/Db2\"/></p>";

  @BeforeClass public static void boot() throws Exception
  {
    saved = BTestApp.types;
    BTestApp.types = new OrionType[] { BQueueNode.ORION_TYPE, BGadgetRow.ORION_TYPE };
    // A file database in a temp directory keeps queued items across the restart in
    // queueAfterRestartFindsItsItems.
    url = "jdbc:hsqldb:file:" + Files.createTempDirectory("orion") + "/db";
    station = TestStation.start(url, true, DB2);
  }

  @AfterClass public static void halt()
  {
    station.stop();
    BTestApp.types = saved;
  }

  static BOrionDatabase db(String id) { return BOrionService.getService().getOrionDatabase(id); }

  /**
   * Each call builds a new queue object over the QueueNode rows of that database and name.
   */
  static IPersistentQueue q(String db, String name) { return OrionQueue.makeOrionQueue(db(db), BQueueNode.ORION_TYPE, name); }

  @Test public void queueIsFifoPerNameAndDatabase()
  {
    // other differs from q only by name, q2 only by database; items put on q must not appear in
    // either.
    IPersistentQueue q = q("HsqlDatabase", "fifo"), other = q("HsqlDatabase", "other"), q2 = q("Db2", "fifo");
    q.enqueue(BString.make("x"));
    q.enqueue(new BGadget("g", "a gadget"));
    other.enqueue(BString.make("o"));
    assertEquals(2, q.size());
    assertTrue(q2.isEmpty());
    // peek returns the head without removing it, so the size stays 2.
    assertEquals("x", q.peek().toString());
    assertEquals(2, q.size());
    assertEquals("x", q.dequeue().toString());
    assertEquals("a gadget", ((BGadget)q.dequeue()).getString(BGadget.label));
    // dequeue on an empty queue returns null instead of waiting.
    assertNull(q.dequeue());
    assertEquals("o", other.dequeue().toString());

    // Made with the extra false argument; after an enqueue, load is called and the size is 1.
    IPersistentQueue late = OrionQueue.makeOrionQueue(db("HsqlDatabase"), BQueueNode.ORION_TYPE, "late", false);
    late.enqueue(BString.make("l"));
    late.load();
    assertEquals(1, late.size());
  }

  @Test public void filterFlushRemovesOnlyMatches()
  {
    IPersistentQueue q = q("HsqlDatabase", "filter");
    for (int i = 1; i <= 3; ++i) q.enqueue(BInteger.make(i));
    IFilter odd = new IFilter() { public boolean accept(Object o) { return ((BInteger)o).getInt() % 2 == 1; } };
    // With false the filter only returns the matches, 1 and 3; with true it also removes them,
    // leaving only 2.
    assertEquals(2, q.filter(odd, false).size());
    assertEquals(3, q.size());
    List got = q.filter(odd, true);
    assertEquals("[1, 3]", got.toString());
    assertEquals(1, q.size());
    assertEquals("2", q.peek().toString());
  }

  @Test public void waitsForAnItemOrTimesOut() throws Exception
  {
    final IPersistentQueue q = q("HsqlDatabase", "wait");
    long t0 = System.currentTimeMillis();
    assertNull(q.dequeue(100));
    assertNull(q.peek(100));
    // Each timed call waits its 100 ms and returns null, so together they take at least 200 ms.
    assertTrue(System.currentTimeMillis() - t0 >= 200);
    // Enqueues after about 100 ms from another thread; the dequeue below waits up to 10 s and must
    // return that item.
    new Thread() { public void run() { try { sleep(100); } catch (InterruptedException e) { } q.enqueue(BString.make("late")); } }.start();
    assertEquals("late", q.dequeue(10000).toString());
  }

  @Test public void queueAfterRestartFindsItsItems()
  {
    q("HsqlDatabase", "kept").enqueue(BString.make("k"));
    IPersistentQueue c = q("HsqlDatabase", "cleared");
    c.enqueue(BString.make("c"));
    c.clear();
    assertTrue(c.isEmpty());
    station.stop();
    // Restarts on the same file url and with the same Db2 fragment; the static field now holds the
    // new station for the other tests.
    station = TestStation.start(url, true, DB2);
    assertEquals(1, q("HsqlDatabase", "kept").size());
    assertEquals("k", q("HsqlDatabase", "kept").dequeue().toString());
    // The cleared queue is still empty after the restart, so clear removed its stored rows.
    assertTrue(q("HsqlDatabase", "cleared").isEmpty());
  }

  @Test public void mappedOperationsGoThroughTheAgent()
  {
    OrionSession s = db("HsqlDatabase").createSession(null);
    try
    {
      BGadget g = new BGadget("s1", "first");
      s.mappedInsert(g);
      g.setString(BGadget.label, "second", null);
      s.mappedUpdate(g);
      // Reads back through a gadget with the same key "s1" and an empty label; the result is the
      // stored GadgetRow with the updated label.
      BGadgetRow row = (BGadgetRow)s.mappedRead(new BGadget("s1", ""));
      assertEquals("second", row.getString(BGadgetRow.label));
      assertTrue(s.mappedDelete(g));
      assertNull(s.mappedRead(g));
      // A plain component has no mapping agent, so the mapped insert throws NoSuchAgentException.
      try { s.mappedInsert(new BComponent()); fail(); } catch (NoSuchAgentException e) { }
    }
    finally { s.close(); }
  }

  /**
   * Walks the spy tree from Nre.spySysManagers one path segment at a time and returns the page of
   * the last directory as text.
   */
  static String page(String path) throws Exception
  {
    SpyDir d = Nre.spySysManagers;
    String[] names = path.split("/");
    for (int i = 0; i < names.length; ++i) d = d.get(names[i]);
    SpyWriter out = new SpyWriter();
    d.write(out);
    return out.toString();
  }

  @Test public void spyListsOpenClosedAndPeakSessions() throws Exception
  {
    // The page reads "Not Active" until the orion.sessionManager log is raised to TRACE below.
    assertTrue(page("orionSessionManager").contains("Not Active"));
    Log log = Log.getLog("orion.sessionManager");
    log.setSeverity(Log.TRACE);
    try
    {
      OrionSession s = db("HsqlDatabase").createSession(null);
      String id = OrionSessionManager.getSessionId((DbOrionSession)s);
      String open = page("orionSessionManager");
      assertTrue(open.contains("Open Session " + id));
      // The open session's entry includes the creating call stack, which names this test method.
      assertTrue(open.contains("spyListsOpenClosedAndPeakSessions"));
      // Pulls the number from the link in the session's row and fetches that detail page, which
      // must render without error.
      page("orionSessionManager/" + open.replaceAll("(?s).*Open Session " + id + "</td><td><a href='(\\d+)'.*", "$1"));
      s.close();
      assertFalse(page("orionSessionManager").contains("Open Session " + id));
      assertTrue(page("orionSessionManager/closed").contains("Closed Session " + id));
      assertTrue(page("orionSessionManager/peakStacks").contains("Closed Session " + id));
    }
    finally { log.setSeverity(Log.MESSAGE); }
  }

  static BStation station;
  static String url;
  static OrionType[] saved;
}
