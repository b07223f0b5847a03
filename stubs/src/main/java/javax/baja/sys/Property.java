/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

/**
 * Property is a slot holding a value.
 */
public interface Property
  extends Slot
{
  public Type getType();

  public int getTypeAccess();

  public BValue getDefaultValue();

  public boolean isEquivalentToDefaultValue(BValue value);

  public boolean isTypeFinal();
}
