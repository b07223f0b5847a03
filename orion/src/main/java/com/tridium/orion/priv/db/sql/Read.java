package com.tridium.orion.priv.db.sql;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.db.DbOrionSession;
import com.tridium.orion.priv.db.TableDefinition;
import com.tridium.orion.sql.PropertyValue;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;

import java.sql.SQLException;

import javax.baja.query.BQuery;
import javax.baja.sys.BSimple;
import javax.baja.sys.Property;

/**
 * Reads single records from the database.
 */
public class Read
  extends Fetch
{
//////////////////////////////////////////////////////////////////////////
//Public
//////////////////////////////////////////////////////////////////////////

  /**
   * Query the database for at most one record, and then
   * materialize it as a BIOrionObject.  If more than one record
   * is found, an exception is thrown.
   */
  public BIOrionObject read(BQuery query)
  {
    // Without operator read permission this returns null before any query runs.
    if (!getPermissionsForQuery(query).hasOperatorRead())
      return null;

    BIOrionObject obj = null;
    BIOrionObject[] list = session.select(query).toArray();

    // No match leaves obj null, and canRead then decides the result.
    switch(list.length)
    {
      case 1  : obj = list[0]; break;
      case 0  : break;

      default :
        // Several matches throw, even when the caller could not read any of them.
        throw new OrionException("More than one object found");
    }

    if (canRead(obj))
      return obj;
    return null;
  }

  /**
   * Materialize the given object from the database.
   * The object must include values for all key properties
   * on the object.
   */
  public BIOrionObject read(BIOrionObject obj)
  {
    OrionType type = obj.getOrionType();
    Property[] keys = type.getKey();

    PropertyValue[] mappings = new PropertyValue[keys.length];
    // Every key value must be a BSimple, or the cast throws ClassCastException.
    for(int i=0; i<keys.length; i++)
      mappings[i] = new PropertyValue(keys[i], (BSimple)obj.get(keys[i]));
    
    BIOrionObject result = null;
  
    try
    { 
      TableDefinition tableDef = TableDefinition.get(db, type);
      result = prepareAndFetchRecord(db, conn, obj, tableDef, mappings);
      
      if (!canRead(result))
        result = null;
    }
    catch(SQLException e)
    {
      // SQLException is rethrown unchecked as OrionException, as in the other read methods.
      throw new OrionException(e);
    }
    
    return result;
  }

  /**
   * Materialize an object of the given type by using the given
   * key value.  In order to use this method, the target type
   * must have <em>exactly one</em> key property.  Otherwise,
   * an exception is thrown.
   */
  public BIOrionObject read(OrionType type, BSimple keyVal)
  {
    BIOrionObject result = null;
    Property[] keys = type.getKey();
    // A null key list and a composite key are both rejected before any SQL is built.
    if (keys==null || keys.length!=1)
    {
      String msg = "The type " +type+ " does not have exactly one key property.";
        throw new OrionException(msg);
    }
    
    try
    {
      PropertyValue[] mappings = new PropertyValue[] { new PropertyValue(keys[0], keyVal) };
      TableDefinition tableDef = TableDefinition.get(db, type);
      result = prepareAndFetchRecord(db, conn, null, tableDef, mappings);

      if (!canRead(result))
        result = null;
    }
    catch(SQLException e)
    {
      throw new OrionException(e);
    }

    return result;
  }
  
  /**
   * Fetch a single record using the given PropertyValue mapping.
   */
  public BIOrionObject read(OrionType type, PropertyValue property)
  {
    return read(type, new PropertyValue[] { property });
  }
  
  /**
   * Fetch a single record using the given PropertyValue mappings.
   */
  public BIOrionObject read(OrionType type, PropertyValue[] properties)
  {
    BIOrionObject result = null;
  
    try
    {
      TableDefinition tableDef = TableDefinition.get(db, type);
      result = prepareAndFetchRecord(db, conn, null, tableDef, properties);
  
      if (!canRead(result))
        result = null;
      
    }
    catch(SQLException e)
    {
      throw new OrionException(e);
    }
    
    return result;
  }

  /**
   * Fetch a single record given the raw SQL, which must be a
   * SELECT statement.
   */
  public BIOrionObject read(OrionType type, String sql, BSimple[] parameters)
  {
    // Only the first word of the trimmed text is checked, ignoring case. Anything after it is
    // passed through unchanged.
    if (!firstWord(sql.trim()).toUpperCase().equals("SELECT"))
      throw new OrionException("Invalid SELECT statement: "+sql);

    BIOrionObject result = null;

    try
    {
      TableDefinition tableDef = TableDefinition.get(db, type);
      // The caller's SQL decides which columns come back, and they must fit the table definition
      // for this type.
      result = fetchRecord(null, tableDef, makeQueryResultSet(sql, parameters));

      if (!canRead(result))
        result = null;
      
    }
    catch(SQLException e)
    {
      throw new OrionException(e);
    }
    
    return result;
  }
  

  /**
   * Returns true if there are any SQL rows returned
   * for type using the given property values.
   * Note: this does *not* check returned information
   *       for security.  That is, calling this method will
   *       *only* tell you when rows are returned, *not* rows
   *       you are authorized to see.
   */
  public boolean exists(OrionType type, PropertyValue[] values)
  {
    boolean exists = false;
    
    try
    {
      TableDefinition td = 
        TableDefinition.get(db, type);
      String sql = buildPreparedSelect(td, values);
      
      RdbmsPreparedStatement ps = 
        session.makeStatement(db, conn, sql);
      loadPreparedSelect(td, values, ps);
      
      // Only whether a first row exists matters. Unlike the read methods, no canRead check is
      // made.
      exists = ps.executeQuery().next();
    }
    catch(SQLException e)
    {
      throw new OrionException(e);
    }
    
    return exists;
  }

  /**
   * Constructor.
   */
  public Read(DbOrionSession session)
  {
    super(session);
  }
}
