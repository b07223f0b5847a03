/*
 * Client-side Orion session that sends every database operation over the channel of its owning fox
 * database. DDL, raw SQL, commit/rollback, existence checks and query-based update/delete go to
 * the channel's requestHandler, while object reads, writes, selects, scans and linked scans go to
 * its circuitHandler. Nearly every operation first rejects a closed session, then passes an
 * OrionException through unchanged and wraps any other exception in a new OrionException. The
 * session id starts at an initial marker, takes the value given to open, and becomes the closed
 * marker only through close on an unopened session or through closed(). Mapped operations convert
 * a plain BObject with a MapHelper and then take the ordinary insert, read, update or delete path.
 */
package com.tridium.orion.priv.fox;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.OrionCursor;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionSession;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.util.MapHelper;
import com.tridium.orion.sql.BSqlUpdate;
import com.tridium.orion.sql.BatchStatement;
import com.tridium.orion.sql.PropertyValue;

import javax.baja.query.BExpression;
import javax.baja.query.BQuery;
import javax.baja.rdb.BRdbms;
import javax.baja.rdb.RdbmsContext;
import javax.baja.rdb.ddl.DdlCommand;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;

public class FoxOrionSession implements OrionSession
{
    public BOrionDatabase getOrionDatabase()
    {
        return db;
    }

    /**
     * Resolved lazily and cached for the life of the session: the first call asks the request
     * handler for the RDBMS type spec, builds a local BRdbms from it and keeps its RdbmsContext,
     * so later calls make no request.
     */
    public RdbmsContext getRdbmsContext()
    {
        checkClosed();
        if (rdbmsContext == null)
        {
            try
            {
                // A spec whose instance is not a BRdbms fails the cast here and is reported
                // through the generic wrapping catch below.
                BRdbms rdbms = (BRdbms)db.getChannel().requestHandler.getRdbmsTypeSpec(this).getInstance();
                rdbmsContext = rdbms.getRdbmsContext();
            }
            catch (OrionException ex)
            {
                // Rethrown as is so an OrionException from the handler is not wrapped a second
                // time.
                throw ex;
            }
            catch (Exception ex)
            {
                throw new OrionException("Operation failed.", ex);
            }
        }
        return rdbmsContext;
    }

    /**
     * Stores the id that the session then carries on every request; a session that is already
     * closed cannot be reopened, because checkClosed throws first.
     */
    void open(int sessionId)
    {
        checkClosed();
        this.sessionId = sessionId;
    }

    public int getSessionId()
    {
        return sessionId;
    }

    /**
     * Only the local flag changes; this method sends no request when it is set.
     */
    public void setAutoCommit(boolean autoCommit)
    {
        checkClosed();
        this.autoCommit = autoCommit;
    }

    public boolean getAutoCommit()
    {
        return autoCommit;
    }

    /**
     * Returns quietly on a closed session instead of throwing, and because isOpen is true in the
     * initial state, a session that was never opened still forwards the commit.
     */
    public void commit()
    {
        if (!isOpen()) return;
        try { db.getChannel().requestHandler.commit(this); }
        catch (OrionException ex) { throw ex; }
        catch (Exception ex) { throw new OrionException("Operation failed.", ex); }
    }

    public void rollback()
    {
        if (!isOpen()) return;
        try { db.getChannel().requestHandler.rollback(this); }
        catch (OrionException ex) { throw ex; }
        catch (Exception ex) { throw new OrionException("Operation failed.", ex); }
    }

    /**
     * True both before open is called and after it; only the closed marker makes it false.
     */
    public boolean isOpen()
    {
        return sessionId != SESSION_CLOSED;    
    }

    /**
     * Lets a session in the initial state through, so operations may run before open has assigned
     * an id.
     */
    private final void checkClosed()
    {
        if (sessionId == SESSION_CLOSED)
            throw new OrionException("Session has been closed.");   
    }

    /**
     * A never-opened session is marked closed locally, and the isOpen test then returns without
     * any request. For an opened session the handler is asked to close it, but the id is not
     * changed here, so the session counts as open until closed() runs.
     */
    public void close()
    {
        if (sessionId == SESSION_INIT) sessionId = SESSION_CLOSED;
        if (!isOpen()) return;
        try { db.getChannel().requestHandler.closeSession(this); }
        catch (OrionException ex) { throw ex; }
        catch (Exception ex) { throw new OrionException("Operation failed.", ex); }
    }

    /**
     * Marks the session closed with no remote call; from then on checked methods throw, and
     * commit, rollback and close return without doing anything.
     */
    public void closed()
    {
        sessionId = SESSION_CLOSED;
    }

//// DDL Methods ///////////////////////////////////////////////////////////////

    public void invokeDdl(DdlCommand ddl)
    {
        checkClosed();
        // The DDL text is rendered locally for this session's RDBMS, which may trigger the lazy
        // context lookup, and only the resulting string is sent.
        try { db.getChannel().requestHandler.invokeDdl(this, ddl.getDdl(getRdbmsContext())); }
        catch (OrionException ex) { throw ex; }
        catch (Exception ex) { throw new OrionException("Operation failed.", ex); }
    }

//// DML Methods ///////////////////////////////////////////////////////////////

// Insert

    public void insert(BIOrionObject object)
    {
        checkClosed();
        try { db.getChannel().circuitHandler.insert(this, object); }
        catch (OrionException ex) { throw ex; }
        catch (Exception ex) { throw new OrionException("Operation failed.", ex); }
    }

    public int insert(String sql)
    {
        // A null parameter array is passed straight through to the handler to mean a statement
        // with no bound parameters.
        return insert(sql, null);
    }

    public int insert(String sql, BSimple[] params)
    {
        checkClosed();
        try { return db.getChannel().requestHandler.insertRaw(this, sql, params); }
        catch (OrionException ex) { throw ex; }
        catch (Exception ex) { throw new OrionException("Operation failed.", ex); }
    }

    public void mappedInsert(BObject baja)
    {
        // The closed check happens inside insert, after MapHelper has already converted the
        // object.
        insert(mapHelper.mapForInsert(baja));
    }

// Read

    public boolean exists(BIOrionObject object)
    {
        checkClosed();
        // Keys are taken from the object's own key property values, so only its identity is sent,
        // not its other fields.
        try { return db.getChannel().requestHandler.exists(this, object.getOrionType(), PropertyValue.makeKeys(object)); }
        catch (OrionException ex) { throw ex; }
        catch (Exception ex) { throw new OrionException("Operation failed.", ex); }
    }

    public boolean exists(OrionType ot, PropertyValue[] keys)
    {
        checkClosed();
        try { return db.getChannel().requestHandler.exists(this, ot, keys); }
        catch (OrionException ex) { throw ex; }
        catch (Exception ex) { throw new OrionException("Operation failed.", ex); }
    }

    /**
     * Returns the mapped Orion object filled in from the database, or null when no row matched;
     * the BObject passed in is not returned.
     */
    public BIOrionObject mappedRead(BObject baja)
    {
        checkClosed();
        BIOrionObject object = mapHelper.mapForRead(baja);
        if (read(object) == null) return null;
        return object;
    }

    /**
     * Fills the caller's object in place instead of returning the handler's copy, so references
     * the caller holds see the loaded values; when nothing is found it returns null and leaves the
     * object untouched.
     */
    public BIOrionObject read(BIOrionObject object)
    {
        checkClosed();
        try
        {
            BIOrionObject res = db.getChannel().circuitHandler.read(this, object);
            if (res == null) return null;
            copyAfterRead(object, res);
            return object;
        }
        catch (OrionException ex) { throw ex; }
        catch (Exception ex) { throw new OrionException("Operation failed.", ex); }
    }

    /**
     * Both types must be equal before copying, and the copy is then attached to this session's
     * database.
     */
    private final void copyAfterRead(BIOrionObject dest, BIOrionObject source)
    {
        OrionType t1 = dest.getOrionType();
        OrionType t2 = source.getOrionType();
        if (!t1.equals(t2))
            throw new OrionException("Type mismatch: " + t1 + " != " + t2);
        dest.copyFrom(source);
        dest.setOrionDatabase(getOrionDatabase());
    }

    public BIOrionObject read(OrionType ot, BSimple primaryKey)
    {
        checkClosed();
        // Unlike read(BIOrionObject), the handler's object is returned directly, with no type
        // check and no database attached here.
        try { return db.getChannel().circuitHandler.read(this, ot, primaryKey); }
        catch (OrionException ex) { throw ex; }
        catch (Exception ex) { throw new OrionException("Operation failed.", ex); }
    }

    public BIOrionObject read(OrionType ot, PropertyValue key)
    {
        // A single key is sent as a one-element array through the multi-key overload.
        return read(ot, new PropertyValue[] {key});
    }

    public BIOrionObject read(OrionType ot, PropertyValue[] keys)
    {
        checkClosed();
        try { return db.getChannel().circuitHandler.read(this, ot, keys); }
        catch (OrionException ex) { throw ex; }
        catch (Exception ex) { throw new OrionException("Operation failed.", ex); }
    }

    public BIOrionObject read(OrionType ot, String sql)
    {
        checkClosed();
        try { return db.getChannel().circuitHandler.readRaw(this, ot, sql); }
        catch (OrionException ex) { throw ex; }
        catch (Exception ex) { throw new OrionException("Operation failed.", ex); }
    }

    public BIOrionObject read(OrionType ot, String sql, BSimple[] params)
    {
        checkClosed();
        try { return db.getChannel().circuitHandler.preadRaw(this, ot, sql, params); }
        catch (OrionException ex) { throw ex; }
        catch (Exception ex) { throw new OrionException("Operation failed.", ex); }
    }

    /**
     * Every match is loaded into an array before the count is checked: none gives null, one gives
     * that object, and, for example, three matches throw rather than returning the first.
     */
    public BIOrionObject read(BQuery q)
    {
        checkClosed();
        try
        {
            BIOrionObject[] array = db.getChannel().circuitHandler.qselect(this, q).toArray();
            switch (array.length)
            {
                case 0  : return null;
                case 1  : return array[0];
                // This exception is raised inside the try block, so the OrionException catch below
                // passes it on unwrapped.
                default : throw new OrionException("More than one object found");
            }
        }
        catch (OrionException ex) { throw ex; }
        catch (Exception ex) { throw new OrionException("Operation failed.", ex); }
    }

// Update

    public int update(BSqlUpdate sql)
    {
        checkClosed();
        try { return db.getChannel().requestHandler.qupdate(this, sql); }
        catch (OrionException ex) { throw ex; }
        catch (Exception ex) { throw new OrionException("Operation failed.", ex); }
    }

    public int update(String sql)
    {
        return update(sql, null);
    }

    public int update(String sql, BSimple[] params)
    {
        checkClosed();
        try { return db.getChannel().requestHandler.updateRaw(this, sql, params); }
        catch (OrionException ex) { throw ex; }
        catch (Exception ex) { throw new OrionException("Operation failed.", ex); }
    }

    public void update(BIOrionObject object)
    {
        // Defaults updateAll to false and leaves its meaning to the circuit handler.
        update(object, false);
    }

    public void update(BIOrionObject object, boolean updateAll)
    {
        checkClosed();
        try { db.getChannel().circuitHandler.update(this, object, updateAll); }
        catch (OrionException ex) { throw ex; }
        catch (Exception ex) { throw new OrionException("Operation failed.", ex); }
    }

    public void mappedUpdate(BObject baja)
    {
        // The update goes through the object overload, so the closed check runs after MapHelper
        // has converted the BObject.
        update(mapHelper.mapForUpdate(baja));
    }

// Persist

    public void persist(BIOrionObject object)
    {
        checkClosed();
        try { db.getChannel().circuitHandler.persist(this, object); }
        catch (OrionException ex) { throw ex; }
        catch (Exception ex) { throw new OrionException("Operation failed.", ex); }
    }

// Delete

    public int delete(OrionType ot, BExpression where)
    {
        checkClosed();
        try { return db.getChannel().requestHandler.qdelete(this, ot, where); }
        catch (OrionException ex) { throw ex; }
        catch (Exception ex) { throw new OrionException("Operation failed.", ex); }
    }

    public int delete(String sql)
    {
        return delete(sql, null);
    }

    public int delete(String sql, BSimple[] params)
    {
        checkClosed();
        try { return db.getChannel().requestHandler.deleteRaw(this, sql, params); }
        catch (OrionException ex) { throw ex; }
        catch (Exception ex) { throw new OrionException("Operation failed.", ex); }
    }

    public boolean mappedDelete(BObject baja)
    {
        // The boolean return type means this always resolves to the delete(BIOrionObject)
        // overload, whose boolean result comes from the circuit handler.
        return delete(mapHelper.mapForDelete(baja));
    }

    public boolean delete(BIOrionObject object)
    {
        checkClosed();
        try { return db.getChannel().circuitHandler.delete(this, object); }
        catch (OrionException ex) { throw ex; }
        catch (Exception ex) { throw new OrionException("Operation failed.", ex); }
    }

// Select

    public OrionCursor select(BQuery q)
    {
        checkClosed();
        // Returns the cursor itself, without the at-most-one rule that read(BQuery) applies to the
        // same query path.
        try { return db.getChannel().circuitHandler.qselect(this, q); }
        catch (OrionException ex) { throw ex; }
        catch (Exception ex) { throw new OrionException("Operation failed.", ex); }
    }

    public OrionCursor select(OrionType type, String sql)
    {
        checkClosed();
        try { return db.getChannel().circuitHandler.select(this, type, sql); }
        catch (OrionException ex) { throw ex; }
        catch (Exception ex) { throw new OrionException("Operation failed.", ex); }
    }

    public OrionCursor select(OrionType type, String sql, BSimple[] params)
    {
        checkClosed();
        try { return db.getChannel().circuitHandler.pselect(this, type, sql, params); }
        catch (OrionException ex) { throw ex; }
        catch (Exception ex) { throw new OrionException("Operation failed.", ex); }
    }

    public OrionCursor select(OrionType ot, PropertyValue key)
    {
        // Wraps the single key in a one-element array and uses the multi-key overload.
        return select(ot, new PropertyValue[] {key});
    }

    public OrionCursor select(OrionType ot, PropertyValue[] keys)
    {
        checkClosed();
        try { return db.getChannel().circuitHandler.select(this, ot, keys); }
        catch (OrionException ex) { throw ex; }
        catch (Exception ex) { throw new OrionException("Operation failed.", ex); }
    }

    public OrionCursor scan(OrionType ot)
    {
        checkClosed();
        try { return db.getChannel().circuitHandler.scan(this, ot); }
        catch (OrionException ex) { throw ex; }
        catch (Exception ex) { throw new OrionException("Operation failed.", ex); }
    }

//// Linked Scan ///////////////////////////////////////////////////////////////

    public OrionCursor linkedScan(BIOrionObject object, OrionType source, OrionType target)
    {
        checkClosed();
        try { return db.getChannel().circuitHandler.linkedScan(this, object, source, target); }
        catch (OrionException ex) { throw ex; }
        catch (Exception ex) { throw new OrionException("Operation failed.", ex); }
    }

//// Batch Methods /////////////////////////////////////////////////////////////

// Batch Insert

    public BatchStatement batchInsert(OrionType type)
    {
        // Each batch statement is handed this session and the database's channel when it is
        // created.
        return new FoxBatchInsert(this, db.getChannel(), type);
    }

// Batch Update

    public BatchStatement batchUpdate(OrionType type)
    {
        return new FoxBatchUpdate(this, db.getChannel(), type);
    }

// Batch Persist

    public BatchStatement batchPersist(OrionType type)
    {
        return new FoxBatchPersist(this, db.getChannel(), type);
    }

// Batch Delete

    public BatchStatement batchDelete(OrionType type)
    {
        return new FoxBatchDelete(this, db.getChannel(), type);
    }

//// Context ///////////////////////////////////////////////////////////////////

    public Context getBase() { return this.context; }
    /**
     * Without a context, the language falls back to the system language and the facets to
     * BFacets.DEFAULT, while the facet and user lookups give null.
     */
    public String getLanguage() { return context != null ? context.getLanguage() : Sys.getLanguage(); }
    public BFacets getFacets() { return context != null ? context.getFacets() : BFacets.DEFAULT; }
    public BObject getFacet(String name) { return context != null ? context.getFacet(name) : null; }
    public BUser getUser() { return context != null ? context.getUser() : null; }

    /**
     * New sessions start with autoCommit on and in the initial state, which isOpen already treats
     * as open.
     */
    private final void initFields()
    {
        this.autoCommit = true;
        this.sessionId  = SESSION_INIT; 
    }

    public FoxOrionSession(BFoxOrionDatabase db, Context context)
    {
        initFields();
        this.db       = db;
        this.context  = context;
        // Each session gets its own MapHelper, which the mapped insert, read, update and delete
        // calls use.
        this.mapHelper = new MapHelper();
    }

    private Context context;
    private BFoxOrionDatabase db;
    /**
     * Null until getRdbmsContext first runs, and then kept for the rest of the session.
     */
    private RdbmsContext rdbmsContext;
    private boolean autoCommit;
    /**
     * Holds either one of the two markers below or the id last given to open.
     */
    private int sessionId;
    private MapHelper mapHelper;

    /**
     * Both markers are negative, and an id given to open that equals either one would be read as
     * that state.
     */
    private static final int SESSION_INIT = -1;
    private static final int SESSION_CLOSED = -2;
}
