/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.workbench.bql.filter;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * BFilterSetEditor edits a filter set in place; saving returns it.
 */
public class BFilterSetEditor
  extends BWbFieldEditor
{
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BFilterSetEditor.class);
}
