/*
 * Rebuilds Orion objects and their type definitions from the XML that OrionOutput writes. It reads
 * the stream one node at a time through the XIn wrapper around an XParser. readObject first
 * consumes any type or association elements ahead of an obj element, and readType stores each
 * parsed type in the types map and in lastType. readObject then creates an instance of the obj
 * element's type and fills it from its p children, recursing through resolved refs. When a caller
 * has looked at a start element, it calls push so the next method's own next() sees that same
 * start element again. Node type 1 marks an element start, 2 an element end and -1 the end of the
 * stream, as the error messages show.
 */
package com.tridium.orion.priv.fox;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.BOrionTypeId;
import com.tridium.orion.BRef;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionSession;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.model.DynamicOrionProperty;
import com.tridium.orion.priv.model.DynamicOrionType;
import com.tridium.orion.sql.PropertyValue;

import java.io.InputStream;
import java.util.HashMap;

import javax.baja.io.BogDecoder;
import javax.baja.log.Log;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;
import javax.baja.util.BTypeSpec;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;
import javax.baja.xml.XText;

public class OrionInput
{
  /**
   * Reads with no database, so the objects returned never have a database attached.
   */
  public OrionInput(InputStream inputStream)
    throws Exception
  {
    this((BOrionDatabase)null, inputStream);
  }

  /**
   * The types map starts empty for each instance, so any type an obj element names must be defined
   * earlier in this same stream; otherwise readObject throws Unrecognized type.
   */
  public OrionInput(BOrionDatabase db, InputStream inputStream) throws Exception
  {
    initTypes();
    this.db = db;
    in = new XIn(XParser.make(inputStream));
  }

  /**
   * A null session is allowed and behaves like the constructor that takes only the InputStream.
   */
  public OrionInput(OrionSession session, InputStream inputStream) throws Exception
  {
    this(session == null ? null : session.getOrionDatabase(), inputStream);
  }

  /**
   * Any failure from the parser's close is rethrown as an unchecked OrionException.
   */
  public void close()
  {
    try {
      in.close();
    }
    catch (Exception e)
    {
      throw new OrionException("Cannot close input.", e);
    }
  }

  /**
   * Reads the form that OrionOutput.writeIntElem writes: with elemName count and intAttrName n,
   * the input <count n="5"></count> gives 5. The very next node must be the end tag, so the
   * element may have no children. A wrong name at either tag throws OrionException.
   */
  public int readIntElem(String elemName, String intAttrName)
    throws Exception
  {
    int type = in.next();
    if (type != 1)
    {
      throw new OrionException("Expecting start of " + elemName + '.');
    }

    XElem elem = in.elem();
    if (!elem.name().equals(elemName))
      throw new OrionException("Expecting start of " + elemName + '.');
    int result = elem.geti(intAttrName);

    type = in.next();
    if ((type != 2) || (!in.elem().name().equals(elemName))) {
      throw new OrionException("Expecting end of " + elemName + '.');
    }
    return result;
  }

  public BIOrionObject readObject()
    throws Exception
  {
    return readObject(false);
  }

  public BIOrionObject readUpdate()
    throws Exception
  {
    return readObject(true);
  }

  /**
   * Returns null only when the stream is already at its end; otherwise it leaves the parser just
   * past the obj end tag. The update flag picks set plus setModified instead of init for every
   * property read, including properties of nested resolved objects.
   */
  private final BIOrionObject readObject(boolean update)
    throws Exception
  {
    int type = in.next();
    if (type == -1) {
      return null;
    }

    // Type and association definitions may come before any obj, including one nested in a resolved
    // element. push lets readType see the start tag that was just read.
    while (type == 1)
    {
      String elemName = in.elem().name();
      if ((elemName.equals("type")) || (elemName.equals("association"))) {
        in.push();
        readType();
      }
      else
      {
        break;
      }
      type = in.next();
    }

    if (type != 1)
      throw new OrionException("Expecting start of object.");
    XElem objElem = in.elem();
    if (!objElem.name().equals("obj")) {
      throw new OrionException("Expecting start of object.");
    }

    BOrionTypeId typeId = BOrionTypeId.make(objElem.get("type"));
    OrionType otype = null;
    // lastType is the type most recently parsed, which is usually the one the next obj uses, so
    // checking it first saves the map lookup.
    if ((lastType != null) && (typeId.equals(lastType.getOrionTypeId()))) {
      otype = lastType;
    }
    else
    {
      otype = (OrionType)types.get(typeId);
    }

    if (otype == null) {
      throw new OrionException("Unrecognized type: " + typeId);
    }
    type = in.next();
    BIOrionObject obj = (BIOrionObject)otype.getInstance();
    // Only p children are parsed, and the loop stops at the first node that is not a start tag,
    // which must be the obj end tag.
    while (type == 1)
    {
      XElem elem = in.elem();
      if (elem.name().equals("p"))
      {
        in.push();
        readProperty(otype, obj, update);
      }
      type = in.next();
    }
    if ((type != 2) || (!in.elem().name().equals("obj")))
    {
      throw new OrionException("Expecting end of obj element.");
    }

    // Objects get the database only when one was given at construction.
    if (db != null)
    {
      obj.setOrionDatabase(db);
    }
    return obj;
  }

  /**
   * A property name the type does not know is logged at trace level and ignored, so that slot
   * keeps the value getInstance gave it. The p end tag must still follow directly.
   */
  private final void readProperty(OrionType otype, BIOrionObject obj, boolean update)
    throws Exception
  {
    int type = in.next();
    if (type != 1)
    {
      throw new OrionException("Expecting start of property.");
    }
    XElem propElem = in.elem();
    if (!propElem.name().equals("p")) {
      throw new OrionException("Expecting start of property.");
    }

    String propertyName = propElem.get("n");
    Property prop = otype.getProperty(propertyName);
    Object value = null;
    if (prop != null)
    {
      // The property's default value serves as the decoder. A simple default parses the v string
      // itself; any other default is Bog-unmarshalled.
      if ((prop.getDefaultValue() instanceof BSimple))
      {
        BSimple simpleProp = (BSimple)prop.getDefaultValue();
        value = simpleProp.decodeFromString(propElem.get("v"));
        if (simpleProp.getType() == BRef.TYPE)
        {
          // A ref with r="true" carries its target in a nested resolved element, so the ref
          // decoded from v is replaced by a ref built from that target object.
          String refResolved = propElem.get("r", "false");
          boolean isResolved = refResolved.equals("true");
          if (isResolved)
            value = BRef.make(readResolved(update));
        }
      }
      else {
        value = BogDecoder.unmarshal(propElem.get("v"));
      }if (update) {
        obj.set(prop, (BValue)value);
        obj.setModified(prop, true);
      }
      else {
        obj.init(prop, (BValue)value);
      }
    } else if (log.isTraceOn()) {
      log.trace("Property not found for type: " + otype.toString() + '.' + propertyName);
    }

    type = in.next();
    if ((type != 2) || (!in.elem().name().equals("p")))
    {
      throw new OrionException("Expecting end of property element.");
    }
  }

  /**
   * Reads a resolved element that wraps one obj. The nested object, and any type definitions
   * before it, are read with the same update mode as the enclosing object.
   */
  private final BIOrionObject readResolved(boolean update)
    throws Exception
  {
    int type = in.next();
    if (type != 1)
    {
      throw new OrionException("Expecting start of resolved ref.");
    }
    if (!in.elem().name().equals("resolved")) {
      throw new OrionException("Expecting start of resolved ref.");
    }

    BIOrionObject obj = readObject(update);
    type = in.next();
    if ((type != 2) || (!in.elem().name().equals("resolved")))
    {
      throw new OrionException("Expecting end of resolved ref.");
    }
    return obj;
  }

  /**
   * Returns null at the end of the stream. Each child must be a superType, property or ref
   * element. Any other element, a second superType, or two slots with the same name throws
   * IllegalStateException.
   */
  public OrionType readType()
    throws Exception
  {
    int type = in.next();
    if (type == -1) {
      return null;
    }
    if (type != 1)
    {
      throw new IllegalStateException("Expecting start of type element.");
    }
    XElem typeElem = in.elem();
    String elemName = typeElem.name();
    if ((!elemName.equals("type")) && (!elemName.equals("association")))
    {
      throw new IllegalStateException("Expecting start of type element.");
    }
    BOrionTypeId typeId = BOrionTypeId.make(typeElem.get("id"));
    BOrionTypeId superTypeId = null;
    Array properties = new Array(Property.class);
    HashMap slots = new HashMap();

    int flags = 0;
    // Each flag is set only by the literal string true; a missing attribute counts as false.
    String abstractVal = typeElem.get("abstract", "false");
    if (abstractVal.equals("true")) {
      flags |= DynamicOrionType.FLAG_ABSTRACT;
    }
    String finalVal = typeElem.get("final", "false");
    if (finalVal.equals("true")) {
      flags |= DynamicOrionType.FLAG_FINAL;
    }

    while (true)
    {
      type = in.next();
      switch (type)
      {
      case 1:
        String nodeName = in.elem().name();
        if (nodeName.equals("superType"))
        {
          if (superTypeId != null) {
            throw new IllegalStateException("superType is already defined: " + superTypeId);
          }
          in.push();
          superTypeId = readSuperType();
        }
        else if (nodeName.equals("property"))
        {
          in.push();
          Property prop = readPropertyDef(typeId);

          // readPropertyDef returns null when the property's type cannot be resolved. Such a
          // property is dropped from the type instead of failing the read.
          if (prop != null)
          {
            if (slots.get(prop.getName()) != null)
            {
              throw new IllegalStateException("Duplicate slot (" + prop.getName() + ") defined for type " + typeId + '.');
            }

            properties.add(prop);
            slots.put(prop.getName(), prop);
          }
        }
        else if (nodeName.equals("ref"))
        {
          in.push();
          Property prop = readRefDef(typeId);

          if (slots.get(prop.getName()) != null)
          {
            throw new IllegalStateException("Duplicate slot (" + prop.getName() + ") defined for type " + typeId + '.');
          }

          properties.add(prop);
          slots.put(prop.getName(), prop);
        }
        else
        {
          throw new IllegalStateException("Unexpected element: " + nodeName);
        }

        break;
      case 2:
        if (!in.elem().name().equals(elemName))
        {
          throw new IllegalStateException("Expecting end of " + elemName + " element.");
        }

        OrionType otype = null;

        // An association element builds the same dynamic type with FLAG_ASSOCIATION added to the
        // flags.
        if (elemName.equals("type"))
        {
          otype = new DynamicOrionType(typeId, superTypeId, flags, (Property[])properties.trim());
        }
        else {
          otype = new DynamicOrionType(typeId, superTypeId, flags | DynamicOrionType.FLAG_ASSOCIATION, (Property[])properties.trim());
        }

        // Prefer the registered type when the id names a static type
        if (!typeId.isDynamic()) {
          Object existingType = null;
          // If the lookup fails, the exception is ignored and the dynamic type built above is
          // kept.
          try {
            existingType = Sys.getType(typeId.getTypeSpec().toString());
          }
          catch (Exception e) {
          }
          if (existingType != null)
            otype = (OrionType)existingType;
        }
        // A later definition with the same id replaces the earlier map entry, so it governs the
        // objects that follow.
        lastType = otype;
        types.put(typeId, otype);
        return otype;
      default:
        throw new IllegalStateException("Unexpected node type: " + type);
      }

      if (type == -1)
      {
        throw new IllegalStateException("Unexpected EOF.");
      }
    }
  }

  /**
   * Reads an empty superType element and returns the type id in its id attribute.
   */
  private final BOrionTypeId readSuperType()
    throws Exception
  {
    int type = in.next();
    if (type != 1)
    {
      throw new IllegalStateException("Expecting start of superType element.");
    }
    XElem superTypeElem = in.elem();
    if (!superTypeElem.name().equals("superType")) {
      throw new IllegalStateException("Expecting start of superType element.");
    }
    String id = superTypeElem.get("id");
    type = in.next();
    if ((type != 2) || (!in.elem().name().equals("superType")))
    {
      throw new IllegalStateException("Expecting end of superType element.");
    }
    return BOrionTypeId.make(id);
  }

  /**
   * Reads a property element with name, type, def and facets attributes. If the type spec cannot
   * be resolved, the method still consumes the end tag and returns null, so the caller can skip
   * the slot.
   */
  private final Property readPropertyDef(BOrionTypeId typeId)
    throws Exception
  {
    int type = in.next();
    if (type != 1)
    {
      throw new IllegalStateException("Expecting start of property element.");
    }
    XElem propertyElem = in.elem();
    if (!propertyElem.name().equals("property")) {
      throw new IllegalStateException("Expecting start of property element.");
    }
    String name = propertyElem.get("name");
    Type propType = null;
    BValue defValue = null;
    BFacets facets = null;

    String typeSpecStr = propertyElem.get("type");
    try
    {
      BTypeSpec typeSpec = (BTypeSpec)BTypeSpec.DEFAULT.decodeFromString(typeSpecStr);
      propType = typeSpec.getResolvedType();
    }
    catch (Exception e)
    {
      if (log.isTraceOn()) {
        log.trace("Type '" + typeSpecStr + "' not found for property: " + typeId.toString() + '.' + name);
      }

      type = in.next();
      if ((type != 2) || (!in.elem().name().equals("property")))
      {
        throw new IllegalStateException("Expecting end of property element.");
      }
      return null;
    }

    // An absolute time default is written by OrionOutput as a millisecond count, so it is parsed
    // as a long. Defaults of other types go through PropertyValue.
    if (propType == BAbsTime.TYPE) {
      String defStr = propertyElem.get("def");
      defValue = BAbsTime.make(Long.parseLong(defStr));
    }
    else {
      String defStr = propertyElem.get("def");
      defValue = PropertyValue.decodeValueFromString(propType, defStr);
    }
    // A missing facets attribute decodes from the empty string.
    String facetsStr = propertyElem.get("facets", "");
    facets = (BFacets)BFacets.DEFAULT.decodeFromString(facetsStr);

    type = in.next();
    if ((type != 2) || (!in.elem().name().equals("property")))
    {
      throw new IllegalStateException("Expecting end of property element.");
    }
    return new DynamicOrionProperty(name, propType, defValue, facets, 0);
  }

  /**
   * Builds a ref slot whose default value is a BRef to the target type id. An optional inverse
   * child is merged into the facets under the key inverse.
   */
  private final Property readRefDef(BOrionTypeId typeId)
    throws Exception
  {
    int type = in.next();
    if (type != 1)
    {
      throw new IllegalStateException("Expecting start of ref element.");
    }
    XElem refElem = in.elem();
    if (!refElem.name().equals("ref")) {
      throw new IllegalStateException("Expecting start of ref element.");
    }
    String name = refElem.get("name");
    BOrionTypeId targetId = BOrionTypeId.make(refElem.get("target"));
    String facetsStr = refElem.get("facets", "");
    BFacets facets = (BFacets)BFacets.DEFAULT.decodeFromString(facetsStr);

    type = in.next();
    if ((type == 1) && (in.elem().name().equals("inverse")))
    {
      in.push();
      BFacets inverse = readInverse();
      facets = BFacets.make(facets, inverse);
      // After an inverse child, this next() moves onto the ref end tag. Without one, the node read
      // by the earlier next() is already the end tag, which is why the check below uses in.type()
      // instead of calling next() again.
      in.next();
    }

    if ((in.type() != 2) || (!in.elem().name().equals("ref")))
    {
      throw new IllegalStateException("Expecting end of ref element.");
    }
    return new DynamicOrionProperty(name, BRef.TYPE, BRef.make(targetId), facets, 0);
  }

  /**
   * Reads an empty inverse element and returns facets holding its name under the key inverse.
   */
  private final BFacets readInverse()
    throws Exception
  {
    int type = in.next();
    if (type != 1)
    {
      throw new IllegalStateException("Expecting start of inverse element.");
    }
    XElem inverseElem = in.elem();
    if (!inverseElem.name().equals("inverse")) {
      throw new IllegalStateException("Expecting start of inverse element.");
    }
    String name = inverseElem.get("name");
    type = in.next();
    if ((type != 2) || (!in.elem().name().equals("inverse")))
    {
      throw new IllegalStateException("Expecting end of inverse element.");
    }
    return BFacets.make("inverse", name);
  }

  private final void initTypes()
  {
    this.types = new HashMap();
  }

  private static final Log log = Log.getLog("orion");

  private XIn in;

  private BOrionDatabase db;
  /**
   * Parsed types keyed by BOrionTypeId; readType fills it and readObject looks types up in it.
   */
  private HashMap types;
  /**
   * The most recently parsed type, checked before the map in readObject.
   */
  private OrionType lastType;

  /**
   * Adds a one-node pushback to XParser. After push, the next call to next() returns the current
   * node's type without advancing, so a method can re-read a start tag its caller already
   * consumed.
   */
  private class XIn
  {
    public int next()
      throws Exception
    {
      if (pushed) {
        pushed = false;
        return xparser.type();
      }
      return xparser.next();
    }

    public int type()
    {
      return xparser.type();
    }

    public XElem elem()
    {
      return xparser.elem();
    }

    public XText text()
    {
      return xparser.text();
    }

    // Makes the next call to next() return the current node again
    public void push()
    {
      pushed = true;
    }

    public void close()
    {
      xparser.close();
    }

    private final void resetPushed()
    {
      pushed = false;
    }

    private XParser xparser;
    private boolean pushed;

    public XIn(XParser parser)
    {
      resetPushed();

      this.xparser = parser;
    }
  }
}
