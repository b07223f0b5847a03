/*
 * Copies the records of every Orion type served by a chosen set of apps from an old RDBMS-backed
 * Orion database into the database this component points at, then records each app's schema
 * version there and repoints the apps at it. The migrate action is handed to its own thread by
 * post, and doMigrate runs the whole job: it checks preconditions, collects apps and their types
 * through getOrionApps and getOrionTypes, pages records across, and settles insert conflicts
 * according to migrationType. The warning field is shared state: getOrionTypes sets it, while
 * doMigrate and orionReady read it. Progress and outcome are reported through the transient
 * recordsMoved and result properties.
 */
package com.tridium.orion.priv.migrate;

import com.tridium.bql.cursor.BogCursor;
import com.tridium.orion.BAbstractOrionApp;
import com.tridium.orion.BIOrionApp;
import com.tridium.orion.BLocalOrionDatabase;
import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.BOrionObject;
import com.tridium.orion.BOrionSpace;
import com.tridium.orion.BSchemaVersion;
import com.tridium.orion.OrionCursor;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionSession;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.audit.BOrionAudit;
import com.tridium.orion.priv.db.DbOrionSession;
import com.tridium.orion.priv.db.sql.Insert;
import com.tridium.orion.priv.model.SortingUtil;
import com.tridium.orion.priv.util.BOrionAppVersion;
import com.tridium.orion.priv.util.CountingUtil;
import com.tridium.orion.sql.BPage;
import com.tridium.orion.sql.BSqlQuery;
import com.tridium.orion.sql.PropertyValue;
import com.tridium.util.ThrowableUtil;

import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.naming.SlotPath;
import javax.baja.rdb.BRdbms;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;
import javax.baja.util.Lexicon;

public class BOrionMigrator
  extends BAbstractOrionApp
{
////////////////////////////////////////////////////////////////
// Property
////////////////////////////////////////////////////////////////
  
  private static BFacets options = BFacets.make("lexicon", "orion");

  /**
   * Ordinals 0 to 3 are the conflict policies that doMigrate tests by number: 0 New Database, 1
   * Insert Only, 2 Overwrite, 3 Force Overwrite.
   */
  public static BEnumRange migrationTypeRange = BEnumRange.make(null, new int[] { 0, 1, 2, 3 }, new String[] { SlotPath.escape("New Database"), SlotPath.escape("Insert Only"), SlotPath.escape("Overwrite"), SlotPath.escape("Force Overwrite") }, 4, options);

  /**
   * The source database, which must resolve to an rdb:Rdbms; doMigrate refuses to run while it is
   * null.
   */
  public static final Property oldDbOrd = newProperty(0, BOrd.NULL, BFacets.make("targetType", "rdb:Rdbms"));
  
  public BOrd getOldDbOrd() { return (BOrd)get(oldDbOrd); }
  public void setOldDbOrd(BOrd v) { set(oldDbOrd, v, null); }

  /**
   * When left as BOrdList.NULL, every installed Orion app except migrators is migrated and audit
   * records are included as well.
   */
  public static final Property appOrdList = newProperty(0, BOrdList.NULL, BFacets.make(BFacets.make("multiLine", true), BFacets.make("targetType", "orion:IOrionApp")));
  
  public BOrdList getAppOrdList() { return (BOrdList)get(appOrdList); }
  public void setAppOrdList(BOrdList v) { set(appOrdList, v, null); }

  /**
   * Defaults to ordinal 0, so by default any insert failure aborts the run.
   */
  public static final Property migrationType = newProperty(0, BDynamicEnum.make(0, migrationTypeRange), BFacets.make(BFacets.make("range", migrationTypeRange), BFacets.make("fieldEditor", "workbench:FrozenEnumFE")));
  
  public BDynamicEnum getMigrationType() { return (BDynamicEnum)get(migrationType); }
  public void setMigrationType(BDynamicEnum v) { set(migrationType, v, null); }

  public static final Property recordsMoved = newProperty(Flags.READONLY|Flags.TRANSIENT, 0, null);
  
  public int getRecordsMoved() { return getInt(recordsMoved); }
  public void setRecordsMoved(int v) { setInt(recordsMoved, v, null); }

  public static final Property result = newProperty(Flags.READONLY|Flags.TRANSIENT, "", BFacets.make("multiLine", true));
  
  public String getResult() { return getString(result); }
  public void setResult(String v) { setString(result, v, null); }

  public static final Action migrate = newAction(144, null);
  
  public void migrate() { invoke(migrate, null, null); }
  
////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////
  public BOrionMigrator()
  {
  }
    
  public Type getType() { return TYPE; }

  /**
   * Starts a new thread for each invoked action and returns no future, so a long migration does
   * not block whoever invoked it.
   */
  public IFuture post(Action action, BValue argument, Context cx)
  {
    new Thread(new Invocation(this, action, argument, cx)).start();
    return null;
  }

  /**
   * Stops with a lexicon message in result if the status is not ok, the old ORD is null, or an
   * earlier getOrionTypes call left a warning.
   */
  public void doMigrate(Context cx)
  {
    if (!getStatus().isOk())
    {
      setResult(Lexicon.make("orion", cx).getText("orionMigrator.cannotMigrateStatus"));
      return;
    }
    if (getOldDbOrd().isNull())
    {
      setResult(Lexicon.make("orion", cx).getText("orionMigrator.cannotMigrateOldOrd"));
      return;
    }
    if (warning != null)
    {
      setResult(Lexicon.make("orion", cx).getText("orionMigrator.cannotMigrateWarning", new Object[] {warning}));
      return;
    }
    try
    {
      OrionSession newSession = getOrionDatabase().createSession(null);
      OrionSession oldSession = null;
      setRecordsMoved(0);
      try
      {
        oldSession = getOldOrionDatabase().createSession(null);
        Array types = new Array(OrionType.class);
        // Calling getOrionTypes can also set warning for any app whose database ORD already equals
        // this component's dbOrd, and such an app's types are left out.
        OrionType[] t = getOrionTypes();
        if (t.length == 0)
        {
          setResult(Lexicon.make("orion", cx).getText("orionMigrator.noTypesToMigrate"));
          return;
        }
        // Types are sorted against the old database before copying, so the order comes from
        // SortingUtil rather than from the order the apps list them in.
        types.addAll(
            SortingUtil.sortTypes(oldSession.getOrionDatabase(), t));
        // Audit records are appended last, and only when migrating all apps.
        if (getAppOrdList().equals(BOrdList.NULL))
          types.add(BOrionAudit.ORION_TYPE);
        t = (OrionType[])types.trim();
        
        for (int i = 0; i < t.length; i++)
        {
          // stop paging when a page yields no records
          int pageStart = -1;
          // The loop ends when j reaches count or when a page adds nothing. For example, with
          // count 12000 and page size 5000, pages start at 0, 5000 and 10000, and j ends at 12000.
          // If a page returns no rows, j stays equal to pageStart and the loop stops.
          int count = CountingUtil.getCount(t[i], oldSession);
          for (int j = 0; j < count && j != pageStart; )
          {
            pageStart = j;
            // get a page of records from old and put them in new
            BSqlQuery q = BSqlQuery.make(t[i]);
            q.page(new BPage(j, MAX_RESULT_SIZE));
            OrionCursor c = oldSession.select(q);
            while (c.next())
            {
              j++;
              BOrionObject obj = (BOrionObject)c.get();
              try
              {
                // The copy keeps the source keys, so a row whose key already exists makes the
                // insert throw and falls into the conflict handling below.
                new Insert((DbOrionSession)newSession).insertWithKeys((BOrionObject)obj.newCopy());
              }
              catch (Exception e)
              {
                if (getMigrationType().getOrdinal() == 0)
                  throw e;

                // Insert Only skips the existing row and does not count it as moved.
                if (getMigrationType().getOrdinal() == 1) // INSERT ONLY
                  continue;
           
                try
                {
                  // Overwrite and Force Overwrite replace the existing row. A failed update aborts
                  // the run under Overwrite, but under Force Overwrite the record is skipped
                  // without being counted.
                  newSession.update((BOrionObject)obj.newCopy(), true);
                }
                catch (Exception ex)
                {
                  if (getMigrationType().getOrdinal() == 2) // OVERWRITE
                    throw ex; 
                  
                  if (getMigrationType().getOrdinal() == 3) // FORCE OVERWRITE
                    continue;
                }
              }
              // The count is reached after a successful insert or a successful overwrite.
              setRecordsMoved(getRecordsMoved() + 1);
            }
            c.close();
          }
        }
        
        // record app schema versions and point the apps at the new database
        BIOrionApp[] apps = getOrionApps();
        for (int i = 0; i < apps.length; i++)
        {
          BComponent app = (BComponent)apps[i];
          BSchemaVersion version = apps[i].getSchemaVersion();
          // Version rows are looked up by the app's type spec, so rerunning a migration updates
          // the existing row instead of adding a second one.
          BOrionAppVersion av = (BOrionAppVersion)newSession.read(BOrionAppVersion.ORION_TYPE, new PropertyValue(BOrionAppVersion.app, app.getType().getTypeSpec()));
          if (av == null)
          {
            av = new BOrionAppVersion();
            av.setApp(app.getType().getTypeSpec());
            av.setSchemaVersion(version);
            newSession.insert(av);
          }
          else
          {
            av.setSchemaVersion(version);
            newSession.update(av);
          }
          // Repoints the app's database property at this component's dbOrd once its schema version
          // is recorded.
          app.set(getOrionAppProperty(app), getDbOrd());
        }
      }
      finally
      {
        // Both sessions are closed even when an early return or an exception leaves the method.
        if (newSession != null)
          newSession.close();
        if (oldSession != null)
          oldSession.close();
      }
      
      setResult(Lexicon.make("orion", cx).getText("orionMigrator.success"));
    }
    catch (Exception e)
    {
      setResult(Lexicon.make("orion", cx).getText("orionMigrator.failure", new Object[] {ThrowableUtil.dumpToString(e)}));
      e.printStackTrace();
    }
  }
  
  /**
   * Get the old Rdbms
   */
  public BRdbms getOldRdbms()
  {
    // The ORD is resolved relative to this component.
    if (getOldDbOrd().isNull())
      throw new OrionException("Database ORD not configured.");
    else
      return (BRdbms)getOldDbOrd().resolve(this).get();
  }
  
  /**
   * Get the old Database.
   */
  public BOrionDatabase getOldOrionDatabase()
  {
    BRdbms rdbms = getOldRdbms();
    // The Orion space wraps the old Rdbms in an Orion database through the orion: scheme.
    BOrionSpace space = (BOrionSpace)BOrd.make("orion:").resolve(this).get();
    return space.getOrionDatabase(rdbms);
  }  
  
  /**
   * Get all installed OrionApps.
   */
  public BIOrionApp[] getAllOrionApps()
  {
    Array apps = new Array(BIOrionApp.class);
    BogCursor cur = new BogCursor(Sys.getStation(), 99, new Type[] { BIOrionApp.TYPE }, false, null);
    while (cur.next())
    {
      BIOrionApp app = (BIOrionApp)cur.get();
      // Migrators are Orion apps themselves, so they are excluded here to keep them from migrating
      // their own or each other's data.
      if (app instanceof BOrionMigrator)
        continue;
      apps.add(app);
    }
    return (BIOrionApp[])apps.trim();
  }
  
  /**
   * Get the Orion Apps we are using for this migration.
   */
  public BIOrionApp[] getOrionApps()
  {
    Array apps = new Array(BIOrionApp.class);
    BOrdList ords = getAppOrdList();
    if (ords.equals(BOrdList.NULL))
    {
      return getAllOrionApps();
    }
    for (int i = 0; i < ords.size(); i++)
    {
      // Each entry is resolved under the station scheme, so the list holds station-relative ORDs,
      // and each target is cast to BIOrionApp.
      BIOrionApp app = (BIOrionApp)BOrd.make("station:|" + ords.get(i)).get();
      apps.add(app);
    }
    return (BIOrionApp[])apps.trim();
  }
  
  /**
   * Get all OrionTypes supported by all of the ORION apps.
   */
  public OrionType[] getOrionTypes()
  {
    Array types = new Array(OrionType.class);
    BIOrionApp[] apps = getOrionApps();
    for (int i = 0; i < apps.length; i++)
    {
      BComponent c = (BComponent)apps[i];
      BOrd db = (BOrd)c.get(getOrionAppProperty(c));
      // An app already pointing at the target database is skipped, and only the last such app's
      // name remains in warning.
      if (!db.isNull() && db.equals(getDbOrd()))
        warning = Lexicon.make("orion").getText("warningNewDbOrdAlreadyUsed", new Object[] {c.getDisplayName(null)});
      else
        types.addAll(apps[i].getOrionTypes());
    }
    return (OrionType[])types.trim();
  }
  
  /**
   * Get the property that holds the app's database ORD.
   */
  Property getOrionAppProperty(BComponent c)
  {
    // The database property is found in one of three ways: the inherited dbOrd for
    // BAbstractOrionApp subclasses, any slot with the same name, or else the first frozen BOrd
    // property whose targetType facet is rdb:Rdbms.
    if (c instanceof BAbstractOrionApp)
      return BAbstractOrionApp.dbOrd;
    else if (c.get(BAbstractOrionApp.dbOrd.getName()) != null)
      return c.getProperty(BAbstractOrionApp.dbOrd.getName());
    else
    {
      Property[] frz = c.getFrozenPropertiesArray();
      for (int i = 0; i < frz.length; i++)
      {
        if (frz[i].getType().equals(BOrd.TYPE) && frz[i].getFacets().gets("targetType", "").equals("rdb:Rdbms"))
        {
          return frz[i];
        }
      }
      // An app with none of these has no database property to read or repoint.
      throw new IllegalStateException("Cannot find BIOrionApp database property");
    }
  }
  
////////////////////////////////////////////////////////////////
// Lifecycle
////////////////////////////////////////////////////////////////
  public Type[] getServiceTypes() { return new Type[] { BOrionMigrator.TYPE }; }
  
  public void changed(Property property, Context cx)
  {
    // Once the station is running, changing the app list puts this component into a fatal
    // configuration state with the appOrdListChanged message.
    if (!isRunning())
      return;
    else if (property.equals(appOrdList) && Sys.getStation().isRunning())
      configFatal(Lexicon.make("orion", cx).getText("appOrdListChanged"));
    super.changed(property, cx);
  }
  
  @Override
  public void orionReady(BOrionDatabase db)
  {
    // Surfaces a warning gathered earlier so that the user sees why migrate would refuse to run.
    if (warning != null)
      setResult(warning);
    super.orionReady(db);
  }
  
  /**
   * No schema upgrade is performed, because the migrator owns no Orion types of its own.
   */
  @Override
  public void performSchemaUpgrade(BLocalOrionDatabase db, BSchemaVersion v)
    throws Exception
  {
  }

  @Override
  public BSchemaVersion getSchemaVersion()
  {
    return BSchemaVersion.DEFAULT;
  }
  
  private String warning;

  @Override
  public String getDisplayName(Slot slot, Context cx)
  {
    // The inherited dbOrd slot is labelled as the new database in editors, to set it apart from
    // oldDbOrd.
    if (slot.equals(dbOrd))
      return Lexicon.make("orion", cx).getText("newDbOrd");
    else
      return super.getDisplayName(slot, cx);
  }

  public BIcon getIcon() { return icon; }
  private static final BIcon icon = BIcon.std("move.png");

  public static final Type TYPE = Sys.loadType(BOrionMigrator.class);

  /**
   * The page size is read from the niagara.query.maxResultSize system property and defaults to
   * 5000 records per page.
   */
  public static final int MAX_RESULT_SIZE = Integer.getInteger("niagara.query.maxResultSize", 5000).intValue();
}
