/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.log;

import java.util.HashMap;

/**
 * Log writes messages of a named log to standard error; trace messages
 * only when the log's severity is TRACE.
 */
public class Log
{
  public static final int TRACE = 0;
  public static final int MESSAGE = 1;

  public static Log getLog(String name)
  {
    synchronized (logs)
    {
      Log log = (Log)logs.get(name);
      if (log == null) logs.put(name, log = new Log(name));
      return log;
    }
  }

  private Log(String name) { this.name = name; }

  public void setSeverity(int severity) { this.severity = severity; }

  public boolean isTraceOn() { return severity <= TRACE; }

  public void trace(String msg) { if (isTraceOn()) write("TRACE", msg, null); }

  public void message(String msg) { if (severity <= MESSAGE) write("MESSAGE", msg, null); }

  public void error(String msg) { error(msg, null); }

  public void error(String msg, Throwable e) { write("ERROR", msg, e); }

  private void write(String level, String msg, Throwable e)
  {
    synchronized (Log.class)
    {
      System.err.println(level + " [" + name + "] " + msg);
      if (e != null) e.printStackTrace();
    }
  }

  private final String name;
  private int severity = MESSAGE;
  private static final HashMap logs = new HashMap();
}
