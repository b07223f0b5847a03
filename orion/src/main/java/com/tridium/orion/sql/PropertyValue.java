package com.tridium.orion.sql;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.OrionException;

import javax.baja.io.BogDecoder;
import javax.baja.io.BogEncoder;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Type;

/**
 * PropertyValue pairs a property with a value, as in a key.
 */
public class PropertyValue
{
  public PropertyValue(Property property, BValue value)
  {
    this.property = property;
    this.value = value;
  }

  public Property getProperty() { return property; }

  public BValue getValue() { return value; }

////////////////////////////////////////////////////////////////
// Utilities
////////////////////////////////////////////////////////////////

  /**
   * Return the values of the key properties of the object.
   */
  public static PropertyValue[] makeKeys(BIOrionObject obj)
  {
    // Entries follow the order of the type's getKey array. A type with no key properties gives an
    // empty array.
    return make(obj, obj.getOrionType().getKey());
  }

  /**
   * Return the values of the properties of the object.
   */
  public static PropertyValue[] make(BIOrionObject obj, Property[] props)
  {
    // There is one entry per property, in the order given, each holding the object's value at the
    // time of the call.
    PropertyValue[] result = new PropertyValue[props.length];
    for (int i = 0; i < props.length; ++i)
      result[i] = new PropertyValue(props[i], obj.get(props[i]));
    return result;
  }

  /**
   * Encode a value: a simple value as its string, another as Bog.
   */
  public static String encodeValueToString(BValue value)
  {
    try
    {
      // Simple values use their own string form and anything else is marshalled as Bog text.
      // decodeValueFromString must read both forms back.
      if (value instanceof BSimple) return ((BSimple)value).encodeToString();
      return BogEncoder.marshal(value);
    }
    catch (Exception e)
    {
      // Any encoding failure surfaces as an OrionException, so callers need not catch checked
      // exceptions.
      throw new OrionException(e);
    }
  }

  /**
   * Decode a value of the type from encodeValueToString's string.
   */
  public static BValue decodeValueFromString(Type type, String s)
  {
    try
    {
      // The instance only decides how to decode. Simple types decode through it; other types
      // ignore it and unmarshal the Bog text.
      BValue proto = (BValue)type.getInstance();
      if (proto instanceof BSimple) return (BValue)((BSimple)proto).decodeFromString(s);
      return BogDecoder.unmarshal(s);
    }
    catch (Exception e)
    {
      throw new OrionException(e);
    }
  }

  public String toString() { return property.getName() + '=' + value; }

  private Property property;
  private BValue value;
}
