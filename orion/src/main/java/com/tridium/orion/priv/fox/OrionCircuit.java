/*
 * Carries Orion database operations over Fox circuits and holds both ends of each exchange. The
 * public methods open a circuit named after a command, write a request and decode the reply;
 * circuitOpened routes an incoming circuit by that name to a private handler, which runs the
 * request on a local OrionSession and writes back. Both sides share the BOrionChannel given at
 * construction, which binds sessions to circuits, assigns session ids and answers permission
 * checks. For every command, one side must read in exactly the order the other writes: a
 * FoxMessage header first, then any OrionOutput stream of types and objects.
 */
package com.tridium.orion.priv.fox;

import com.tridium.fox.encoding.BogCodec;
import com.tridium.fox.encoding.DecoderFactory;
import com.tridium.fox.message.FoxMessage;
import com.tridium.fox.message.FoxTuple;
import com.tridium.fox.session.Fox;
import com.tridium.fox.session.FoxCircuit;
import com.tridium.fox.session.InvalidCommandException;
import com.tridium.fox.sys.BFoxSession;
import com.tridium.orion.BIOrionObject;
import com.tridium.orion.BNameFactory;
import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.BOrionObject;
import com.tridium.orion.BOrionService;
import com.tridium.orion.BOrionSpace;
import com.tridium.orion.BOrionType;
import com.tridium.orion.BOrionTypeId;
import com.tridium.orion.BTypeDependency;
import com.tridium.orion.OrionCursor;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionSession;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.sys.OrionSyncBuffer;
import com.tridium.orion.priv.util.OrionObjectCursor;
import com.tridium.orion.sql.BatchStatement;
import com.tridium.orion.sql.PropertyValue;

import javax.baja.io.BogDecoder;
import javax.baja.io.BogEncoder;
import javax.baja.naming.BOrd;
import javax.baja.query.BQuery;
import javax.baja.security.BPermissions;
import javax.baja.security.PermissionException;
import javax.baja.sync.SyncBuffer;
import javax.baja.sync.SyncDecoder;
import javax.baja.sync.SyncEncoder;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/**
 * One instance serves both roles. Every client method and every handler goes through the single
 * channel field set by the constructor, so sessions, circuits and permissions all come from that
 * channel.
 */
public class OrionCircuit
{
  /**
   * Entry point for the receiving side of a circuit: the command name the peer used in openCircuit
   * selects the private handler. Most names map to a handler of the same name, but
   * "sendSyncBufferToClient" maps to receiveSyncBufferFromServer and "depTypes" maps to
   * getDependentTypes. Any other name raises InvalidCommandException before anything is read from
   * the circuit.
   */
  public void circuitOpened(FoxCircuit circuit)
    throws Exception
  {
    String command = circuit.command;

    // objects

    if (command == "depTypes") getDependentTypes(circuit);
    else if (command == "getType") getType(circuit);
    else if (command == "getNameFactory") getNameFactory(circuit);
    else if (command == "scan") scan(circuit);
    else if (command == "linkedScan") linkedScan(circuit);
    else if (command == "insert") insert(circuit);
    else if (command == "read") read(circuit);
    else if (command == "readRaw") readRaw(circuit);
    else if (command == "preadRaw") preadRaw(circuit);
    else if (command == "update") update(circuit);
    else if (command == "persist") persist(circuit);
    else if (command == "delete") delete(circuit);

    // query

    else if (command == "select") select(circuit);
    else if (command == "qselect") qselect(circuit);
    else if (command == "pselect") pselect(circuit);

    // sync
    else if (command == "commitSyncBuffer") commitSyncBuffer(circuit);
    else if (command == "sendSyncBufferToClient") receiveSyncBufferFromServer(circuit);
    //batch

    else if (command == "batchInsert") batchInsert(circuit);
    else if (command == "batchUpdate") batchUpdate(circuit);
    else if (command == "batchPersist") batchPersist(circuit);
    else if (command == "batchDelete") batchDelete(circuit);
    else throw new InvalidCommandException(command);
  }

//////////////////////////////////////////////////////////////////////////
// getDependentTypes
//////////////////////////////////////////////////////////////////////////

  public BTypeDependency[] getDependentTypes(BFoxOrionDatabase orionDb, OrionType baseType)
    throws Exception
  {
    // Client side of depTypes. It sends the database id and the base type's encoded type id, then
    // decodes each repeated "d" string in the reply back into a BTypeDependency, keeping the order
    // the handler wrote them in.
    FoxCircuit circuit = channel.openCircuit("depTypes");
    FoxMessage req = new FoxMessage();
    req.add("dbId", orionDb.getId());
    req.add("baseTypeId", baseType.getOrionTypeId().encodeToString());
    circuit.writeMessage(req);
    circuit.flush();

    FoxMessage resp = circuit.readMessage();
    // Only one reply message follows on this command, so the circuit is closed right after reading
    // it. This happens before the exception check; a translated failure is thrown after the close.
    circuit.close();
    if (resp.getString("exception", null) != null)
      throw Fox.exceptionTranslator.messageToException(resp);

    // listStrings returns every "d" value in the reply. A base type with no dependents gives an
    // empty array, so the result is an empty array rather than null.
    String[] asStrings = resp.listStrings("d");
    BTypeDependency[] d = new BTypeDependency[asStrings.length];
    for( int i=0; i<asStrings.length; ++i )
    {
      d[i] = (BTypeDependency)BTypeDependency.DEFAULT.decodeFromString(asStrings[i]);
    }
    return d;
  }

  /**
   * Looks up the database by id through the BOrionService and decodes the base type id. It writes
   * one "d" entry per dependency and flushes. Any failure is printed and sent back as an exception
   * message, which the client recognises by its "exception" field.
   */
  private final void getDependentTypes(FoxCircuit circuit)
    throws Exception
  {
    try
    {
      FoxMessage msg = circuit.readMessage();
      BOrionService orionService = (BOrionService)Sys.getService(BOrionService.TYPE);
      BOrionDatabase odb = orionService.getOrionDatabase(msg.getString("dbId"));
      OrionType baseType = odb.getType((BOrionTypeId)(BOrionTypeId.DEFAULT.decodeFromString(msg.getString("baseTypeId"))));
      BTypeDependency[] deps = odb.getDependentTypes(baseType);
      FoxMessage resp = new FoxMessage("resp");
      for( int i=0; i<deps.length; ++i )
      {
        resp.add("d", deps[i].encodeToString());
      }
      circuit.writeMessage(resp);
      circuit.flush();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      circuit.writeMessage(Fox.exceptionTranslator.exceptionToMessage(e));
    }
  }

//////////////////////////////////////////////////////////////////////////
// getType
//////////////////////////////////////////////////////////////////////////

  public OrionType getType(BFoxOrionDatabase orionDb, BOrionTypeId orionTypeId)
    throws Exception
  {
    // Unlike most commands, the reply has no FoxMessage header. The handler writes the type
    // straight onto the stream with OrionOutput, so the client reads it directly with OrionInput
    // and closes the circuit in the finally block.
    FoxCircuit circuit = channel.openCircuit("getType");
    try
    {
      FoxMessage req = new FoxMessage("getType");
      req.add("dbId", orionDb.getId());
      req.add("typeId", orionTypeId.encodeToString());
      circuit.writeMessage(req);
      circuit.flush();

      OrionInput input = new OrionInput(circuit.getInputStream());
      OrionType orionType = input.readType();
      input.close();

      return orionType;
    }
    finally
    {
      circuit.close();
    }
  }

  /**
   * The handler has no catch, so a failed lookup or write stays with the exception here instead of
   * being turned into an exception message for the client.
   */
  private final void getType(FoxCircuit circuit)
    throws Exception
  {
    FoxMessage req = circuit.readMessage();
    BOrionService orionService = (BOrionService)Sys.getService(BOrionService.TYPE);
    String dbId = req.getString("dbId");
    BOrionDatabase orionDb = orionService.getOrionDatabase(dbId);
    BOrionTypeId orionTypeId = BOrionTypeId.decode(req.getString("typeId"));
    OrionType orionType = orionDb.getType(orionTypeId);

    OrionOutput output = new OrionOutput(circuit.getOutputStream());
    output.writeType(orionType);
    output.flush();
  }

//////////////////////////////////////////////////////////////////////////
// getNameFactory
//////////////////////////////////////////////////////////////////////////

  public BNameFactory getNameFactory(BFoxOrionDatabase orionDb, OrionType orionType)
    throws Exception
  {
    // The name factory travels as a bog-encoded field named "factory". The handler writes it with
    // BogCodec.add and this side reads it back with DecoderFactory.decode; an exception reply is
    // translated and thrown first.
    FoxCircuit circuit = channel.openCircuit("getNameFactory");
    try
    {
      FoxMessage req = new FoxMessage("getNameFactory");
      req.add("dbId", orionDb.getId());
      req.add("typeId", orionType.getOrionTypeId().encodeToString());
      circuit.writeMessage(req);
      circuit.flush();

      FoxMessage resp = circuit.readMessage();
      if (resp.getString("exception", null) != null)
        throw Fox.exceptionTranslator.messageToException(resp);
      return (BNameFactory)DecoderFactory.decode(resp, "factory", null);
    }
    finally
    {
      circuit.close();
    }
  }

  /**
   * Resolves the database and the type from the request, then sends the database's name factory
   * for that type. Failures are printed and returned as an exception message in place of the
   * factory reply.
   */
  private final void getNameFactory(FoxCircuit circuit)
    throws Exception
  {
    try
    {
      BOrionService orionService = (BOrionService)Sys.getService(BOrionService.TYPE);

      FoxMessage req = circuit.readMessage();
      BOrionDatabase orionDb = orionService.getOrionDatabase(req.getString("dbId"));
      OrionType orionType = orionDb.getType(BOrionTypeId.decode(req.getString("typeId")));

      FoxMessage resp = new FoxMessage();
      BogCodec.add(resp, "factory", orionDb.getNameFactory(orionType), null);
      circuit.writeMessage(resp);
    }
    catch(Exception e)
    {
      e.printStackTrace();
      circuit.writeMessage(Fox.exceptionTranslator.exceptionToMessage(e));
    }
  }

//////////////////////////////////////////////////////////////////////////
// scan
//////////////////////////////////////////////////////////////////////////

  public OrionCursor scan(FoxOrionSession orionSession, OrionType orionType)
    throws Exception
  {
    // A cursor-returning command. On success the circuit is left open and handed to an
    // OrionObjectCursor, which reads the streamed type and rows. The circuit is closed here only
    // when the request fails.
    FoxCircuit circuit = channel.openCircuit("scan");

    try
    {
      // The caller's session is bound to the circuit before any request is written. The handler's
      // channel.getSession call on the same circuit is the counterpart of this step.
      channel.setSession(orionSession, circuit);

      FoxMessage req = new FoxMessage("type");
      req.add("typeId", orionType.getOrionTypeId().encodeToString());
      circuit.writeMessage(req);
      circuit.flush();

      FoxMessage resp = circuit.readMessage();
      if (resp.getString("exception", null) != null)
        throw Fox.exceptionTranslator.messageToException(resp);

      // The reply header goes to assignSessionId. On the handler side, this same message object
      // was passed to channel.getSession before it was written.
      channel.assignSessionId(orionSession, resp);
    }
    catch(Exception e)
    {
      // The circuit is closed on failure, because no cursor will own it. Runtime exceptions are
      // rethrown unchanged and any other exception is wrapped in an OrionException with the
      // original as its cause.
      circuit.close();
      if (e instanceof RuntimeException)
        throw (RuntimeException)e;
      else
        throw new OrionException("Operation failed.", e);
    }

    return new OrionObjectCursor(orionSession,
      new OrionInput(orionSession, circuit.getInputStream()), null);
  }

  /**
   * The header is written only after session.scan has returned, so a failed scan reaches the
   * client as an exception message instead. After the header come the cursor's type and then every
   * row until next() returns false, the same order OrionObjectCursor reads.
   */
  private final void scan(FoxCircuit circuit)
    throws Exception
  {
    try
    {
      FoxMessage resp = new FoxMessage();

      OrionSession session = channel.getSession(circuit, resp, true);

      FoxMessage req = circuit.readMessage();
      BOrionTypeId orionTypeId = BOrionTypeId.decode(req.getString("typeId"));
      OrionType orionType = session.getOrionDatabase().getType(orionTypeId);
      OrionCursor cursor = session.scan(orionType);
      circuit.writeMessage(resp);

      OrionOutput output = new OrionOutput(circuit.getOutputStream());
      output.writeType(cursor.getOrionType());
      while(cursor.next()) output.writeObject((BIOrionObject)cursor.get());
      output.flush();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      circuit.writeMessage(Fox.exceptionTranslator.exceptionToMessage(e));
    }
  }

//////////////////////////////////////////////////////////////////////////
// linkedScan
//////////////////////////////////////////////////////////////////////////

  public OrionCursor linkedScan(FoxOrionSession orionSession,
    BIOrionObject object, OrionType linkType, OrionType scanType)
    throws Exception
  {
    // Sends the link and scan type ids in a header, then the anchor object on the raw stream. Both
    // the OrionOutput and the circuit are flushed before the reply is awaited.
    FoxCircuit circuit = channel.openCircuit("linkedScan");

    try
    {
      channel.setSession(orionSession, circuit);

      FoxMessage req = new FoxMessage("linkedScan");
      req.add("linkTypeId", linkType.getOrionTypeId().encodeToString());
      req.add("scanTypeId", scanType.getOrionTypeId().encodeToString());
      circuit.writeMessage(req);

      OrionOutput output = new OrionOutput(circuit.getOutputStream());
      output.writeObject(object);
      output.flush();

      circuit.flush();

      FoxMessage resp = circuit.readMessage();
      if (resp.getString("exception", null) != null)
        throw Fox.exceptionTranslator.messageToException(resp);

      channel.assignSessionId(orionSession, resp);
    }
    catch(Exception e)
    {
      circuit.close();
      if (e instanceof RuntimeException)
        throw (RuntimeException)e;
      else
        throw new OrionException("Operation failed.", e);
    }

    return new OrionObjectCursor(orionSession,
      new OrionInput(orionSession, circuit.getInputStream()), null);
  }

  /**
   * Reads the header first and the anchor object second, mirroring the client's write order. The
   * object is read through an OrionInput bound to the session before the linked scan runs over it.
   */
  private final void linkedScan(FoxCircuit circuit)
    throws Exception
  {
    try
    {
      FoxMessage resp = new FoxMessage();

      OrionSession session = channel.getSession(circuit, resp, true);

      FoxMessage req = circuit.readMessage();
      BOrionTypeId orionLinkTypeId = BOrionTypeId.decode(req.getString("linkTypeId"));
      OrionType orionLinkType = session.getOrionDatabase().getType(orionLinkTypeId);
      BOrionTypeId orionScanTypeId = BOrionTypeId.decode(req.getString("scanTypeId"));
      OrionType orionScanType = session.getOrionDatabase().getType(orionScanTypeId);

      OrionInput input = new OrionInput(session, circuit.getInputStream());
      BIOrionObject orionObj = input.readObject();

      // As in scan, the reply header is written only after the cursor exists. It is followed by
      // the cursor's type and then every row.
      OrionCursor cursor = session.linkedScan(orionObj, orionLinkType, orionScanType);
      circuit.writeMessage(resp);

      OrionOutput output = new OrionOutput(circuit.getOutputStream());
      output.writeType(cursor.getOrionType());
      while(cursor.next()) output.writeObject((BIOrionObject)cursor.get());
      output.flush();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      circuit.writeMessage(Fox.exceptionTranslator.exceptionToMessage(e));
    }
  }

//////////////////////////////////////////////////////////////////////////
// insert
//////////////////////////////////////////////////////////////////////////

  public BIOrionObject insert(FoxOrionSession orionSession, BIOrionObject object)
    throws Exception
  {
    // The object itself is the whole request, written with OrionOutput. The reply header is
    // followed by the stored object, and readClientInsert copies its identity values into the
    // caller's object, which is then returned.
    FoxCircuit circuit = channel.openCircuit("insert");

    try
    {
      channel.setSession(orionSession, circuit);

      OrionOutput output = new OrionOutput(circuit.getOutputStream());
      output.writeObject(object);
      output.flush();

      FoxMessage resp = circuit.readMessage();
      if (resp.getString("exception", null) != null)
        throw Fox.exceptionTranslator.messageToException(resp);

      channel.assignSessionId(orionSession, resp);

      // now we have to read back the assigned key in place into our
      // local object on the client side

      OrionInput input = new OrionInput(orionSession, circuit.getInputStream());
      readClientInsert(input, orionSession.getOrionDatabase(), object);
      return object;
    }
    finally
    {
      circuit.close();
    }
  }

  /**
   * Consumes exactly one object from the stream. It copies into local each property that the
   * remote object's type marks as identity, such as a key the database assigned on insert, then
   * attaches local to db. Batch callers invoke this once per object, in stream order.
   */
  private final void readClientInsert(OrionInput input, BOrionDatabase db, BIOrionObject local)
    throws Exception
  {
    BIOrionObject remote = input.readObject();
    Property[] props = remote.getOrionType().getProperties();
    for(int i=0; i<props.length; ++i)
    {
      // Non-identity properties are skipped, so any other value the server holds is not copied
      // into the local object.
      if (!BOrionObject.isIdentity(props[i])) continue;
      local.init(props[i], remote.get(props[i]));
    }
    local.setOrionDatabase(db);
  }

  /**
   * Requires admin write on the object's type. The object is read from the stream before the
   * check, and the check runs before the insert, so a denied request never reaches session.insert.
   */
  private final void insert(FoxCircuit circuit)
    throws Exception
  {
    try
    {
      FoxMessage resp = new FoxMessage();

      OrionSession session = channel.getSession(circuit, resp, true);

      OrionInput input = new OrionInput(circuit.getInputStream());
      BIOrionObject obj = input.readObject();

      // check permissions
      BOrionType orionType = session.getOrionDatabase().getType(obj.getOrionType());
      BPermissions perms = channel.getPermissionsFor(orionType);
      if (!perms.hasAdminWrite())
        throw new PermissionException("Insufficient Permission");

      session.insert(obj);
      // After the header, the inserted object is echoed. This lets the client pick up identity
      // values the insert assigned.
      circuit.writeMessage(resp);
      OrionOutput output = new OrionOutput(circuit.getOutputStream());
      output.writeObject(obj);
      output.flush();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      circuit.writeMessage(Fox.exceptionTranslator.exceptionToMessage(e));
    }
  }

//////////////////////////////////////////////////////////////////////////
// read
//////////////////////////////////////////////////////////////////////////

  public BIOrionObject read(FoxOrionSession orionSession, BIOrionObject testObj)
    throws Exception
  {
    // Builds the key from the test object's key properties with PropertyValue.makeKeys. Each key
    // is sent as a nested "key" message carrying the property name, its type spec and the encoded
    // value; the handler rebuilds them from these three fields.
    OrionType orionType = testObj.getOrionType();

    FoxCircuit circuit = channel.openCircuit("read");
    channel.setSession(orionSession, circuit);

    try
    {
      FoxMessage req = new FoxMessage("params");
      req.add("typeId", orionType.getOrionTypeId().encodeToString());

      PropertyValue[] keys = PropertyValue.makeKeys(testObj);
      for(int i=0; i<keys.length; ++i)
      {
        FoxMessage key = new FoxMessage("key");
        key.add("name", keys[i].getProperty().getName());
        key.add("type", keys[i].getProperty().getType().getTypeSpec().encodeToString());
        key.add("value", PropertyValue.encodeValueToString(keys[i].getValue()));
        req.add("key", key);
      }
      circuit.writeMessage(req);
      circuit.flush();

      FoxMessage resp = circuit.readMessage();
      if (resp.getString("exception", null) != null)
        throw Fox.exceptionTranslator.messageToException(resp);

      channel.assignSessionId(orionSession, resp);

      OrionInput input = new OrionInput(orionSession, circuit.getInputStream());
      BIOrionObject obj = input.readObject();

      // A null result is returned as is. It means either that no row matched or that the handler
      // withheld the row for lack of operator read.
      if (obj != null)
        obj.setOrionDatabase(orionSession.getOrionDatabase());

      return obj;
    }
    finally
    {
      circuit.close();
    }
  }

  /**
   * A convenience for single-key types. For example, a type whose getKey returns two properties is
   * rejected with "Single key required." before anything is sent. The type spec here comes from
   * the key value's own type, not from the property.
   */
  public BIOrionObject read(FoxOrionSession orionSession, OrionType orionType, BSimple orionKey)
    throws Exception
  {
    FoxCircuit circuit = channel.openCircuit("read");
    channel.setSession(orionSession, circuit);

    try
    {
      FoxMessage req = new FoxMessage("params");
      req.add("typeId", orionType.getOrionTypeId().encodeToString());

      Property[] keys = orionType.getKey();
      if (keys.length != 1)
        throw new OrionException("Single key required.");
      FoxMessage key = new FoxMessage("key");
      key.add("name", keys[0].getName());
      key.add("type", orionKey.getType().getTypeSpec().encodeToString());
      key.add("value", orionKey.encodeToString());
      req.add("key", key);

      circuit.writeMessage(req);
      circuit.flush();

      FoxMessage resp = circuit.readMessage();
      if (resp.getString("exception", null) != null)
        throw Fox.exceptionTranslator.messageToException(resp);

      channel.assignSessionId(orionSession, resp);

      OrionInput input = new OrionInput(orionSession, circuit.getInputStream());
      BIOrionObject obj = input.readObject();

      if (obj != null)
        obj.setOrionDatabase(orionSession.getOrionDatabase());

      return obj;
    }
    finally
    {
      circuit.close();
    }
  }

  /**
   * Sends a single caller-supplied key value in the same nested "key" format. The type spec is
   * taken from the property, not from the value.
   */
  public BIOrionObject read(FoxOrionSession orionSession,
    OrionType orionType, PropertyValue orionKey)
    throws Exception
  {
    FoxCircuit circuit = channel.openCircuit("read");
    channel.setSession(orionSession, circuit);

    try
    {
      FoxMessage req = new FoxMessage("params");
      req.add("typeId", orionType.getOrionTypeId().encodeToString());

      FoxMessage key = new FoxMessage("key");
      key.add("name", orionKey.getProperty().getName());
      key.add("type", orionKey.getProperty().getType().getTypeSpec().encodeToString());
      key.add("value", PropertyValue.encodeValueToString(orionKey.getValue()));
      req.add("key", key);

      circuit.writeMessage(req);
      circuit.flush();

      FoxMessage resp = circuit.readMessage();
      if (resp.getString("exception", null) != null)
        throw Fox.exceptionTranslator.messageToException(resp);

      channel.assignSessionId(orionSession, resp);

      OrionInput input = new OrionInput(orionSession, circuit.getInputStream());
      BIOrionObject obj = input.readObject();

      if (obj != null)
        obj.setOrionDatabase(orionSession.getOrionDatabase());

      return obj;
    }
    finally
    {
      circuit.close();
    }
  }

  /**
   * Same wire format as the test-object variant, but the caller supplies the key values. An empty
   * array sends a request with no "key" entries.
   */
  public BIOrionObject read(FoxOrionSession orionSession,
    OrionType orionType, PropertyValue[] orionKey)
    throws Exception
  {
    FoxCircuit circuit = channel.openCircuit("read");
    channel.setSession(orionSession, circuit);

    try
    {
      FoxMessage req = new FoxMessage("params");
      req.add("typeId", orionType.getOrionTypeId().encodeToString());

      for(int i=0; i<orionKey.length; ++i)
      {
        FoxMessage key = new FoxMessage("key");
        key.add("name", orionKey[i].getProperty().getName());
        key.add("type", orionKey[i].getProperty().getType().getTypeSpec().encodeToString());
        key.add("value", PropertyValue.encodeValueToString(orionKey[i].getValue()));
        req.add("key", key);
      }

      circuit.writeMessage(req);
      circuit.flush();

      FoxMessage resp = circuit.readMessage();
      if (resp.getString("exception", null) != null)
        throw Fox.exceptionTranslator.messageToException(resp);

      channel.assignSessionId(orionSession, resp);

      OrionInput input = new OrionInput(orionSession, circuit.getInputStream());
      BIOrionObject obj = input.readObject();

      if (obj != null)
        obj.setOrionDatabase(orionSession.getOrionDatabase());

      return obj;
    }
    finally
    {
      circuit.close();
    }
  }

  /**
   * Shared handler for all four client read variants. Each variant sends a "typeId" and zero or
   * more nested "key" messages.
   */
  private final void read(FoxCircuit circuit)
    throws Exception
  {
    try
    {
      FoxMessage resp = new FoxMessage();

      OrionSession session = channel.getSession(circuit, resp, true);

      FoxMessage req = circuit.readMessage();
      OrionType orionType = session.getOrionDatabase().getType(
        BOrionTypeId.make(req.getString("typeId")));

      FoxTuple[] reqKeys = req.list("key");
      PropertyValue[] orionKey = new PropertyValue[reqKeys.length];
      for(int i=0; i<reqKeys.length; ++i)
      {
        FoxMessage reqKey = (FoxMessage)reqKeys[i];
        String name = reqKey.getString("name");
        // The type spec string is decoded and resolved to a Type, which then decodes the value
        // string. The pair is bound to the property of the same name on the requested type.
        Type type = ((BTypeSpec)BTypeSpec.DEFAULT.decodeFromString(reqKey.getString("type"))).getResolvedType();
        BValue value = PropertyValue.decodeValueFromString(type, reqKey.getString("value"));
        orionKey[i] = new PropertyValue(orionType.getProperty(name), value);
      }

      // now do the actual read
      BIOrionObject orionObj = session.read(orionType, orionKey);

      // write response
      circuit.writeMessage(resp);

      // check permissions
      if (orionObj != null)
      {
        // Missing operator read is reported as null, the same answer as a missing row, rather than
        // as an exception. The header has already been sent at this point.
        BPermissions perms = channel.getPermissionsFor(orionObj);
        if (!perms.hasOperatorRead())
          orionObj = null;
      }

      // write back
      OrionOutput output = new OrionOutput(circuit.getOutputStream());
      // The object, or null, goes out after the header. This matches the client's readMessage
      // followed by readObject.
      output.writeObject(orionObj);
      output.flush();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      circuit.writeMessage(Fox.exceptionTranslator.exceptionToMessage(e));
    }
  }

//////////////////////////////////////////////////////////////////////////
// readRaw
//////////////////////////////////////////////////////////////////////////

  public BIOrionObject readRaw(FoxOrionSession orionSession,
    OrionType orionType, String suffix)
    throws Exception
  {
    // Sends a raw SQL suffix in the "sql" field instead of key values. The handler passes it to
    // session.read and applies the same operator-read filter as read.
    FoxCircuit circuit = channel.openCircuit("readRaw");
    channel.setSession(orionSession, circuit);

    try
    {
      FoxMessage req = new FoxMessage("params");
      req.add("typeId", orionType.getOrionTypeId().encodeToString());
      req.add("sql", suffix);
      circuit.writeMessage(req);
      circuit.flush();

      FoxMessage resp = circuit.readMessage();
      if (resp.getString("exception", null) != null)
        throw Fox.exceptionTranslator.messageToException(resp);

      channel.assignSessionId(orionSession, resp);

      OrionInput input = new OrionInput(orionSession, circuit.getInputStream());
      BIOrionObject obj = input.readObject();

      if (obj != null)
        obj.setOrionDatabase(orionSession.getOrionDatabase());

      return obj;
    }
    finally
    {
      circuit.close();
    }
  }

  /**
   * Mirrors read, except that the row is selected by the suffix string. Operator read is checked
   * on the returned object, and a denied row comes back as null.
   */
  private final void readRaw(FoxCircuit circuit)
    throws Exception
  {
    try
    {
      FoxMessage resp = new FoxMessage();

      OrionSession session = channel.getSession(circuit, resp, true);

      FoxMessage req = circuit.readMessage();
      OrionType orionType = session.getOrionDatabase().getType(
        BOrionTypeId.make(req.getString("typeId")));
      String suffix = req.getString("sql");

      // now do the actual read
      BIOrionObject orionObj = session.read(orionType, suffix);

      // write response
      circuit.writeMessage(resp);

      // check permissions
      if (orionObj != null)
      {
        BPermissions perms = channel.getPermissionsFor(orionObj);
        if (!perms.hasOperatorRead())
          orionObj = null;
      }

      // write back
      OrionOutput output = new OrionOutput(circuit.getOutputStream());
      output.writeObject(orionObj);
      output.flush();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      circuit.writeMessage(Fox.exceptionTranslator.exceptionToMessage(e));
    }
  }

//////////////////////////////////////////////////////////////////////////
// preadRaw
//////////////////////////////////////////////////////////////////////////

  public BIOrionObject preadRaw(FoxOrionSession orionSession,
    OrionType orionType, String suffix, BSimple[] vals)
    throws Exception
  {
    // Works like readRaw, with parameter values added to the header by channel.encodeParameters. A
    // null vals array sends no parameters, and the handler decodes whatever decodeParameters
    // finds.
    FoxCircuit circuit = channel.openCircuit("preadRaw");
    channel.setSession(orionSession, circuit);

    try
    {
      FoxMessage req = new FoxMessage("params");
      req.add("typeId", orionType.getOrionTypeId().encodeToString());
      req.add("sql", suffix);

      if (vals != null)
        channel.encodeParameters(req, vals);

      circuit.writeMessage(req);
      circuit.flush();

      FoxMessage resp = circuit.readMessage();
      if (resp.getString("exception", null) != null)
        throw Fox.exceptionTranslator.messageToException(resp);

      channel.assignSessionId(orionSession, resp);

      OrionInput input = new OrionInput(orionSession, circuit.getInputStream());
      BIOrionObject obj = input.readObject();

      if (obj != null)
        obj.setOrionDatabase(orionSession.getOrionDatabase());

      return obj;
    }
    finally
    {
      circuit.close();
    }
  }

  /**
   * The decoded parameters are passed along with the suffix to session.read. The header, the
   * operator-read filter and the write-back follow the same steps as readRaw.
   */
  private final void preadRaw(FoxCircuit circuit)
    throws Exception
  {
    try
    {
      FoxMessage resp = new FoxMessage();

      OrionSession session = channel.getSession(circuit, resp, true);

      FoxMessage req = circuit.readMessage();
      OrionType orionType = session.getOrionDatabase().getType(
        BOrionTypeId.make(req.getString("typeId")));
      String suffix = req.getString("sql");

      // now do the actual read
      BIOrionObject orionObj = session.read(orionType, suffix, channel.decodeParameters(req));

      // write response
      circuit.writeMessage(resp);

      // check permissions
      if (orionObj != null)
      {
        BPermissions perms = channel.getPermissionsFor(orionObj);
        if (!perms.hasOperatorRead())
          orionObj = null;
      }

      // write back
      OrionOutput output = new OrionOutput(circuit.getOutputStream());
      output.writeObject(orionObj);
      output.flush();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      circuit.writeMessage(Fox.exceptionTranslator.exceptionToMessage(e));
    }
  }

//////////////////////////////////////////////////////////////////////////
// update
//////////////////////////////////////////////////////////////////////////

  public void update(FoxOrionSession orionSession, BIOrionObject update,
    boolean updateAll)
    throws Exception
  {
    // Streams the object with writeUpdate and then waits only for the reply header. No object
    // comes back, so the caller's object is not refreshed.
    FoxCircuit circuit = channel.openCircuit("update");
    channel.setSession(orionSession, circuit);

    try
    {
      OrionOutput output = new OrionOutput(circuit.getOutputStream());
      output.writeUpdate(update);
      output.flush();

      FoxMessage resp = circuit.readMessage();
      if (resp.getString("exception", null) != null)
        throw Fox.exceptionTranslator.messageToException(resp);

      channel.assignSessionId(orionSession, resp);
    }
    finally
    {
      circuit.close();
    }
  }

  /**
   * Reads the object with readUpdate, which matches the client's writeUpdate. It clears the
   * modified flag on every key property, so the keys only locate the row.
   */
  private final void update(FoxCircuit circuit)
    throws Exception
  {
    try
    {
      FoxMessage resp = new FoxMessage();

      OrionSession session = channel.getSession(circuit, resp, true);

      OrionInput input = new OrionInput(circuit.getInputStream());
      BIOrionObject obj = input.readUpdate();

      // change all keys to read only
      Property[] keys = obj.getOrionType().getKey();
      for(int i=0; i<keys.length; ++i)
        obj.setModified(keys[i], false);

      // fetch the orig object first in order to check permissions
      BIOrionObject fetch = null;
      BPermissions perms;
      // Looks up the stored row by the incoming object's keys so that permissions are judged on
      // what exists. The fetched row is used when found, otherwise the database as a whole.
      fetch = session.read(obj.getOrionType(), PropertyValue.makeKeys(obj));
      if (fetch == null)
        perms = channel.getPermissionsFor(session.getOrionDatabase());
      else
        perms = channel.getPermissionsFor(fetch);

      // check permissions
      if (!perms.hasAdminWrite())
        throw new PermissionException("Insufficient Permission");

      // The update runs only after the admin-write check passes. The reply is just the header with
      // any session id.
      session.update(obj);

      circuit.writeMessage(resp);
    }
    catch(Exception e)
    {
      e.printStackTrace();
      circuit.writeMessage(Fox.exceptionTranslator.exceptionToMessage(e));
    }
  }

//////////////////////////////////////////////////////////////////////////
// persist
//////////////////////////////////////////////////////////////////////////

  public BIOrionObject persist(FoxOrionSession orionSession, BIOrionObject persist)
    throws Exception
  {
    // Like insert, the reply header is followed by the stored object. Identity values from it are
    // copied into the caller's object, which is returned.
    FoxCircuit circuit = channel.openCircuit("persist");

    try
    {
      channel.setSession(orionSession, circuit);

      OrionOutput output = new OrionOutput(circuit.getOutputStream());
      output.writeObject(persist);
      output.flush();

      FoxMessage resp = circuit.readMessage();
      if (resp.getString("exception", null) != null)
        throw Fox.exceptionTranslator.messageToException(resp);
      channel.assignSessionId(orionSession, resp);

      OrionInput input = new OrionInput(orionSession, circuit.getInputStream());
      BIOrionObject obj = input.readObject();

      // same as insert; read back the assigned key into our
      // local object so that client gets remote server objects
      // assigned key

      Property[] props = obj.getOrionType().getProperties();
      // Only properties the type marks as identity are copied back, for example a key assigned
      // when persist turned into an insert.
      for(int i=0; i<props.length; ++i)
      {
        if (!BOrionObject.isIdentity(props[i])) continue;
        persist.init(props[i], obj.get(props[i]));
      }
      return persist;
    }
    finally
    {
      circuit.close();
    }
  }

  /**
   * Persist may insert or update, so the permission target depends on whether a row with the same
   * keys exists: the existing row when found, the database otherwise. Admin write is required in
   * both cases before session.persist runs.
   */
  private final void persist(FoxCircuit circuit)
    throws Exception
  {
    try
    {
      FoxMessage resp = new FoxMessage();

      OrionSession session = channel.getSession(circuit, resp, true);

      OrionInput input = new OrionInput(circuit.getInputStream());
      BIOrionObject obj = input.readObject();

      BIOrionObject fetch = null;

      // check first if we would update or insert
      fetch = session.read(obj.getOrionType(), PropertyValue.makeKeys(obj));

      BPermissions perms;
      if (fetch == null)
        perms = channel.getPermissionsFor(session.getOrionDatabase());
      else
        perms = channel.getPermissionsFor(fetch);

      // check permissions
      if (!perms.hasAdminWrite())
        throw new PermissionException("Insufficient Permission");

      session.persist(obj);

      circuit.writeMessage(resp);

      // The persisted object is echoed after the header so the client can copy back its identity
      // values.
      OrionOutput output = new OrionOutput(circuit.getOutputStream());
      output.writeObject(obj);
      output.flush();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      circuit.writeMessage(Fox.exceptionTranslator.exceptionToMessage(e));
    }
  }

//////////////////////////////////////////////////////////////////////////
// delete
//////////////////////////////////////////////////////////////////////////

  public boolean delete(FoxOrionSession orionSession, BIOrionObject delete)
    throws Exception
  {
    // Sends the object and returns the "found" flag from the "deleteResp" header. The flag is
    // whatever session.delete reported on the server.
    FoxCircuit circuit = channel.openCircuit("delete");
    channel.setSession(orionSession, circuit);

    try
    {
      OrionOutput output = new OrionOutput(circuit.getOutputStream());
      output.writeUpdate(delete);
      output.flush();

      FoxMessage resp = circuit.readMessage();
      if (resp.getString("exception", null) != null)
        throw Fox.exceptionTranslator.messageToException(resp);

      channel.assignSessionId(orionSession, resp);

      return resp.getBoolean("found");
    }
    finally
    {
      circuit.close();
    }
  }

  /**
   * Uses the same fetch-then-check pattern as persist: the existing row, or the database when no
   * row matches, must grant admin write. The result of session.delete goes back under "found".
   */
  private final void delete(FoxCircuit circuit)
    throws Exception
  {
    try
    {
      FoxMessage resp = new FoxMessage("deleteResp");

      OrionSession session = channel.getSession(circuit, resp, true);

      BOrionService orionService =
        (BOrionService)Sys.getService(BOrionService.TYPE);
      OrionInput input = new OrionInput(circuit.getInputStream());
      BIOrionObject obj = input.readObject();

      BIOrionObject fetch = null;

      fetch = session.read(obj.getOrionType(), PropertyValue.makeKeys(obj));
      BPermissions perms =
        (fetch == null)?channel.getPermissionsFor(session.getOrionDatabase()):channel.getPermissionsFor(fetch);

      // check permissions
      if (!perms.hasAdminWrite())
        throw new PermissionException("Insufficient Permission");

      boolean found = session.delete(obj);
      resp.add("found", found);

      circuit.writeMessage(resp);
    }
    catch(Exception e)
    {
      e.printStackTrace();
      circuit.writeMessage(Fox.exceptionTranslator.exceptionToMessage(e));
    }
  }

//////////////////////////////////////////////////////////////////////////
// qselect
//////////////////////////////////////////////////////////////////////////

  public OrionCursor qselect(FoxOrionSession orionSession, BQuery query)
    throws Exception
  {
    // The BQuery is marshalled to a bog string. A null query simply omits the "bquery" field, and
    // the handler rejects that with "BQuery is null.".
    FoxCircuit circuit = channel.openCircuit("qselect");
    channel.setSession(orionSession, circuit);

    FoxMessage req = new FoxMessage("query");
    if (query != null)  req.add("bquery", BogEncoder.marshal(query));
    circuit.writeMessage(req);
    circuit.flush();

    FoxMessage resp = circuit.readMessage();
    if (resp.getString("exception", null) != null)
      throw Fox.exceptionTranslator.messageToException(resp);

    channel.assignSessionId(orionSession, resp);

    circuit.readMessage(); // await ready message

    // On success the circuit stays open. The cursor reads the type and rows that the handler
    // streams after its ready message.
    OrionInput input = new OrionInput(orionSession, circuit.getInputStream());
    return new OrionObjectCursor(orionSession, input, null);
  }

  /**
   * Unmarshals the query and runs it through session.select. After the header it sends a second
   * "resp" message with status ok and flushes it; the client's extra readMessage consumes it
   * before row streaming starts.
   */
  private final void qselect(FoxCircuit circuit)
    throws Exception
  {
    try
    {
      FoxMessage resp = new FoxMessage();

      OrionSession session = channel.getSession(circuit, resp, true);

      OrionCursor cursor = null;
      BQuery query = null;

      FoxMessage req = circuit.readMessage();
      String s = req.getString("bquery", null);
      if (s == null)
    	  throw new OrionException("BQuery is null.");
      query = (BQuery)BogDecoder.unmarshal(s);
      cursor = session.select(query);
      circuit.writeMessage(resp);

      FoxMessage ready = new FoxMessage("resp");
      ready.add("status", "ok");
      circuit.writeMessage(ready);
      circuit.flush();

      OrionOutput output = new OrionOutput(circuit.getOutputStream());
      output.writeType(cursor.getOrionType());
      while(cursor.next()) output.writeObject((BIOrionObject)cursor.get());
      output.flush();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      circuit.writeMessage(Fox.exceptionTranslator.exceptionToMessage(e));
    }
  }

//////////////////////////////////////////////////////////////////////////
// select
//////////////////////////////////////////////////////////////////////////

  public OrionCursor select(FoxOrionSession orionSession, OrionType orionType,
    String suffix)
    throws Exception
  {
    // Both the type id and the SQL suffix are optional in the header. The handler needs the suffix
    // or key values, and without either it answers "Invalid select request.".
    FoxCircuit circuit = channel.openCircuit("select");
    channel.setSession(orionSession, circuit);

    FoxMessage req = new FoxMessage("select");
    if (orionType != null) req.add("typeId", orionType.getOrionTypeId().encodeToString());
    if (suffix != null) req.add("sql", suffix);
    circuit.writeMessage(req);

    // The handler does not look up temporary type ids in the database. For those, it reads the
    // type definition that follows the header with readType, so that definition must come after
    // the header message.
    if ((orionType != null)&&(orionType.getOrionTypeId().isTemporary()))
    {
      // if this is a temporary we need to send it down in raw mode
      OrionOutput output = new OrionOutput(circuit.getOutputStream());
      output.writeType(orionType);
      output.flush();
    }

    circuit.flush();

    FoxMessage resp = circuit.readMessage();
    if (resp.getString("exception", null) != null)
      throw Fox.exceptionTranslator.messageToException(resp);

    channel.assignSessionId(orionSession, resp);

    circuit.readMessage(); // await ready message

    OrionInput input = new OrionInput(orionSession, circuit.getInputStream());
    return new OrionObjectCursor(orionSession, input, null);
  }

  /**
   * Selects by key values. Temporary types are refused up front because this path never sends the
   * type definition the handler would read for them.
   */
  public OrionCursor select(FoxOrionSession orionSession, OrionType orionType,
    PropertyValue[] orionKey)
    throws Exception
  {
    if (orionType.getOrionTypeId().isTemporary())
      throw new OrionException("Unsupported for temporary type.");

    FoxCircuit circuit = channel.openCircuit("select");
    channel.setSession(orionSession, circuit);

    FoxMessage req = new FoxMessage("select");
    req.add("typeId", orionType.getOrionTypeId().encodeToString());
    // Key values are written under the "value" name. The handler decodes them with
    // decodePropertyValues using the same name, against the resolved type.
    channel.encodePropertyValues(req, "value", orionKey);
    circuit.writeMessage(req);
    circuit.flush();

    FoxMessage resp = circuit.readMessage();
    if (resp.getString("exception", null) != null)
      throw Fox.exceptionTranslator.messageToException(resp);

    channel.assignSessionId(orionSession, resp);

    circuit.readMessage(); // await ready message

    OrionInput input = new OrionInput(orionSession, circuit.getInputStream());
    return new OrionObjectCursor(orionSession, input, null);
  }

  /**
   * Resolves the type, from the stream for temporary ids and from the database otherwise, then
   * checks operator read on it. It takes the where-clause path when "sql" is present and the
   * key-value path otherwise.
   */
  private final void select(FoxCircuit circuit)
    throws Exception
  {
    try
    {
      OrionCursor cursor = null;
      OrionType type = null;

      FoxMessage resp = new FoxMessage();

      OrionSession session = channel.getSession(circuit, resp, true);

      String sql = null;
      PropertyValue[] orionKey = null;

      FoxMessage req = circuit.readMessage();
      String s = req.getString("typeId", null);
      if (s != null)
      {
        BOrionTypeId typeId = BOrionTypeId.decode(s);
        if (typeId.isTemporary())
        {
          // read in temp type first
          OrionInput input = new OrionInput(circuit.getInputStream());
          type = input.readType();
        }
        else
        {
          type = session.getOrionDatabase().getType(typeId);
        }
      }

      // check permissions
      BOrionType bType = session.getOrionDatabase().getType(type);
      BPermissions perms = channel.getPermissionsFor(bType);
      // Unlike read, missing operator read here fails the whole request with "Access denied"
      // instead of filtering rows.
      if (!perms.hasOperatorRead())
        throw new OrionException("Access denied");

      // read where clause
      sql = req.getString("sql", null);
      // Key values are decoded only when no SQL suffix was sent, so a request carrying both uses
      // the SQL.
      if (sql == null)
        orionKey = channel.decodePropertyValues(type, req, "value");

      if (sql != null)
      {
        // where clause
        cursor = session.select(type, sql);
      }
      else if (orionKey != null)
      {
        // simple select
        cursor = session.select(type, orionKey);
      }
      else
      {
        throw new OrionException("Invalid select request.");
      }
      // The header and the ready message are both written only after a cursor exists. The client
      // awaits both before it opens its input stream.
      circuit.writeMessage(resp);

      FoxMessage ready = new FoxMessage("resp");
      ready.add("status", "ok");
      circuit.writeMessage(ready);
      circuit.flush();

      OrionOutput output = new OrionOutput(circuit.getOutputStream());

      output.writeType(cursor.getOrionType());

      while(cursor.next()) output.writeObject((BIOrionObject)cursor.get());
      output.flush();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      circuit.writeMessage(Fox.exceptionTranslator.exceptionToMessage(e));
    }
  }

//////////////////////////////////////////////////////////////////////////
// pselect
//////////////////////////////////////////////////////////////////////////

  public OrionCursor pselect(FoxOrionSession orionSession, OrionType orionType,
    String suffix, BSimple[] vals)
    throws Exception
  {
    // Parameterised select. Bound values are encoded into the header next to the optional type id
    // and suffix, and a temporary type's definition follows the header as in select. No ready
    // message follows, so the input stream is opened right after the reply header is checked.
    FoxCircuit circuit = channel.openCircuit("pselect");
    channel.setSession(orionSession, circuit);

    FoxMessage req = new FoxMessage("pselect");
    if (orionType != null) req.add("typeId", orionType.getOrionTypeId().encodeToString());

    if (vals != null)
      channel.encodeParameters(req, vals);

    if (suffix != null) req.add("sql", suffix);
    circuit.writeMessage(req);

    if ((orionType != null)&&(orionType.getOrionTypeId().isTemporary()))
    {
      // if this is a temporary we need to send it down in raw mode
      OrionOutput output = new OrionOutput(circuit.getOutputStream());
      output.writeType(orionType);
      output.flush();
    }

    circuit.flush();

    FoxMessage resp = circuit.readMessage();
    if (resp.getString("exception", null) != null)
      throw Fox.exceptionTranslator.messageToException(resp);

    channel.assignSessionId(orionSession, resp);

    OrionInput input =
      new OrionInput(orionSession, circuit.getInputStream());
    return new OrionObjectCursor(orionSession, input, null);
  }

  /**
   * Resolves the type and checks operator read in the same way as select. It then passes the
   * suffix and the decoded parameters to session.select and streams the cursor's type and rows
   * after the header.
   */
  private final void pselect(FoxCircuit circuit)
    throws Exception
  {
    try
    {
      OrionType type = null;

      FoxMessage resp = new FoxMessage();

      OrionSession session = channel.getSession(circuit, resp, true);

      FoxMessage req = circuit.readMessage();
      String s = req.getString("typeId", null);
      if (s != null)
      {
        BOrionTypeId typeId = BOrionTypeId.decode(s);
        if (typeId.isTemporary())
        {
          // read in temp type first
          OrionInput input = new OrionInput(circuit.getInputStream());
          type = input.readType();
        }
        else
        {
          type = session.getOrionDatabase().getType(typeId);
        }
      }

      // check permissions
      BOrionType bType = session.getOrionDatabase().getType(type);
      BPermissions perms = channel.getPermissionsFor(bType);
      if (!perms.hasOperatorRead())
        throw new OrionException("Access denied");

      // note we may not read a prepared response back so we don't do
      // this here

      OrionCursor ret = session.select(type, req.getString("sql", null),
        channel.decodeParameters(req));
      // The header is written only after select succeeded, so a failed select reaches the client
      // as an exception message in its place.
      circuit.writeMessage(resp);

      OrionOutput output = new OrionOutput(circuit.getOutputStream());

      output.writeType(ret.getOrionType());

      while(ret.next()) output.writeObject((BIOrionObject)ret.get());
      output.flush();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      circuit.writeMessage(Fox.exceptionTranslator.exceptionToMessage(e));
    }
  }

  //////////////////////////////////////////////////////////////////////////
  // sync persist
  //////////////////////////////////////////////////////////////////////////

  public void commitSyncBuffer(SyncBuffer buffer)
      throws Exception
  {
    // Encodes the whole buffer onto the circuit and then waits for an empty acknowledgement. The
    // buffer's category operations are committed locally only after the handler reports success; a
    // failure reply throws before that step.
    FoxCircuit circuit = channel.openCircuit("commitSyncBuffer");
    try
    {
      SyncEncoder encoder = new SyncEncoder(circuit.getOutputStream(), null);
      buffer.encode(encoder);
      encoder.flush();

      FoxMessage resp = circuit.readMessage();
      FoxMessage err = resp.getString("exception", null) != null ? resp : null;
      if (err != null) throw Fox.exceptionTranslator.messageToException(err);

      OrionSyncBuffer.getCategoryOps(buffer).commit();
    }
    finally
    {
      circuit.close();
    }
  }

  /**
   * Decodes into a fresh buffer made from the service's orion space and commits it under the
   * channel's session context. It acknowledges with an empty message, or with an exception message
   * if decoding or committing fails.
   */
  private final void commitSyncBuffer(FoxCircuit circuit)
    throws Exception
  {
    try
    {
      BOrionService orionService =
        (BOrionService)Sys.getService(BOrionService.TYPE);
      BOrionSpace space = orionService.getOrionSpace();


      SyncDecoder decoder = new SyncDecoder(circuit.getInputStream());
      SyncBuffer buffer = space.makeSyncBuffer(false);

      buffer.decode(decoder);

      buffer.commit(channel.getSessionContext());

      circuit.writeMessage(new FoxMessage());
    }
    catch(Exception e)
    {
      e.printStackTrace();
      circuit.writeMessage(Fox.exceptionTranslator.exceptionToMessage(e));
    }
  }

  //////////////////////////////////////////////////////////////////////////
  // sync persist
  //////////////////////////////////////////////////////////////////////////

  public void sendSyncBufferToClient(SyncBuffer server)
      throws Exception
  {
    // Follows the same encode-then-await pattern as commitSyncBuffer, but in the other direction.
    // The receiving circuitOpened routes this command to receiveSyncBufferFromServer, and nothing
    // is committed locally on this side.
    FoxCircuit circuit = channel.openCircuit("sendSyncBufferToClient");
    try
    {
      SyncEncoder encoder = new SyncEncoder(circuit.getOutputStream(), null);
      server.encode(encoder);
      encoder.flush();

      FoxMessage resp = circuit.readMessage();
      FoxMessage err = resp.getString("exception", null) != null ? resp : null;
      if (err != null) throw Fox.exceptionTranslator.messageToException(err);
    }
    finally
    {
      circuit.close();
    }
  }

  /**
   * Finds the orion space by resolving the "orion:" ord against this channel's Fox session,
   * decodes the incoming buffer into a fresh buffer from that space, and commits it with
   * Context.commit. There is no catch here, so a failure propagates instead of being written back.
   */
  private final void receiveSyncBufferFromServer(FoxCircuit circuit)
      throws Exception
  {
    final BFoxSession session = channel.getFoxSession();
    final BOrionSpace space = (BOrionSpace) BOrd.make("orion:").get(session);

    SyncDecoder decoder = new SyncDecoder(circuit.getInputStream());
    SyncBuffer buffer = space.makeSyncBuffer(false);

    buffer.decode(decoder);
    buffer.commit(Context.commit);
    circuit.writeMessage(new FoxMessage());
  }

  //////////////////////////////////////////////////////////////////////////
// batch
//////////////////////////////////////////////////////////////////////////

  public void batchInsert(FoxOrionSession orionSession, BatchStatement stmt)
    throws Exception
  {
    // The wire layout shared by all four batch commands: the type, an int "chunkSize", an int
    // "batchSize", then batchSize objects. Each handler reads the same sequence before it executes
    // the statement.
    FoxCircuit circuit = channel.openCircuit("batchInsert");
    try
    {
      channel.setSession(orionSession, circuit);

      OrionOutput out = new OrionOutput(circuit.getOutputStream());
      out.writeType(stmt.getOrionType());
      out.writeIntElem("chunkSize", "size", stmt.getChunkSize());
      out.writeIntElem("batchSize", "size", stmt.size());
      for(int i=0; i<stmt.size(); i++)
        out.writeObject(stmt.get(i));
      out.flush();

      FoxMessage resp = circuit.readMessage();
      if (resp.getString("exception", null) != null)
        throw Fox.exceptionTranslator.messageToException(resp);
      channel.assignSessionId(orionSession, resp);

      // now grab back the assigned keys
      OrionInput input = new OrionInput(orionSession, circuit.getInputStream());
      BIOrionObject obj;
      // The handler echoes objects in the order it received them, so statement entry i takes the
      // identity values of echoed object i. For example, with three entries, readClientInsert runs
      // three times.
      for(int i=0; i<stmt.size(); i++)
      {
        obj = stmt.get(i);
        readClientInsert(input, orionSession.getOrionDatabase(), obj);
      }
    }
    finally
    {
      circuit.close();
    }
  }

  /**
   * Keeps each object in arr as well as in the statement. After execute, the same objects can then
   * be echoed in their original order with whatever values the insert gave them.
   */
  private final void batchInsert(FoxCircuit circuit)
    throws Exception
  {
    try
    {
      FoxMessage resp = new FoxMessage();
      OrionSession session = channel.getSession(circuit, resp, true);
      OrionInput in = new OrionInput(circuit.getInputStream());
      OrionType type = in.readType();
      int chunkSize = in.readIntElem("chunkSize", "size");
      int batchSize = in.readIntElem("batchSize", "size");

      BatchStatement stmt = session.batchInsert(type);
      stmt.setChunkSize(chunkSize);

      BIOrionObject[] arr = new BIOrionObject[batchSize];
      BIOrionObject obj;
      for(int i=0; i<batchSize; i++)
      {
        arr[i] = obj = in.readObject();
        stmt.add(obj);
      }

      // check permissions
      BPermissions perms = channel.getPermissionsFor(session.getOrionDatabase().getType(type));
      if (!perms.hasAdminWrite())
        throw new PermissionException("Insufficient Permission");

      stmt.execute();

      circuit.writeMessage(resp);

      OrionOutput out = new OrionOutput(circuit.getOutputStream());
      for(int i=0; i<batchSize; i++)
        out.writeObject(arr[i]);
      out.flush();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      circuit.writeMessage(Fox.exceptionTranslator.exceptionToMessage(e));
    }
  }

//////////////////////////////////////////////////////////////////////////
// batch
//////////////////////////////////////////////////////////////////////////

  public void batchUpdate(FoxOrionSession orionSession, BatchStatement stmt)
    throws Exception
  {
    // Objects go out with writeUpdate, matching the handler's readUpdate. Only a reply header
    // comes back, so no values are copied into the statement's objects.
    FoxCircuit circuit = channel.openCircuit("batchUpdate");
    try
    {
      channel.setSession(orionSession, circuit);

      OrionOutput out = new OrionOutput(circuit.getOutputStream());
      out.writeType(stmt.getOrionType());
      out.writeIntElem("chunkSize", "size", stmt.getChunkSize());
      out.writeIntElem("batchSize", "size", stmt.size());
      for(int i=0; i<stmt.size(); i++)
      {
        out.writeUpdate(stmt.get(i));
      }
      out.flush();

      FoxMessage resp = circuit.readMessage();
      if (resp.getString("exception", null) != null)
        throw Fox.exceptionTranslator.messageToException(resp);

      channel.assignSessionId(orionSession, resp);
    }
    finally
    {
      circuit.close();
    }
  }

  private final void batchUpdate(FoxCircuit circuit)
    throws Exception
  {
    try
    {
      FoxMessage resp = new FoxMessage();
      OrionSession session = channel.getSession(circuit, resp, true);
      OrionInput in = new OrionInput(circuit.getInputStream());
      OrionType type = in.readType();
      int chunkSize = in.readIntElem("chunkSize", "size");
      int batchSize = in.readIntElem("batchSize", "size");

      BatchStatement stmt = session.batchUpdate(type);
      stmt.setChunkSize(chunkSize);

      BIOrionObject obj;
      for(int i=0; i<batchSize; i++)
      {
        obj = in.readUpdate();
        stmt.add(obj);

        // change all keys to read only
        Property[] keys = obj.getOrionType().getKey();
        // As in the single update, each key property's modified flag is cleared after the object
        // has been added to the statement.
        for(int j=0; j<keys.length; ++j)
          obj.setModified(keys[j], false);
      }

      // check permissions
      BPermissions perms = channel.getPermissionsFor(session.getOrionDatabase().getType(type));
      if (!perms.hasAdminWrite())
        throw new PermissionException("Insufficient Permission");

      stmt.execute();

      circuit.writeMessage(resp);
    }
    catch(Exception e)
    {
      e.printStackTrace();
      circuit.writeMessage(Fox.exceptionTranslator.exceptionToMessage(e));
    }
  }

//////////////////////////////////////////////////////////////////////////
// batch
//////////////////////////////////////////////////////////////////////////

  public void batchPersist(FoxOrionSession orionSession, BatchStatement stmt)
    throws Exception
  {
    // Same layout as batchInsert, with full objects written by writeObject. Identity values are
    // read back for every entry, in order, with readClientInsert.
    FoxCircuit circuit = channel.openCircuit("batchPersist");
    try
    {
      channel.setSession(orionSession, circuit);

      OrionOutput out = new OrionOutput(circuit.getOutputStream());
      out.writeType(stmt.getOrionType());
      out.writeIntElem("chunkSize", "size", stmt.getChunkSize());
      out.writeIntElem("batchSize", "size", stmt.size());
      for(int i=0; i<stmt.size(); i++)
      {
        out.writeObject(stmt.get(i));
      }
      out.flush();

      FoxMessage resp = circuit.readMessage();
      if (resp.getString("exception", null) != null)
        throw Fox.exceptionTranslator.messageToException(resp);

      channel.assignSessionId(orionSession, resp);

      // now grab back the assigned keys
      OrionInput input = new OrionInput(orionSession, circuit.getInputStream());
      BIOrionObject obj;
      for(int i=0; i<stmt.size(); i++)
      {
        obj = stmt.get(i);
        readClientInsert(input, orionSession.getOrionDatabase(), obj);
      }
    }
    finally
    {
      circuit.close();
    }
  }

  /**
   * Mirrors batchInsert with a persist statement. Each object is kept in arr so it can be echoed
   * in order after execute. Admin write on the type is required, checked once for the whole batch
   * rather than per row.
   */
  private final void batchPersist(FoxCircuit circuit)
    throws Exception
  {
    try
    {
      FoxMessage resp = new FoxMessage();
      OrionSession session = channel.getSession(circuit, resp, true);
      OrionInput in = new OrionInput(circuit.getInputStream());
      OrionType type = in.readType();
      int chunkSize = in.readIntElem("chunkSize", "size");
      int batchSize = in.readIntElem("batchSize", "size");

      BatchStatement stmt = session.batchPersist(type);
      stmt.setChunkSize(chunkSize);

      BIOrionObject[] arr = new BIOrionObject[batchSize];
      BIOrionObject obj;
      for(int i=0; i<batchSize; i++)
      {
        arr[i] = obj = in.readObject();
        stmt.add(obj);
      }

      // check permissions
      BPermissions perms = channel.getPermissionsFor(session.getOrionDatabase().getType(type));
      if (!perms.hasAdminWrite())
        throw new PermissionException("Insufficient Permission");

      stmt.execute();

      circuit.writeMessage(resp);

      OrionOutput out = new OrionOutput(circuit.getOutputStream());
      for(int i=0; i<batchSize; i++)
        out.writeObject(arr[i]);
      out.flush();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      circuit.writeMessage(Fox.exceptionTranslator.exceptionToMessage(e));
    }
  }

//////////////////////////////////////////////////////////////////////////
// batch
//////////////////////////////////////////////////////////////////////////

  public void batchDelete(FoxOrionSession orionSession, BatchStatement stmt)
    throws Exception
  {
    // Full objects are written with writeObject. Only a reply header comes back, so the batch
    // returns no per-row deletion result.
    FoxCircuit circuit = channel.openCircuit("batchDelete");
    try
    {
      channel.setSession(orionSession, circuit);

      OrionOutput out = new OrionOutput(circuit.getOutputStream());
      out.writeType(stmt.getOrionType());
      out.writeIntElem("chunkSize", "size", stmt.getChunkSize());
      out.writeIntElem("batchSize", "size", stmt.size());
      for(int i=0; i<stmt.size(); i++)
      {
        out.writeObject(stmt.get(i));
      }
      out.flush();

      FoxMessage resp = circuit.readMessage();
      if (resp.getString("exception", null) != null)
        throw Fox.exceptionTranslator.messageToException(resp);
      channel.assignSessionId(orionSession, resp);
    }
    finally
    {
      circuit.close();
    }
  }

  /**
   * Reads all batchSize objects straight into the delete statement, then checks admin write on the
   * type once before executing the whole batch.
   */
  private final void batchDelete(FoxCircuit circuit)
    throws Exception
  {
    try
    {
      FoxMessage resp = new FoxMessage();
      OrionSession session = channel.getSession(circuit, resp, true);
      OrionInput in = new OrionInput(circuit.getInputStream());
      OrionType type = in.readType();
      int chunkSize = in.readIntElem("chunkSize", "size");
      int batchSize = in.readIntElem("batchSize", "size");

      BatchStatement stmt = session.batchDelete(type);
      stmt.setChunkSize(chunkSize);

      for(int i=0; i<batchSize; i++)
        stmt.add(in.readObject());

      // check permissions
      BPermissions perms = channel.getPermissionsFor(session.getOrionDatabase().getType(type));
      if (!perms.hasAdminWrite())
        throw new PermissionException("Insufficient Permission");

      stmt.execute();

      circuit.writeMessage(resp);
    }
    catch(Exception e)
    {
      e.printStackTrace();
      circuit.writeMessage(Fox.exceptionTranslator.exceptionToMessage(e));
    }
  }

  /**
   * Package-private. The channel supplied here is the single source of circuits, sessions and
   * permissions for both the client methods and the handlers.
   */
  OrionCircuit(BOrionChannel channel) { this.channel = channel; }

  private BOrionChannel channel;
}
