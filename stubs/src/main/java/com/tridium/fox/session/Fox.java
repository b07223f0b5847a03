/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.fox.session;

import com.tridium.fox.message.FoxMessage;

/**
 * Fox holds the session layer's shared helpers.
 */
public final class Fox
{
  /** Turns exceptions into messages and back. */
  public static final ExceptionTranslator exceptionTranslator = new ExceptionTranslator();

  /**
   * ExceptionTranslator carries an exception as its toString() in the
   * "exception" entry, and remakes it as the same class when that class
   * takes a message.
   */
  public static class ExceptionTranslator
  {
    public FoxMessage exceptionToMessage(Throwable e)
    {
      FoxMessage m = new FoxMessage("error");
      m.add("exception", e.toString());
      return m;
    }

    public Exception messageToException(FoxMessage m)
    {
      String s = m.getString("exception");
      int i = s.indexOf(": ");
      try
      {
        Class c = Class.forName(i < 0 ? s : s.substring(0, i));
        return (Exception)c.getConstructor(new Class[] { String.class }).newInstance(new Object[] { i < 0 ? null : s.substring(i + 2) });
      }
      catch (Exception x) { return new Exception(s); }
    }
  }
}
