/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.platform.ui.util;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableModel;

/**
 * BCommandBoundTable is a table whose controller enables the bound
 * commands as the selection changes.
 */
public class BCommandBoundTable
  extends BTable
{
  public BCommandBoundTable(TableModel model, TableController controller) { super(model, controller); }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BCommandBoundTable.class);
}
