/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.fox.encoding;

import com.tridium.fox.message.FoxMessage;

import javax.baja.io.BogDecoder;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;

/**
 * DecoderFactory reads back the values that BogCodec put in messages.
 */
public final class DecoderFactory
{
  /** The value under the name. */
  public static BValue decode(FoxMessage m, String name, Context cx)
    throws Exception
  {
    return BogDecoder.unmarshal(m.getString(name));
  }
}
