/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

import java.time.LocalDate;

/**
 * BDate is a calendar date.
 */
public final class BDate
  extends BSimple
{
  public static BDate make(int year, int month, int day) { return new BDate(LocalDate.of(year, month, day)); }

  private BDate(LocalDate date) { this.date = date; }

  public int getYear() { return date == null ? 0 : date.getYear(); }

  /** The month, null date: January. */
  public BMonth getMonth() { return (BMonth)BMonth.january.getRange().get(date == null ? 0 : date.getMonthValue() - 1); }

  public int getDay() { return date == null ? 0 : date.getDayOfMonth(); }

  public boolean isNull() { return date == null; }

  public String encodeToString() { return date == null ? "null" : date.toString(); }

  public BObject decodeFromString(String s) { return (s.equals("null") || s.length() == 0) ? NULL : new BDate(LocalDate.parse(s)); }

  public Type getType() { return TYPE; }

  private final LocalDate date;

  public static final BDate NULL = new BDate(null);
  public static final BDate DEFAULT = NULL;
  public static final Type TYPE = Sys.loadType(BDate.class);
}
