package com.tridium.orion.priv.ui;

import com.tridium.orion.BOrionModule;
import com.tridium.orion.BOrionType;

import javax.baja.nre.util.Array;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

public class BOrionModuleTypes extends BOrionTypeListView
{
  protected String getTableTitle(BObject obj, Context cx)
  {
    BOrionModule module = (BOrionModule)obj;
    Object[] format = new Object[] { module.getName() };

    return Lexicon.make(getType().getModule(), cx).getText("orion.dbTypeList", format);
  }
  protected BOrionType[] loadTypes(BObject obj, Context cx)
  {
    Array temp = new Array(BOrionType.class);
    BOrionModule module = (BOrionModule)obj;
    SlotCursor mc = module.loadSlots().getProperties();
    while (mc.next(BOrionType.class))
      temp.add(mc.get());
    return (BOrionType[])temp.trim();
  }

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.tridium.orion.priv.ui.BOrionModuleTypes(3542701727)$ */
  public static final Type TYPE = Sys.loadType(BOrionModuleTypes.class);

  /**
   * @return The runtime type of this instance.
   */
  public Type getType() { return TYPE; }

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
