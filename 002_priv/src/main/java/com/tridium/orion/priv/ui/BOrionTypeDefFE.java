package com.tridium.orion.priv.ui;

import com.tridium.orion.BOrionSpace;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.util.BOrionTypeDef;

import javax.baja.naming.BOrd;
import javax.baja.space.BSpace;
import javax.baja.sys.Action;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BOrionTypeDefFE extends BWbFieldEditor
{
  public void doLoadValue(BObject value, Context cx) { throw new UnsupportedOperationException("Not implemented."); }
  public BObject doSaveValue(BObject base, Context cx) throws Exception
  {
    BDynamicEnum mode = (BDynamicEnum)modeChoice.saveValue(cx);
    if (mode.getOrdinal() == EXISTING)
    {
      OrionType selectedType = (OrionType)typeChooser.getSelectedItem();
      return BOrionTypeDef.make(selectedType.getOrionTypeId());
    }
    else
    {
      throw new OrionException("Not implemented.");
    }
  }

  private BListDropDown makeTypeChooser(BOrionSpace space, Context cx)
  {
    throw new UnsupportedOperationException("Not implemented.");
  }

  private BOrionSpace getOrionSpace(Context cx)
  {
    BSpace space = getCurrentValueSpace();
    if (!(space instanceof BOrionSpace))
      space = (BSpace)BOrd.make("orion:").resolve(space).get();

    return (BOrionSpace)space;
  }

  public static final Action modeChanged = newAction(Flags.HIDDEN, null);
  public void modeChanged() { invoke(modeChanged, null, null); }

  public void doModeChanged()
  {
    try
    {
      BDynamicEnum mode = (BDynamicEnum)modeChoice.saveValue();


      if (mode.getOrdinal() == EXISTING)
      {
        if (typeChooser == null)
          typeChooser = makeTypeChooser(getOrionSpace(getCurrentContext()), getCurrentContext());
        main.set("chooser", typeChooser);
        buildCmd.setEnabled(false);
      }
      else if (mode.getOrdinal() == DYNAMIC)
      {
        if (tempLabel == null)
          tempLabel = new BLabel("temporary");
        main.set("chooser", tempLabel);
        buildCmd.setEnabled(true);
      }

      relayout();
    }
    catch (Exception ex) { ex.printStackTrace(); }
  }

//  **************************************************************
//  BuildTypeCommand
//  **************************************************************

  private class BuildTypeCmd extends Command
  {
    public BuildTypeCmd()
    {
      super((BWbFieldEditor)BOrionTypeDefFE.this, BOrionTypeDefFE.this.getType().getModule(), "command.buildType");
    }
    public CommandArtifact doInvoke() { return null; }
  }

//  **************************************************************
//  Fields
//  **************************************************************

  private static BEnumRange modeRange = BEnumRange.make(
    new String[] { "existing", "dynamic" });
  private BGridPane main;
  private BWbFieldEditor modeChoice;
  private BListDropDown typeChooser;
  private BLabel tempLabel;
  private BuildTypeCmd buildCmd;

  private static final int EXISTING  = 0;
  private static final int DYNAMIC   = 1;
  private OrionType dtype;

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.tridium.orion.priv.ui.BOrionTypeDefFE(2107883670)$ */
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BOrionTypeDefFE.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
