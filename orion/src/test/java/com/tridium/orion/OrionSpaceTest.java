/*
 * Tests of the orion: space, each on its own station over HSQL, in memory or in a file. They cover
 * navigation from the space to databases, modules and types, ords and handles for each of these
 * and for rows, persisting a sync buffer, finding a session in a chain of contexts, category masks
 * that survive a restart, and the four audit modes. One test changes the static BTestApp.types, so
 * the After method restores it from the value captured when the class loaded.
 */
package com.tridium.orion;

import com.tridium.orion.priv.audit.BOrionAudit;
import com.tridium.orion.sql.PropertyValue;
import com.tridium.orion.test.BItem;
import com.tridium.orion.test.BNote;
import com.tridium.orion.test.BOwner;
import com.tridium.orion.test.BTestApp;
import com.tridium.orion.test.TestStation;
import com.tridium.sys.Nre;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.baja.category.BCategoryMask;
import javax.baja.naming.BOrd;
import javax.baja.naming.UnresolvedException;
import javax.baja.security.BPermissions;
import javax.baja.sync.SyncBuffer;
import javax.baja.sync.SyncOp;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.user.BUser;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/**
 * The orion: space: navigation, ords, sessions in contexts, security and auditing.
 */
public class OrionSpaceTest
{
  /**
   * Runs after every test: it restores the shared type list that
   * eachAuditModeAuditsChangesOfAuditableObjects replaces, and stops the station only if one was
   * started.
   */
  @After public void stop()
  {
    BTestApp.types = TYPES;
    if (station != null) station.stop();
  }

  /**
   * Returns the inserted instance, so callers can use its generated id and keys.
   */
  private static BItem item(OrionSession s, String name)
  {
    BItem i = new BItem();
    i.setName(name);
    s.insert(i);
    return i;
  }

  @Test public void navigateFromTheStation() throws Exception
  {
    station = TestStation.start("jdbc:hsqldb:mem:nav", true, "");
    BLocalOrionDatabase db = TestStation.db();
    BOrionSpace space = (BOrionSpace)BOrd.make("orion:").get();
    assertSame(db, space.getRootComponent().get("HsqlDatabase"));
    assertSame(db, space.getOrionDatabase("HsqlDatabase"));
    assertSame(db, space.getOrionDatabase(db.getRdbms()));
    assertEquals(Arrays.asList(db), Arrays.asList(space.getOrionDatabases()));
    BOrionModule m = db.getModule("orionTest");
    // The space lists the test module first, then the orion module.
    assertEquals(Arrays.asList(m, db.getModule("orion")), Arrays.asList(space.listModules(db)));
    assertEquals(3, space.listTypes(db, m).length);
    // 3 types come from orionTest, and the other 2 of the 5 come from the orion module.
    assertEquals(5, space.listTypes(db, null).length);
    assertSame(m.getType("Item"), db.getType(BItem.ORION_TYPE));
    assertSame(m.getType("Item"), db.getType(BItem.TYPE.getTypeSpec()));
    assertSame(BItem.ORION_TYPE, db.getType(BItem.ORION_TYPE.getOrionTypeId()));
    assertSame(db, space.getOrionDatabaseForApp(BOrd.make("station:|slot:/Services/TestApp")));
    // An app that is not in the station has no database, so the space returns null.
    assertNull(space.getOrionDatabaseForApp(new BTestApp()));
  }

  @Test public void ordsOfEachKindResolveAndFindTheirObjectsByHandle()
  {
    station = TestStation.start("jdbc:hsqldb:mem:ords", true, "");
    BLocalOrionDatabase db = TestStation.db();
    OrionSession s = db.createSession(null);
    // The name contains '/', ',', '=' and '|', which the ords built from it below must escape.
    BItem a = item(s, "a/b,c=d|e");
    BOrionType type = db.getType(BItem.ORION_TYPE);
    BOrionObject read = (BOrionObject)s.read(a);
    BComponent[] all = { db, type.getModule(), type, read };
    BOrd[] ords = { db.getOrdInSpace(), type.getModule().getOrdInSpace(), type.getOrdInSpace(), read.getOrdInSpace() };
    // A row's ord is the type's ord followed by "id=" and the row's id.
    assertEquals("orion:/HsqlDatabase/orionTest/Item/id=" + a.getId(), ords[3].toString());
    // For each of the database, module, type and row, the ord resolves to a component with that
    // handle, equals its handle, is found again by findByHandle, and with an "orion:|" prefix
    // gives the normalized nav ord.
    for (int i = 0; i < all.length; ++i)
    {
      assertEquals(ords[i], ((BComponent)ords[i].get()).getHandle());
      assertEquals(ords[i], all[i].getHandle());
      assertEquals(ords[i], db.getOrionSpace().findByHandle(all[i].getHandle(), false).getHandle());
      assertEquals(BOrd.make("orion:|" + ords[i]).normalize(), all[i].getNavOrd());
    }
    // A view suffix after a type's ord still resolves to the type itself.
    assertSame(type, BOrd.make(type.getOrdInSpace() + "|view:orion:OrionTypeSummary").get());

    // by other properties than the keys, escaped
    PropertyValue[] byName = { new PropertyValue(BItem.name, BString.make(a.getName())) };
    // Builds an ord that finds the row by its name instead of its id; its text is the type ord
    // plus the encoded name.
    BOrd ord = BOrionScheme.makeOrdInSession(db.getOrdInSpace(), BItem.ORION_TYPE, byName);
    assertEquals(a.getId(), ((BItem)ord.get()).getId());
    assertEquals(ords[2] + "/" + BOrionScheme.encodePropertiesToString(a, new Property[] { BItem.name }), ord.toString());
    s.delete(a);
    // After the row is deleted, the ord by name no longer resolves, just as an ord to an unknown
    // path does not.
    try { ord.get(); fail(); } catch (UnresolvedException e) { }
    try { BOrd.make("orion:/HsqlDatabase/nowhere").get(); fail(); } catch (UnresolvedException e) { }
    s.close();
  }

  @Test public void syncBufferPersistsTheSetsOfEachObject() throws Exception
  {
    station = TestStation.start("jdbc:hsqldb:mem:sync", true, "");
    OrionSession s = TestStation.db().createSession(null);
    // a and b are the rows as read back through the session, so the sync ops below change objects
    // the space can persist.
    final BItem a = (BItem)s.read(BItem.ORION_TYPE, PropertyValue.makeKeys(item(s, "a")));
    final BItem b = (BItem)s.read(BItem.ORION_TYPE, PropertyValue.makeKeys(item(s, "b")));
    SyncBuffer sb = TestStation.db().getOrionSpace().makeSyncBuffer(false);
    sb.add(new SyncOp(a, 115) { public void commit(Context cx) { a.setName("a2"); } });
    sb.add(new SyncOp(b, 115) { public void commit(Context cx) { b.setName("b2"); } });
    // A single commit runs both ops, and each renamed row is persisted, as the fresh reads below
    // show.
    sb.commit();
    assertEquals("a2", ((BItem)s.read(BItem.ORION_TYPE, PropertyValue.makeKeys(a))).getName());
    assertEquals("b2", ((BItem)s.read(BItem.ORION_TYPE, PropertyValue.makeKeys(b))).getName());
    s.close();
  }

  @Test public void sessionsAreFoundInContextChains()
  {
    station = TestStation.start("jdbc:hsqldb:mem:cx", false, "");
    OrionSession s = TestStation.db().createSession(null);
    // The session sits two contexts deep, so both lookups must follow the chain of contexts.
    Context cx = new BasicContext(new BasicContext(s));
    assertSame(s, BOrionSpace.getSessionFromContext(cx));
    assertSame(s, BOrionSpace.findSessionInContext(cx));
    assertNull(BOrionSpace.findSessionInContext(new BasicContext()));
    // On a context without a session, find returns null while get throws an OrionException.
    try { BOrionSpace.getSessionFromContext(new BasicContext()); fail(); } catch (OrionException e) { }
    s.close();
  }

  @Test public void masksHideRowsAndComeBackAfterARestart() throws Exception
  {
    Path dir = Files.createTempDirectory("orion"), file = dir.resolve("config.bog");
    // A file database in a temp directory lets the rows and the masks outlive the restart below.
    station = TestStation.start("jdbc:hsqldb:file:" + dir + "/db", true, "");
    BLocalOrionDatabase db = TestStation.db();
    OrionSession s = db.createSession(null);
    item(s, "a");
    s.insert(new BOwner());
    s.close();
    db.setCategoryMask(BCategoryMask.make("3"), null);
    db.getModule("orionTest").setCategoryMask(BCategoryMask.make("2"), null);
    db.getType(BItem.ORION_TYPE).setCategoryMask(BCategoryMask.make("1"), null);
    // Stops the station and saves it to the bog file, then loads and starts it again from that
    // file.
    Nre.stop(station, file);
    station = Nre.load(file);
    station.start();

    db = TestStation.db();
    assertEquals("3", db.getCategoryMask().encodeToString());
    assertEquals("2", db.getModule("orionTest").getCategoryMask().encodeToString());
    assertEquals("1", db.getType(BItem.ORION_TYPE).getCategoryMask().encodeToString());
    // The user has rights in category 2 only: Item's type mask 1 hides all items, while Owner
    // stays visible under the module mask 2.
    BUser u = new BUser("op", false);
    u.grant(2, BPermissions.make(BPermissions.OPERATOR_READ | BPermissions.OPERATOR_WRITE));
    s = db.createSession(new BasicContext(u));
    assertEquals(0, s.scan(BItem.ORION_TYPE).toArray().length);
    assertEquals(1, s.scan(BOwner.ORION_TYPE).toArray().length);
    // The user is granted read on category 1 after the session was made, and the session sees the
    // change: the item is now visible but the update has no effect and the delete returns false.
    u.grant(1, BPermissions.make(BPermissions.OPERATOR_READ));
    BItem a = (BItem)s.scan(BItem.ORION_TYPE).toArray()[0];
    a.setCount(5);
    s.update(a);
    assertFalse(s.delete(a));
    s.close();
    s = db.createSession(null);
    // A session with no user still reads count 0, so the update by the read-only user never
    // reached the row.
    assertEquals(0, ((BItem)s.read(a)).getCount());
    s.close();
  }

  @Test public void eachAuditModeAuditsChangesOfAuditableObjects()
  {
    // The station's test app holds only Note, the type whose changes are audited here.
    BTestApp.types = new OrionType[] { BNote.ORION_TYPE };
    station = TestStation.start("jdbc:hsqldb:mem:audit", true, "");
    OrionSession s = TestStation.db().createSession(new BasicContext(new BUser("ann", true)));
    PrintStream err = System.err;
    // Modes 0 to 3: bit 1 expects 4 "[orion]" lines on System.err, and bit 2 expects 4 audit rows,
    // one per insert, update, update and delete.
    for (int mode = 0; mode < 4; ++mode)
    {
      BOrionService.getService().setAuditMode(BAuditMode.make(mode));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // System.err is swapped for a buffer while the changes run and is restored in the finally
      // block, even if a change throws.
      System.setErr(new PrintStream(out, true));
      BNote n = new BNote();
      try
      {
        n.set(BNote.text, BString.make("a"));
        s.insert(n);
        n.set(BNote.text, BString.make("b"));
        s.update(n);
        n.set(BNote.text, BString.make("c"));
        s.update(n);
        s.delete(n);
      }
      finally { System.setErr(err); }
      // split with limit -1 keeps trailing empty pieces, so the number of pieces minus 1 equals
      // the number of "[orion]" marks: (mode & 1) * 4 gives 4 for modes 1 and 3, 0 otherwise.
      assertEquals(mode + ": " + out, (mode & 1) * 4, out.toString().split("\\[orion\\]", -1).length - 1);
      BIOrionObject[] rows = s.scan(BOrionAudit.ORION_TYPE).toArray();
      assertEquals((mode & 2) * 2, rows.length);
      // Clears the audit rows so that the next mode starts counting from zero.
      s.delete("DELETE FROM orion_OrionAudit");
      if (rows.length == 0) continue;
      // rows[2] is the second update, which changed the text from b to c; rows[0] and rows[3] are
      // the create and the delete.
      BOrionAudit r = (BOrionAudit)rows[2];
      assertEquals("ann orionTest:Note id=" + n.get(BNote.id) + " Modified text b c", r.getUserName() + " " + r.getObjectType() +
        " " + r.getObjectName() + " " + r.getOperation() + " " + r.getPropertyName() + " " + r.getOldValue() + " " + r.getNewValue());
      assertEquals("Created", ((BOrionAudit)rows[0]).getOperation());
      assertEquals("Deleted", ((BOrionAudit)rows[3]).getOperation());
    }
    s.close();
    // The mode is still 3, yet an insert through a session with no user leaves no audit row.
    s = TestStation.db().createSession(null);
    s.insert(new BNote());
    assertEquals(0, s.scan(BOrionAudit.ORION_TYPE).toArray().length);
    s.close();
  }

  /**
   * Captured when the class loads, before any test changes BTestApp.types.
   */
  static final OrionType[] TYPES = BTestApp.types;
  BStation station;
}
