/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.ui.theme;

import javax.baja.gx.BFont;

/**
 * Theme gives the fonts of the widgets.
 */
public class Theme
{
  /** The theme of widgets. */
  public static Theme widget() { return widget; }

  public BFont getBoldText() { return boldText; }

  private final BFont boldText = new BFont("bold");
  private static final Theme widget = new Theme();
}
