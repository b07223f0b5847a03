/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui;

import com.tridium.ui.BOptionDialog;

import java.util.LinkedList;
import java.util.function.ToIntFunction;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BDialog asks the user: the buttons are OK 1, Cancel 2, Yes 4 and No 8
 * (or-ed together), and the answer is the button pressed.  Nobody presses
 * here: a dialog returns the next answer queued by a run or a test, else
 * the one given to close() (by a queued user), else Cancel.
 */
public class BDialog
  extends BWidget
{
  /** Queue the answer of a coming dialog. */
  public static void queue(int answer)
  {
    synchronized (answers) { answers.add(Integer.valueOf(answer)); }
  }

  /** Queue the answer of a coming dialog as the function gives it, that may first act on the dialog's content. */
  public static void queue(ToIntFunction answer)
  {
    synchronized (answers) { answers.add(answer); }
  }

  /** Open a dialog holding the content, started, and return its answer. */
  public static int open(BWidget owner, String title, BWidget content, int buttons)
  {
    BDialog d = new BOptionDialog();
    d.add("content", content);
    d.startTree();
    Object a;
    synchronized (answers) { a = answers.isEmpty() ? null : answers.removeFirst(); }
    if (a instanceof ToIntFunction) return ((ToIntFunction)a).applyAsInt(d);
    return a == null ? d.result : ((Integer)a).intValue();
  }

  /** Ask with Yes and No. */
  public static int confirm(BWidget owner, String title, Object message) { return confirm(owner, title, message, 12); }

  public static int confirm(BWidget owner, String title, Object message, int buttons)
  {
    return open(owner, title, message instanceof BWidget ? (BWidget)message : new BLabel(String.valueOf(message)), buttons);
  }

  /** Report an error: it is printed, and asks nothing. */
  public static void error(BWidget owner, String title, Throwable e) { error(owner, title, null, e); }

  public static void error(BWidget owner, String title, String message, Throwable e)
  {
    System.err.println(title + (message == null ? "" : ": " + message) + (e == null ? "" : " (" + e + ")"));
  }

  /** Close the dialog with the answer. */
  public void close(int answer) { result = answer; }

  public Type getType() { return TYPE; }

  private int result = 2;
  private static final LinkedList answers = new LinkedList();

  public static final Type TYPE = Sys.loadType(BDialog.class);
}
