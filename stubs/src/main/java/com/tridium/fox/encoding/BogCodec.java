/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.fox.encoding;

import com.tridium.fox.message.FoxMessage;

import javax.baja.io.BogEncoder;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;

/**
 * BogCodec puts a value into a message as its Bog XML.
 */
public final class BogCodec
{
  /** Add the value under the name; DecoderFactory.decode reads it back. */
  public static void add(FoxMessage m, String name, BValue value, Context cx)
    throws Exception
  {
    m.add(name, BogEncoder.marshal(value));
  }
}
