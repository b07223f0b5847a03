/*
 * Builds and resolves ords of the form orion:/db/module/Type/keys. The static getOrdInSpace
 * overloads build each level by appending one path segment to the ord of the level above. encode
 * turns key values into comma-joined "name=value" pairs. resolve walks the same path back: it
 * picks a space from the base, descends the root component's children for up to three segments,
 * and, when a fourth segment follows, decodes the key pairs and reads the object through a
 * short-lived session.
 */
package com.tridium.orion;

import com.tridium.fox.sys.BFoxSession;
import com.tridium.orion.priv.fox.BFoxOrionSpace;
import com.tridium.orion.sql.PropertyValue;

import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.TextUtil;

/**
 * BOrionScheme resolves orion: ords: "orion:" is the space,
 * "orion:/db/module/Type" a database, module or type, and
 * "orion:/db/module/Type/keys" an object read by its keys.
 */
public class BOrionScheme
  extends BOrdScheme
{
  /**
   * "orion" is the scheme id, the same prefix the getOrdInSpace methods write in front of the
   * path.
   */
  public BOrionScheme() { super("orion"); }

////////////////////////////////////////////////////////////////
// Ords
////////////////////////////////////////////////////////////////

  public static BOrd getOrdInSpace(BOrionDatabase db)
  {
    // The database id becomes the first path segment, so "rdb" gives "orion:/rdb". resolve later
    // looks that segment up as a child slot name of the root component.
    return BOrd.make("orion:/" + db.getId());
  }

  public static BOrd getOrdInSpace(BOrionModule module)
  {
    return BOrd.make(getOrdInSpace(module.getOrionDatabase()) + "/" + module.getModuleName());
  }

  public static BOrd getOrdInSpace(BOrionType type)
  {
    return BOrd.make(getOrdInSpace(type.getModule()) + "/" + type.getTypeName());
  }

  public static BOrd getOrdInSpace(BOrionDatabase db, BOrionTypeId id)
  {
    // Builds the same "orion:/db/module/Type" form as the BOrionType overload, but from an id
    // alone, without a type component.
    return BOrd.make(getOrdInSpace(db) + "/" + id.getModuleName() + '/' + id.getTypeName());
  }

  public static BOrd getOrdInSpace(BIOrionObject obj)
  {
    // Appends the key segment to the type ord. For example, one key named id whose value encodes
    // as v, in type app/Item of database rdb, gives "orion:/rdb/app/Item/id=v".
    return BOrd.make(getOrdInSpace(obj.getOrionDatabase(), obj.getOrionType().getOrionTypeId()) + "/" + encodeKeysToString(obj));
  }

  /**
   * Return the ord of the object of the type with the keys in the
   * database of the ord.
   */
  public static BOrd makeOrdInSession(BOrd dbOrd, OrionType type, PropertyValue[] keys)
  {
    BOrionTypeId id = type.getOrionTypeId();
    // Unlike getOrdInSpace, the database part comes from the caller's ord. The result therefore
    // extends whatever ord is passed, rather than always starting at "orion:/".
    return BOrd.make(dbOrd + "/" + id.getModuleName() + '/' + id.getTypeName() + '/' + encode(keys));
  }

  /**
   * Encode the key values of the object.
   */
  public static String encodeKeysToString(BIOrionObject obj)
  {
    return encodePropertiesToString(obj, obj.getOrionType().getKey());
  }

  /**
   * Encode the values of the properties of the object.
   */
  public static String encodePropertiesToString(BIOrionObject obj, Property[] props)
  {
    return encode(PropertyValue.make(obj, props));
  }

  private static String encode(PropertyValue[] values)
  {
    // Builds "name=value" pairs joined by commas, so keys a and b give "a=x,b=y", and an empty
    // array gives "". Only the value is escaped with SlotPath; resolve unescapes it after
    // splitting on ',' and '='.
    StringBuffer s = new StringBuffer();
    for (int i = 0; i < values.length; ++i)
    {
      if (i > 0) s.append(',');
      s.append(values[i].getProperty().getName()).append('=')
       .append(SlotPath.escape(PropertyValue.encodeValueToString(values[i].getValue())));
    }
    return s.toString();
  }

////////////////////////////////////////////////////////////////
// Resolution
////////////////////////////////////////////////////////////////

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    // the space of the base, of a Fox session to a station, or of this station
    BOrionSpace space;
    // The space is chosen in this order: the base itself if it is a space, then the proxy space of
    // a Fox session, and otherwise the local service's space.
    if (base.get() instanceof BOrionSpace)
      space = (BOrionSpace)base.get();
    else if (base.get() instanceof BFoxSession)
      space = (BOrionSpace)((BFoxSession)base.get()).getProxySpace(BFoxOrionSpace.TYPE);
    else
      space = BOrionService.getService().getOrionSpace();
    // path[0] is skipped, so segments are read from index 1. For "/rdb/app/Item/id=v" the segments
    // are rdb, app, Item and id=v.
    String[] path = TextUtil.split(query.getBody(), '/');
    BObject target = space;
    BComponent c = space.getRootComponent();
    // Descends at most three levels, database, module and type, each segment naming a child slot
    // of the component before it. A body with no segments leaves target as the space itself.
    for (int i = 1; i < path.length && i < 4; ++i)
    {
      target = c = (BComponent)c.loadSlots().get(path[i]);
      // An unknown segment ends resolution with null rather than an exception.
      if (c == null) return null;
    }
    // A fourth segment is taken as keys, so c is then the component reached at the third level and
    // is cast to a type.
    if (path.length > 4)
    {
      BOrionType type = (BOrionType)c;
      OrionType ot = type.getOrionType();
      String[] pairs = TextUtil.split(path[4], ',');
      PropertyValue[] keys = new PropertyValue[pairs.length];
      for (int i = 0; i < pairs.length; ++i)
      {
        // Each pair is split at its first '='. The name selects the property, and the value is
        // unescaped and then decoded by that property's type.
        int eq = pairs[i].indexOf('=');
        Property p = ot.getProperty(pairs[i].substring(0, eq));
        keys[i] = new PropertyValue(p, PropertyValue.decodeValueFromString(p.getType(), SlotPath.unescape(pairs[i].substring(eq + 1))));
      }
      // The session uses the base's context and is closed in the finally block, whether the read
      // returns or throws.
      OrionSession session = type.getOrionDatabase().createSession(base.getContext());
      try { target = (BObject)session.read(ot, keys); }
      finally { session.close(); }
    }
    return new OrdTarget(base, target);
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrionScheme.class);
}
