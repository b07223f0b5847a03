/*
 * Edits a BOrionTypeDef with a mode drop-down, a chooser cell and a build button laid out in one
 * grid row. Loading a value builds the widgets and picks existing or dynamic mode from the type
 * id. Changing the mode swaps the chooser cell between a list of orion types and a placeholder
 * label, and toggles the build command. Saving in existing mode turns the chosen OrionType into a
 * new BOrionTypeDef; dynamic mode throws.
 */
package com.tridium.orion.priv.ui;

import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.BOrionSpace;
import com.tridium.orion.BOrionType;
import com.tridium.orion.BOrionTypeId;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionType;
import com.tridium.orion.priv.util.BOrionTypeDef;

import java.util.HashSet;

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
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * BOrionTypeDefFE provides a field editor for BOrionTypeDef values.
 */
public class BOrionTypeDefFE
  extends BWbFieldEditor
{
  /**
   * Ordinal 0 is existing and ordinal 1 is dynamic, matching the EXISTING and DYNAMIC constants.
   */
  private static BEnumRange modeRange = BEnumRange.make( new String[] { "existing", "dynamic" } );
  private static final int EXISTING = 0;
  private static final int DYNAMIC = 1;

///////////////////////////////////////////////////////////////////////////
// Commands
///////////////////////////////////////////////////////////////////////////

  public static final Action modeChanged = newAction( Flags.HIDDEN, null );
  public void modeChanged() { invoke( modeChanged, null, null ); }
  public void doModeChanged()
  {
    try
    {
      // The mode is read from the mode editor. Because that editor's setModified is linked to this
      // action, this runs on every mode change, and also once at load.
      BDynamicEnum e = (BDynamicEnum)modeChoice.saveValue();
      if( e.getOrdinal() == EXISTING )
      {
        // The type list is built only once per loaded value, since doLoadValue resets typeChooser
        // to null. Switching back to existing mode reuses the list and keeps its selection.
        if( typeChooser == null )
          typeChooser = makeTypeChooser( getOrionSpace(getCurrentContext()),
            getCurrentContext() );
        main.set( "chooser", typeChooser );
        buildCmd.setEnabled( false );
      }
      else if( e.getOrdinal() == DYNAMIC )
      {
        if( tempLabel == null ) tempLabel = new BLabel( "temporary" );
        main.set( "chooser", tempLabel );
        buildCmd.setEnabled( true );
      }
      this.relayout();
    }
    catch( Exception e )
    {
      // Failures, such as the orion space not resolving, are shown in an error dialog instead of
      // propagating.
      BDialog.error( this, "Error", e );
      e.printStackTrace();
    }
  }

  private class BuildTypeCmd extends Command
  {
    public BuildTypeCmd()
    {
      super( BOrionTypeDefFE.this, BOrionTypeDefFE.this.getType().getModule(), "command.buildType" );
    }
    public CommandArtifact doInvoke() { return null; }
  }

///////////////////////////////////////////////////////////////////////////
// Value Methods
///////////////////////////////////////////////////////////////////////////

  public void doLoadValue( BObject obj, Context cx )
  {
    BOrionTypeDef def = (BOrionTypeDef)obj;
    // A dynamic type id starts the editor in dynamic mode; any other id starts it in existing
    // mode.
    BDynamicEnum mode = BDynamicEnum.make( def.getOrionTypeId().isDynamic() ? DYNAMIC : EXISTING, modeRange );
    modeChoice = BWbFieldEditor.makeFor( mode, cx );
    modeChoice.loadValue( mode, cx );
    linkTo( modeChoice, BWbFieldEditor.setModified, modeChanged );
    buildCmd = new BuildTypeCmd();
    typeChooser = null;
    // Three columns place mode, chooser and build side by side. The chooser cell starts as an
    // empty label and is later replaced by name through main.set.
    main = new BGridPane( 3 );
    main.add( "mode", modeChoice );
    main.add( "chooser", new BLabel( "" ) );
    main.add( "build", new BButton( buildCmd ) );
    setContent( main );
    // Must come after main and buildCmd exist, because doModeChanged fills the chooser cell and
    // toggles the command.
    doModeChanged();
  }

  public BObject doSaveValue( BObject obj, Context cx )
    throws Exception
  {
    BDynamicEnum e = (BDynamicEnum)modeChoice.saveValue(cx);
    if( e.getOrdinal() == EXISTING )
    {
      OrionType ptype = typeChooser == null ? null : (OrionType)typeChooser.getSelectedItem();
      // With no chooser or no selection, the original value is returned unchanged.
      if( ptype == null ) return obj;
      return BOrionTypeDef.make( ptype.getOrionTypeId() );
    }
    // Dynamic mode always ends here with an OrionException.
    throw new OrionException( "Not implemented." );
  }

///////////////////////////////////////////////////////////////////////////
// Implementation
///////////////////////////////////////////////////////////////////////////

  private final BListDropDown makeTypeChooser(BOrionSpace space, Context cx)
    throws Exception
  {
    BListDropDown chooser = new BListDropDown();
    BOrionTypeId id = ((BOrionTypeDef)getCurrentValue()).getOrionTypeId();
    // Collects types across all databases of the space. The set skips an OrionType already added
    // from an earlier database, using OrionType's equals and hashCode.
    HashSet seen = new HashSet();
    BOrionDatabase[] dbs = space.getOrionDatabases();
    for( int i = 0; i < dbs.length; i++ )
    {
      BOrionType[] types = space.listTypes( dbs[i], null );
      for( int j = 0; j < types.length; j++ )
      {
        OrionType t = types[j].getOrionType();
        if( !seen.add( t ) ) continue;
        chooser.getList().addItem( t );
        // Selects the entry whose type id equals the one in the current value, so the chooser
        // opens on the stored type.
        if( t.getOrionTypeId().equals( id ) ) chooser.getList().setSelectedItem( t );
      }
    }
    return chooser;
  }

  private final BOrionSpace getOrionSpace( Context cx )
  {
    // When the value lives outside an orion space, the orion: ord is resolved from that space to
    // reach one. The cast below throws if the result is not a BOrionSpace.
    BSpace space = (BSpace)getCurrentValueSpace();
    if( !(space instanceof BOrionSpace) )
    {
      BOrd ord = BOrd.make("orion:");
      space = (BSpace)ord.resolve(space).get();
    }
    return (BOrionSpace)space;
  }

///////////////////////////////////////////////////////////////////////////
// Type
///////////////////////////////////////////////////////////////////////////

////////////////////////////////////////////////////////////////
// BComponent
////////////////////////////////////////////////////////////////

  public Type getType()
  {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType( BOrionTypeDefFE.class );

///////////////////////////////////////////////////////////////////////////
// Fields
///////////////////////////////////////////////////////////////////////////

  private BGridPane main;
  private BWbFieldEditor modeChoice;
  private BListDropDown typeChooser;
  private BLabel tempLabel;
  private BuildTypeCmd buildCmd;

  private OrionType dtype;
}
