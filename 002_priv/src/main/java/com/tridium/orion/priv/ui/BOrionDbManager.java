package com.tridium.orion.priv.ui;

import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.BOrionModule;
import com.tridium.orion.BOrionType;

import javax.baja.nre.util.Array;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

public class BOrionDbManager extends BOrionTypeListView
{

  protected String getTableTitle(BObject obj, Context cx)
  {
    BOrionDatabase db = (BOrionDatabase)obj;
    Object[] format = new Object[] { db.getName() };

    return Lexicon.make(getType().getModule(), cx).getText("orion.dbTypeList", format);
  }
  protected BOrionType[] loadTypes(BObject obj, Context cx)
  {
    Array temp = new Array(BOrionType.class);
    BOrionDatabase db = (BOrionDatabase)obj;
    SlotCursor mc = db.loadSlots().getProperties();
    while (mc.next(BOrionModule.class))
    {
      BOrionModule m = (BOrionModule)mc.get();
      SlotCursor tc = m.loadSlots().getProperties();
      while (tc.next(BOrionType.class))
        temp.add(tc.get());
    }
    return (BOrionType[])temp.trim();
  }

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.tridium.orion.priv.ui.BOrionDbManager(4196759037)$ */
  public static final Type TYPE = Sys.loadType(BOrionDbManager.class);

  /**
   * @return The runtime type of this instance.
   */
  public Type getType() { return TYPE; }

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
