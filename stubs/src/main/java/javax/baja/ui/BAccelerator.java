/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui;

/**
 * BAccelerator is the key stroke of a command.
 */
public final class BAccelerator
{
  private BAccelerator() { }

  /** No key stroke. */
  public static final BAccelerator NULL = new BAccelerator();
}
