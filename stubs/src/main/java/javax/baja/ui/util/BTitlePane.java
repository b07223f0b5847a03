/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui.util;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 * BTitlePane shows its content under a title.
 */
public class BTitlePane
  extends BWidget
{
  public static BTitlePane makePane(String title, BWidget content) { return new BTitlePane(title, content); }

  /** A pane whose title is followed by a subtitle. */
  public static BTitlePane makePane(String title, BWidget content, String subtitle)
  {
    BTitlePane p = new BTitlePane(title, content);
    p.subtitle = subtitle;
    return p;
  }

  public BTitlePane(String title, BWidget content)
  {
    this.title = title;
    add("content", content);
  }

  public String getTitle() { return title; }

  public Type getType() { return TYPE; }

  private final String title;
  private String subtitle;

  public static final Type TYPE = Sys.loadType(BTitlePane.class);
}
