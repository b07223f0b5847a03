/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * BFrozenEnum is an enum whose range is fixed by its class: its tags are
 * the names of the static fields holding its instances.
 */
public abstract class BFrozenEnum
  extends BEnum
{
  protected BFrozenEnum(int ordinal) { this.ordinal = ordinal; }

  public int getOrdinal() { return ordinal; }

  public BEnumRange getRange()
  {
    synchronized (BFrozenEnum.class)
    {
      BEnumRange r = (BEnumRange)ranges.get(getClass());
      if (r != null) return r;
      ArrayList ords = new ArrayList(), tags = new ArrayList(), values = new ArrayList();
      Field[] f = getClass().getDeclaredFields();
      for (int i = 0; i < f.length; ++i)
      {
        if (!Modifier.isStatic(f[i].getModifiers()) || f[i].getType() != getClass()) continue;
        try
        {
          f[i].setAccessible(true);
          BFrozenEnum e = (BFrozenEnum)f[i].get(null);
          if (e == null || values.contains(e)) continue;
          values.add(e);
          ords.add(Integer.valueOf(e.ordinal));
          tags.add(f[i].getName());
        }
        catch (IllegalAccessException x) { throw new BajaRuntimeException(x); }
      }
      int[] o = new int[ords.size()];
      for (int i = 0; i < o.length; ++i) o[i] = ((Integer)ords.get(i)).intValue();
      r = new BEnumRange(getType(), o, (String[])tags.toArray(new String[tags.size()]), (BEnum[])values.toArray(new BEnum[values.size()]));
      ranges.put(getClass(), r);
      return r;
    }
  }

  public BObject decodeFromString(String s) { return getRange().get(s); }

  public boolean equals(Object o) { return o == this; }

  public int hashCode() { return ordinal; }

  private final int ordinal;
  private static final java.util.HashMap ranges = new java.util.HashMap();

  public static final Type TYPE = Sys.loadType(BFrozenEnum.class);
}
