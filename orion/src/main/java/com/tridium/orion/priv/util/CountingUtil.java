/*
 * Counts rows through an Orion session. Every overload builds or narrows a query and ends in
 * getCount(BQuery, …), which turns the query into a count(*) projection without ordering, runs it,
 * and reads the integer from the first property of the single result row.
 */
package com.tridium.orion.priv.util;

import com.tridium.orion.OrionCursor;
import com.tridium.orion.OrionSession;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.model.BDynamicOrionObject;
import com.tridium.orion.sql.BSqlField;
import com.tridium.orion.sql.BSqlQuery;
import com.tridium.orion.sql.SqlColumns;

import javax.baja.query.BExpression;
import javax.baja.query.BQuery;
import javax.baja.query.util.Funcs;
import javax.baja.query.util.Predicates;
import javax.baja.sys.BInteger;
import javax.baja.sys.BSimple;
import javax.baja.sys.Property;

public abstract
class CountingUtil {

  /**
   *  Count all objects of the type. 
   */
  public static
  int getCount( OrionType oType, OrionSession session )
  {
    return getCount( BSqlQuery.make(oType), session );
  }
  
  /**
   *  Count the objects of the type whose property equals the key. 
   */
  public static
  int getCount( OrionType oType, Property prop, BSimple key, OrionSession session )
  {
    // Builds an equality predicate between the SQL field for the property and the key.
    return getCount( oType, Predicates.eq(new BSqlField(oType,prop),key), session );
  }

  /**
   *  Count the objects of the type matching the expression. 
   */
  public static
  int getCount( OrionType oType, BExpression expr, OrionSession session )
  {
    BSqlQuery query = BSqlQuery.make( oType );
    query.where( expr );
    return getCount( query, session );
  }
  
  /**
   *  Count the rows returned by the query. 
   */
  public static
  int getCount( BQuery query, OrionSession session )
  {
    // The caller's query object is modified in place, so it should not be reused expecting its
    // earlier projection.
    query.select( SqlColumns.projection(SqlColumns.make(Funcs.count("*"))) );
    // Ordering is removed because it has no effect on a count.
    if( query.hasOrdering() )
      query.remove( query.getOrdering() );

    OrionCursor cursor = session.select( query );
    try
    {
      // Assumes exactly one result row; the return value of next is not checked.
      cursor.next();
      BDynamicOrionObject obj = (BDynamicOrionObject)cursor.get();
      Property prop = obj.getOrionType().getProperties()[0];
      return ((BInteger)obj.get(prop)).getInt();
    }
    finally
    {
      // Closing in finally releases the cursor even if reading the count throws.
      cursor.close();
    }
  }

}
