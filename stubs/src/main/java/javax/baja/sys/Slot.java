/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

/**
 * Slot is a named member of a BComplex: a Property, Action or Topic.
 */
public interface Slot
{
  public String getName();

  public Type getDeclaringType();

  public BFacets getFacets();

  public int getDefaultFlags();

  public boolean isProperty();

  public boolean isAction();

  public boolean isTopic();

  public Property asProperty();

  public Action asAction();

  public Topic asTopic();

  public boolean isDynamic();

  public boolean isFrozen();

  public String getDefaultDisplayName(Context cx);
}
