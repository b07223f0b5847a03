/*
 * Edits a BRef field with a drop-down of candidate target objects and a toolbar button that
 * hyperlinks to the selected object. Loading resolves the current target through an orion session,
 * taken from the context or opened on a database found on an enclosing editor, and seeds the list
 * with that target and, when the allowNull facet is set, an unbound none reference. RefLoader
 * fills the full list of target-type instances lazily and depends on the database stored by the
 * last load. Saving turns the selected item back into a BRef, or keeps the old value.
 */
package com.tridium.orion.priv.ui;

import com.tridium.orion.BIOrionDatabaseObject;
import com.tridium.orion.BIOrionObject;
import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.BOrionSpace;
import com.tridium.orion.BRef;
import com.tridium.orion.OrionCursor;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionSession;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComplex;
import javax.baja.sys.BFacets;
import javax.baja.sys.BModule;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BButtonStyle;
import javax.baja.ui.list.ListRenderer;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Array;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * BRefFE is a field editor for editing BRef
 */
public class BRefFE 
  extends BWbFieldEditor
{

  protected void doSetReadonly(boolean readonly)
  {
    // Only the drop-down is toggled here; the link button's enabled state is set during load.
    if (dropDown != null) dropDown.setEnabled(!readonly);
  }

  public void started()
  {
    BObject value = getCurrentValue();
    // doLoadValue ignores calls made before the editor is running, so starting loads the current
    // value once the editor is live.
    if (value != null) doLoadValue(value, getCurrentContext());
  }
                            
  public void doLoadValue(BObject ref, Context cx)
    {
      if (!isRunning()) return;

      // allowNull stays false unless both the context and its facets are present and the facet
      // says otherwise.
      boolean allowNull = false;
      if (cx != null && cx.getFacets() != null)
      {
        BFacets f = cx.getFacets();
        allowNull   = f.getb("allowNull", false);
      }

      // find the database if we don't already have one
      boolean openedSession = false;
      // A session already in the context is reused and left open; only a session this method opens
      // itself is closed in the finally block.
      OrionSession session = BOrionSpace.findSessionInContext(cx);
      if (session == null) 
      {
          session = createNewSession(cx);          
          if (session != null) openedSession = true;
      }
      if (session == null) 
      {
        // With no session in the context and no database on any enclosing editor, loading fails
        // with an OrionException.
        throw new OrionException("No database session available.");
      }     
      // The database is kept in a field so RefLoader can open its own session later when the
      // context has none.
      db = session.getOrionDatabase();
        
      try
      {
        BRef r = (BRef)ref;
        // The list is emptied and the lazy drop-down reinitialised before reseeding, so items from
        // an earlier value are not kept.
        dropDown.getList().removeAllItems();
        ((BLazyListDropDown)dropDown).initState();
        BIOrionObject current = r.getTarget(session);
        if (current != null)
        {
          dropDown.getList().addItem(current);
          dropDown.getList().setSelectedItem(current);
        }
        if (allowNull)
        {
          // The none entry is an unbound BRef for the same target type spec; it is selected only
          // when there is no current target.
          BRef none = BRef.make(r.getTargetTypeSpec());
          dropDown.getList().addItem(none);
          if (current == null) dropDown.getList().setSelectedItem(none);
        }
          
        // set link state of hyperlink button
        if (allowLinkButton && getWbShell() != null)
          linkButton.setEnabled(true);
        else
          linkButton.setEnabled(false);
      } 
      finally
      {
        // close the session if we opened one
        if (openedSession) session.close();
      }
    }

  /**
   * Set whether the link button may be enabled.
   *
   * @param b  indicates if the link button is allowed
   */
  public void allowLinkButton(boolean b)
  {
    allowLinkButton = b;
  }

  public BObject doSaveValue(BObject old, Context cx)
  {
    // An orion object from the scanned list is wrapped in a new BRef, a BRef item such as the none
    // entry is returned as it is, and anything else, including no selection, keeps the old value.
    Object val = dropDown.getSelectedItem();

    if (val instanceof BIOrionObject)
    {
      return BRef.make((BIOrionObject)val);
    }
    else if (val instanceof BRef)
    {
      return (BRef)val;
    }
    else
    {
      return old;
    }
  }
  
  private final OrionSession createNewSession(Context cx)
  {
    BOrionDatabase db = null;
    BComplex parent = getParent();
    
    // search up the parent hierarchy for the database
    while (parent != null && db == null)
    {
      if (parent instanceof BWbEditor)
      {
        BWbEditor editor = (BWbEditor)parent;
        BObject obj = editor.getCurrentValue();
        if (obj instanceof BIOrionDatabaseObject)
        {
          db = ((BIOrionDatabaseObject)obj).getOrionDatabase();
          break;
        }
      }
      parent = parent.getParent();
    }
    
    // create our session
    OrionSession session = null;
    if (db != null)
      session = db.createSession(cx);     
    
    return session;
  }

  private final class RefLoader implements BLazyListDropDown.Loader
  {
    public Object[] loadList() 
    { 
      Array list = new Array(Object.class);
      boolean allowNull = false;
      Context cx = getCurrentContext();
      if (cx != null && cx.getFacets() != null)
      {
        BFacets f = cx.getFacets();
        allowNull   = f.getb("allowNull", false);
      }
        
      // put null entry first because that's where it will be displayed
      BRef r = (BRef)getCurrentValue();
      // The none entry goes into the returned array first so it is shown at the top of the list.
      if (allowNull)
      {
        BRef none = BRef.make(r.getTargetTypeSpec());
        dropDown.getList().addItem(none);
        list.add(none);
      }
      
      // use an open session from the context, otherwise create one
      boolean openedSession = false;
      OrionSession session = BOrionSpace.findSessionInContext(cx);
      // A context session is used only while it is still open; otherwise a session is opened on
      // the database stored by doLoadValue, so a load must have run first.
      if (session == null || !session.isOpen())
      {
          session = db.createSession(cx);
          openedSession = true;
      }
        
      try 
      {      
        // Every stored instance of the reference's target type is scanned and appended after the
        // optional none entry.
        OrionCursor cursor = session.scan(r.getTargetOrionType(session));
        
        // add items to the array list
        list.addAll(cursor.toArray());
      } 
      finally
      {
        // close the session if we opened one
        if (openedSession) session.close();
      }
      return list.trim();
    }  
  }
  
////////////////////////////////////////////////////////////////
// Hyperlink Command
////////////////////////////////////////////////////////////////  
     
  private final class Hyperlink extends Command
  {
    public Hyperlink()
    {
      super(BRefFE.this, module, "refFE.hyperlink");
    }
    
    public String getLabel()
    {
      return null;
    }
    
    public CommandArtifact doInvoke()  
    {
      try
      {
        Object val = dropDown.getList().getSelectedItem();
        // Only an orion object can be followed; a none entry or an empty selection does nothing.
        if (val instanceof BIOrionObject)
        {
          BIOrionObject obj = (BIOrionObject)val;
          BOrd ord = obj.getOrdInSpace();
          getWbShell().hyperlink(ord);
        }
      }
      catch(Exception ex)
      {
        // Any failure to resolve or open the target is shown in an error dialog instead of being
        // thrown to the caller.
        BDialog.error(this.getOwner(), "Error", "Hyperlink Failed.", ex);
      }
      return null;  // no artifact
    }
  }    
     
////////////////////////////////////////////////////////////////
// List Item Renderer
////////////////////////////////////////////////////////////////  
    
  private final class Renderer extends ListRenderer
  {  
    public String getItemText(Item item) 
    { 
      Object val = item.value; 
      if (val instanceof BIOrionObject) 
      {
        BIOrionObject obj = (BIOrionObject)val; 
        // Orion objects show their display string, an unbound BRef shows the lexicon's refFE.none
        // text, and any other item falls back to toString.
        return obj.toDisplayString(null);
      }
      else if (val instanceof BRef && !((BRef)val).isBound())
      {
        return Lexicon.make(BRefFE.class).get("refFE.none");
      }
      else
      {
        return val.toString();
      }
    }
  }
  
  
  private final void initDefaults() 
  {
    allowLinkButton = true;  
  }    
                                 
  public BRefFE()
  {
    initDefaults();
    
    // drop-down list
    dropDown = new BLazyListDropDown(new RefLoader());
    dropDown.getList().setRenderer(new Renderer());
    // Linking the drop-down's valueModified topic to setModified marks this editor modified
    // whenever its selection changes.
    linkTo(dropDown, BListDropDown.valueModified, setModified);

    // layout
    grid = new BGridPane(2);
    // Column 0, which holds the drop-down, stretches while the link button keeps its own width.
    grid.setStretchColumn(0);
    grid.add(null, dropDown);
    linkButton = new BButton(new Hyperlink());
    linkButton.setButtonStyle(BButtonStyle.toolBar);
    grid.add(null, linkButton);
    setContent(grid);
  }

  // fields
  private BGridPane grid;
  private BListDropDown dropDown;
  private BButton linkButton;
  
  /**
   * Set to true by initDefaults; after allowLinkButton(false), every later load leaves the button
   * disabled.
   */
  private boolean allowLinkButton;
  
  // runtime
  private BOrionDatabase db;

  /**
   * Resolved once in the static block and used as the lexicon module for the hyperlink command.
   */
  static private BModule module;
                                                                
// <editor-fold desc=" TYPE ">

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRefFE.class);

// </editor-fold>

  static { module = Sys.getModuleForClass(BRefFE.class); }

}
