/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.naming;

import java.util.ArrayList;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BOrdList is a list of ords, encoded one a line.
 */
public final class BOrdList
  extends BSimple
{
  private BOrdList(BOrd[] ords) { this.ords = ords; }

  public int size() { return ords.length; }

  public BOrd get(int i) { return ords[i]; }

  public String encodeToString()
  {
    StringBuffer s = new StringBuffer();
    for (int i = 0; i < ords.length; ++i) s.append(i == 0 ? "" : "\n").append(ords[i]);
    return s.toString();
  }

  public BObject decodeFromString(String s)
  {
    ArrayList l = new ArrayList();
    String[] lines = s.split("\n");
    for (int i = 0; i < lines.length; ++i) if (lines[i].trim().length() > 0) l.add(BOrd.make(lines[i].trim()));
    return l.isEmpty() ? NULL : new BOrdList((BOrd[])l.toArray(new BOrd[l.size()]));
  }

  public Type getType() { return TYPE; }

  private final BOrd[] ords;

  public static final BOrdList NULL = new BOrdList(new BOrd[0]);
  public static final Type TYPE = Sys.loadType(BOrdList.class);
}
