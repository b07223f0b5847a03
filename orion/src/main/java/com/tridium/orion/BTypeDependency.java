/*
 * A value recording that a property of one Orion type refers to a property of another. It encodes
 * as four ';'-separated fields, from type id, from property, to type id and to property, which
 * decodeFromString splits back by position. equals compares all four fields, while hashCode hashes
 * the encoded string. NULL, whose from type id is BOrionTypeId.NULL, encodes as "null", and
 * decoding "null" or "" gives NULL.
 */
package com.tridium.orion;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BTypeDependency says that a property of one type refers to a
 * property (the key) of another: from.property -> to.property.
 */
public final class BTypeDependency
  extends BSimple
{
  /**
   * No argument is checked, and the result is always a new instance.
   */
  public static BTypeDependency make(BOrionTypeId fromTypeId, String fromProperty, BOrionTypeId toTypeId, String toProperty)
  {
    return new BTypeDependency(fromTypeId, fromProperty, toTypeId, toProperty);
  }

  private BTypeDependency(BOrionTypeId fromTypeId, String fromProperty, BOrionTypeId toTypeId, String toProperty)
  {
    this.fromTypeId = fromTypeId;
    this.fromProperty = fromProperty;
    this.toTypeId = toTypeId;
    this.toProperty = toProperty;
  }

  public BOrionTypeId getFromTypeId() { return fromTypeId; }

  public String getFromProperty() { return fromProperty; }

  public BOrionTypeId getToTypeId() { return toTypeId; }

  public String getToProperty() { return toProperty; }

  /**
   * Return the display of the referring side: "Type.property".
   */
  public String getFromDisplay()
  {
    // Only the type name is used, not the module. A from type named Item with property owner gives
    // "Item.owner".
    return fromTypeId.getTypeName() + '.' + fromProperty;
  }

  /**
   * Nullness depends only on the from type id; the other three fields are not looked at.
   */
  public boolean isNull() { return fromTypeId.isNull(); }

  /**
   * Return true when the dependency refers a type to itself.
   */
  public boolean isSelf() { return fromTypeId.equals(toTypeId) && fromProperty.equals(toProperty); }

  public boolean equals(Object o)
  {
    if (!(o instanceof BTypeDependency)) return false;
    BTypeDependency d = (BTypeDependency)o;
    return fromTypeId.equals(d.fromTypeId) && fromProperty.equals(d.fromProperty) &&
      toTypeId.equals(d.toTypeId) && toProperty.equals(d.toProperty);
  }

  public int hashCode() { return encodeToString().hashCode(); }

  public String encodeToString()
  {
    if (isNull()) return "null";
    // Field order here must match the positions p[0] to p[3] read in decodeFromString. Example:
    // "<from id>;owner;<to id>;id".
    return fromTypeId.encodeToString() + ';' + fromProperty + ';' + toTypeId.encodeToString() + ';' + toProperty;
  }

  public BObject decodeFromString(String s)
  {
    // "null" and the empty string both decode to the shared NULL instance, not to a new object.
    if (s.equals("null") || s.length() == 0) return NULL;
    String[] p = s.split(";");
    return make(BOrionTypeId.make(p[0]), p[1], BOrionTypeId.make(p[2]), p[3]);
  }

  public String toString(Context cx) { return encodeToString(); }

  public Type getType() { return TYPE; }

  private BOrionTypeId fromTypeId;
  private String fromProperty;
  private BOrionTypeId toTypeId;
  private String toProperty;

  /**
   * NULL uses empty property names, so equals and encodeToString never meet a null field on it.
   */
  public static final BTypeDependency NULL = new BTypeDependency(BOrionTypeId.NULL, "", BOrionTypeId.NULL, "");
  public static final BTypeDependency DEFAULT = NULL;
  public static final Type TYPE = Sys.loadType(BTypeDependency.class);
}
