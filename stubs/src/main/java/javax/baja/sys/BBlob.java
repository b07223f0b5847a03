/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

import java.util.Base64;

/**
 * BBlob is a simple holding bytes; it encodes them in base 64.
 */
public final class BBlob
  extends BSimple
{
  public static BBlob make(byte[] bytes) { return new BBlob(bytes); }

  private BBlob(byte[] bytes) { this.bytes = bytes; }

  public String encodeToString() { return Base64.getEncoder().encodeToString(bytes); }

  public BObject decodeFromString(String s) { return make(Base64.getDecoder().decode(s)); }

  public Type getType() { return TYPE; }

  private final byte[] bytes;

  public static final BBlob DEFAULT = new BBlob(new byte[0]);
  public static final Type TYPE = Sys.loadType(BBlob.class);
}
