package com.tridium.orion.priv.query;

import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.OrionSession;
import com.tridium.query.BICompiledQuery;
import com.tridium.query.BQueryEngine;

import javax.baja.collection.BITable;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.query.BQuery;
import javax.baja.query.QueryRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 *  BSqlEngine
 *  This result of a compiled SQL query.   
 */
public class BSqlEngine extends BQueryEngine implements BICompiledQuery
{
  //region Type

  /*+ ------------------------------------------------------------
   *  BEGIN TYPE
   * ------------------------------------------------------------
   +*/

  public static final Type TYPE = Sys.loadType(BSqlEngine.class);

  /*+ ------------------------------------------------------------
   *  END TYPE
   * ------------------------------------------------------------
   +*/

  public Type getType() { return TYPE; }
  //endregion
  
  //region BICompiledQuery
  
  /**
   * @inheritDoc
   */
  public BICompiledQuery doCompile(BQuery query)
      throws QueryRuntimeException
  {
    // Reject multi-extent queries before a session is opened, so nothing has to be closed on this
    // path.
    if (query.getExtent().list().length > 1) throw new QueryRuntimeException("SQL Engine cannot compile queries with multiple base extents.");
    Context          cx      = null;
    OrionSession orionSession = null;
    try {
      // The base ord must resolve to a BOrionDatabase. A failed cast falls to the generic catch
      // and is wrapped.
      orionSession = ((BOrionDatabase)baseOrd.get()).createSession(cx);
      // The session is closed in the finally block as soon as this returns. The returned engine's
      // model is then read later, by execute, without an open session.
      return new BSqlEngine(new QueryTableModel(orionSession, query));
    }
    catch (QueryRuntimeException runtimeEx) {
      // This catch comes before the generic one, so query errors pass through unwrapped. Their
      // stack is printed only when trace is on.
      if(log.isTraceOn()) runtimeEx.printStackTrace();
      throw runtimeEx;
    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw new QueryRuntimeException(ex);
    }
    finally {
      // The session is null here if createSession threw, so there is nothing to close.
      if(orionSession != null) orionSession.close();
    }
  }
    
  public BITable execute()
  {
    return execute(null);
  }
  
  /**
   * cx is not used; the result comes from the model built at compile time.
   */
  public BITable execute(Context cx)
  {
    return executionModel.export();
  }
  
  //endregion
  
  //region Constructors

  /**
   * Default constructor.
   */
  public BSqlEngine()
  {
    // The cast selects the QueryTableModel overload, because a bare null would be ambiguous with
    // the BOrd constructor.
    this((QueryTableModel) null);
  }
    
  /**
   * Construct with base ord.
   */
  public BSqlEngine(BOrd baseOrd)
  {
    super(baseOrd);
  }
  
  /**
   * Construct with the table model holding the query results.
   */
  protected BSqlEngine(QueryTableModel cannedModel)
  {
    // doCompile returns instances built here, and execute reads their model.
    this.executionModel = cannedModel;
  }

  //endregion
  
  //region Fields

  /**
   * the table model containing the results of the query.
   */
  private QueryTableModel executionModel = null;
  
  /**
   * When trace is on, this log also prints stacks of rethrown query errors.
   */
  protected final static Log log  = Log.getLog("orion.sqlEngine");

//endregion
  
}
