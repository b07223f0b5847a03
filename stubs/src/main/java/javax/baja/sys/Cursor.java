/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

/**
 * Cursor iterates over BObjects.
 */
public interface Cursor
{
  public boolean next();

  /** Move to the next object that is an instance of the class. */
  public default boolean next(Class cls)
  {
    while (next()) if (cls.isInstance(get())) return true;
    return false;
  }

  public BObject get();

  public Context getContext();
}
