package com.tridium.orion.sql;

import com.tridium.orion.BOrionDatabase;

import javax.baja.sys.BInterface;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Filter BSqlQuery just prior to execution.
 * 
 */

public interface BISqlQueryFilter
  extends BInterface
{
  /**
   * Filter the query and return the result of processing.
   */ 
  public BSqlQuery filter(BSqlQuery query, BOrionDatabase db, Context cx);
  
  /**
   * The Type for the BISqlQueryFilter interface, loaded once when the interface is initialized.
   */
  public final static Type TYPE = Sys.loadType(BISqlQueryFilter.class);
}
