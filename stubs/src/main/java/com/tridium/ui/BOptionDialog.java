/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;

/**
 * BOptionDialog is the dialog that BDialog opens: its content is its
 * "content" child.
 */
public class BOptionDialog
  extends BDialog
{
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BOptionDialog.class);
}
