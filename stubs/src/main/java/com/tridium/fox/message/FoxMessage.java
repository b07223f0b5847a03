/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.fox.message;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * FoxMessage is an ordered list of named entries: strings, ints,
 * booleans and nested messages.  A name may repeat.
 */
public class FoxMessage
  extends FoxTuple
{
  public FoxMessage() { this(null); }

  public FoxMessage(String name) { this.name = name; }

////////////////////////////////////////////////////////////////
// Entries
////////////////////////////////////////////////////////////////

  /** Append a string entry. */
  public void add(String name, String value) { put(name, value); }

  /** Append an int entry. */
  public void add(String name, int value) { put(name, Integer.valueOf(value)); }

  /** Append a boolean entry. */
  public void add(String name, boolean value) { put(name, Boolean.valueOf(value)); }

  /** Append a nested message. */
  public void add(String name, FoxTuple value) { put(name, value); }

  /** The value of the first entry of the name, or null. */
  public Object getOptional(String name)
  {
    int i = names.indexOf(name);
    return i < 0 ? null : values.get(i);
  }

  /** The string of the name; it must be there. */
  public String getString(String name) { return (String)get(name); }

  /** The string of the name, or def. */
  public String getString(String name, String def)
  {
    Object v = getOptional(name);
    return v == null ? def : (String)v;
  }

  /** The int of the name; it must be there. */
  public int getInt(String name) { return ((Integer)get(name)).intValue(); }

  /** The int of the name, or def. */
  public int getInt(String name, int def)
  {
    Object v = getOptional(name);
    return v == null ? def : ((Integer)v).intValue();
  }

  /** The boolean of the name; it must be there. */
  public boolean getBoolean(String name) { return ((Boolean)get(name)).booleanValue(); }

  /** The nested messages of the name, in order. */
  public FoxTuple[] list(String name) { return (FoxTuple[])all(name).toArray(new FoxTuple[0]); }

  /** The strings of the name, in order. */
  public String[] listStrings(String name) { return (String[])all(name).toArray(new String[0]); }

  private Object get(String name)
  {
    Object v = getOptional(name);
    if (v == null) throw new IllegalStateException("Missing '" + name + "' in message " + this.name);
    return v;
  }

  private ArrayList all(String name)
  {
    ArrayList l = new ArrayList();
    for (int i = 0; i < names.size(); ++i) if (names.get(i).equals(name)) l.add(values.get(i));
    return l;
  }

  private void put(String name, Object value)
  {
    names.add(name);
    values.add(value);
  }

////////////////////////////////////////////////////////////////
// Encoding
////////////////////////////////////////////////////////////////

  /** Write the message: its name, then each entry's name, kind and value. */
  public void encode(DataOutput out)
    throws IOException
  {
    str(out, name);
    out.writeInt(names.size());
    for (int i = 0; i < names.size(); ++i)
    {
      Object v = values.get(i);
      str(out, (String)names.get(i));
      if (v instanceof String) { out.writeByte('s'); str(out, (String)v); }
      else if (v instanceof Integer) { out.writeByte('i'); out.writeInt(((Integer)v).intValue()); }
      else if (v instanceof Boolean) { out.writeByte('b'); out.writeBoolean(((Boolean)v).booleanValue()); }
      else { out.writeByte('m'); ((FoxMessage)v).encode(out); }
    }
  }

  /** Read one message written by encode, and nothing beyond it. */
  public static FoxMessage decode(DataInput in)
    throws IOException
  {
    FoxMessage m = new FoxMessage(str(in));
    for (int n = in.readInt(); n > 0; --n)
    {
      String k = str(in);
      switch (in.readByte())
      {
        case 's': m.put(k, str(in)); break;
        case 'i': m.put(k, Integer.valueOf(in.readInt())); break;
        case 'b': m.put(k, Boolean.valueOf(in.readBoolean())); break;
        default: m.put(k, decode(in));
      }
    }
    return m;
  }

  private static void str(DataOutput out, String s)
    throws IOException
  {
    byte[] b = s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    out.writeInt(b == null ? -1 : b.length);
    if (b != null) out.write(b);
  }

  private static String str(DataInput in)
    throws IOException
  {
    int n = in.readInt();
    if (n < 0) return null;
    byte[] b = new byte[n];
    in.readFully(b);
    return new String(b, StandardCharsets.UTF_8);
  }

  private final String name;
  private final ArrayList names = new ArrayList();
  private final ArrayList values = new ArrayList();
}
