/*
 * Base component for objects stored in an Orion database, whose OrionType properties become
 * columns described by boolean, integer and enum facets. Each property's slot flags carry a
 * MODIFIED bit and a NULL bit, and the object keeps a summary modified flag that changed(),
 * setModified, setAllModified and clearAllModified keep in step with those bits. setOrionDatabase
 * mounts the object into its database's Orion space, and nav ords, permissions and category masks
 * go through that database. fw hooks let framework code take a snapshot of the original values,
 * read them back, and set the NULL bit. The insert, update and delete callbacks default to letting
 * each operation proceed.
 */
package com.tridium.orion;

import com.tridium.orion.priv.model.OrionIntrospector;
import com.tridium.sys.schema.ComponentSlotMap;

import javax.baja.category.BCategoryMask;
import javax.baja.naming.BOrd;
import javax.baja.rdb.ddl.BClustered;
import javax.baja.rdb.ddl.BOnDelete;
import javax.baja.security.BPermissions;
import javax.baja.space.BSpace;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BOrionObject is the abstract base component for objects stored
 * in an Orion database.  Column details are declared via property facets.
 */
public abstract class BOrionObject
  extends BComponent
  implements BIOrionObject
{
  
/*+ ------------------------------------------------------------ +*/
/*+                    ----- BIOrionObject -----                  +*/
/*+ ------------------------------------------------------------ +*/
  
  public boolean isAuditable()
  {
    // Off by default; subclasses that want auditing override this.
    return false;
  }

  public String getObjectAuditString(Context cx)
  {
    // The object is identified in audits by its key values, encoded by BOrionScheme.
    return BOrionScheme.encodeKeysToString(this);
  }

  public String getPropertyAuditString(Property p, BValue value, Context cx)
  {
    return value.toString(cx);
  }

  public String getNavDisplayName(Context cx)
  {
    return toDisplayString(cx);
  }

  public BOrd getNavOrd()
  {
    BSpace space = getSpace();
    if (space == null) return null;
    return BOrd.make(space.getNavOrd(), getOrdInSpace()).normalize();
  }

  /**
   * Passing INIT_CONTEXT makes changed() return early, so an initial value does not mark the
   * property or the object modified.
   */
  public void init(Property prop, BValue value)
  {
    set(prop, value, INIT_CONTEXT);
  }
  
  public void copyFrom(BIOrionObject object)
  {
    // The types are compared by their string forms; a mismatch throws OrionException before any
    // value is copied.
    if (!getOrionType().toString().equals(object.getOrionType().toString()))
      throw new OrionException("Type mismatch: "+object.getOrionType()+" != "+getOrionType());
      
    if (!(object instanceof BOrionObject))
    {
      // A foreign BIOrionObject is copied property by property, over the properties of this
      // object's own OrionType.
      Property[] props = getOrionType().getProperties();
      for(int i = 0; i < props.length; ++i)
        set(props[i], object.get(props[i]));
    }
    else
    {
      copyFrom((BComplex)object);
    }
  }

  public boolean isModified()
  {
    return modified;
  }

  public boolean isModified(Property p)
  { 
    // Reads only the MODIFIED bit of that property's slot flags.
    boolean modified = false;
    if ((getFlags(p) & MODIFIED) != 0) modified = true;
    return modified;
  }

  public void setModified(Property p, boolean modified)
  {
    // Setting marks both the property and the object. Clearing recomputes the object flag, so it
    // stays true while any other frozen property is still marked.
    if (modified)
    {
      this.modified = true;
      setFlags(p, getFlags(p) | MODIFIED);
    }
    else
    {
      setFlags(p, getFlags(p)& ~MODIFIED);
      this.modified = anyModified();
    }
  }
  
  private final boolean anyModified()
  {
    // Only frozen properties are checked, so MODIFIED bits on dynamic properties never count
    // toward the object flag.
    Property[] props = ((OrionType)getType()).getProperties();
    for(int i = 0; i < props.length; ++i)
    {
      Property p = props[i];
      if (p.isFrozen() && isModified(p)) 
        return true;
    }
    return false;
  }
  
  public void setAllModified()
  {
    Property[] props = getOrionType().getProperties();
    for(int i = 0; i< props.length; ++i)
    {
      Property p = props[i];
      // Key properties are never marked. For a type with frozen properties id (key) and name, only
      // name gets the bit and the object becomes modified; a type with only key properties stays
      // unmodified.
      if (p.isFrozen() && !isKey(p))
        setFlags(p, getFlags(p) | MODIFIED);
    }
    modified = anyModified();
  }
    
  public void clearAllModified()
  {
    Property[] props = ((OrionType)getType()).getProperties();
    for(int i = 0; i< props.length; ++i)
    {
      Property p = props[i];
      // Clears the bit on frozen properties only, then resets the object flag with no recheck.
      if (p.isFrozen()) 
        setFlags(p, getFlags(p) & ~MODIFIED);
    }
    modified = false;
  }
    
  public String toDisplayString(Context cx)
  {
    OrionType type = getOrionType();
    Property[] props = type.getProperties();
    int count = 0;
    StringBuffer buf = new StringBuffer(64);
    // Values of displayId properties are joined with ", ". For example, first="Ann" and last="Lee"
    // give "Ann, Lee".
    for(int i = 0; i < props.length; ++i)
    {
      if (isDisplayId(props[i]))
      {
        if (count != 0) buf.append(", ");
        // A BRef is rendered through its own display string only when the context is an
        // OrionSession; any other context uses the value's plain toString.
        if (cx instanceof OrionSession && props[i].getType() == BRef.TYPE)
          buf.append(((BRef)get(props[i])).toDisplayString((OrionSession)cx));
        else
          buf.append(get(props[i]).toString(cx));
        ++count;
      }
    }
    // With no displayId properties, the key values are joined instead, so a single key id of 5
    // gives "5". With neither, the result is an empty string.
    if (count == 0)
    {
      props = type.getKey();
      for(int i = 0; i < props.length; ++i)
      {
        if (i != 0) buf.append(", ");
        if (cx instanceof OrionSession && props[i].getType() == BRef.TYPE)
          buf.append(((BRef)get(props[i])).toDisplayString((OrionSession)cx));
        else
          buf.append(get(props[i]).toString(cx));
      }
    }
    return buf.toString();
  }
    
  
  public boolean equivalent(Object obj)
  {
    // The argument is cast to BIOrionObject, so a non-Orion object fails the cast instead of
    // returning false.
    return equivalent(this, (BIOrionObject)obj);
  }

  public static boolean equivalent(BIOrionObject a, BIOrionObject b)
  {
    OrionType atype = a.getOrionType();
    OrionType btype = b.getOrionType();
    // Objects match when their type ids are equal and each key value is equal; non-key properties
    // are ignored, so two rows with the same key but different names are equivalent.
    if (!atype.getOrionTypeId().equals(btype.getOrionTypeId())) return false;
    Property[] props = atype.getKey();
    for(int i = 0; i < props.length; ++i)
    {
      if (!a.get(props[i]).equals(b.get(props[i]))) return false;
    }
    return true;
  }

  public static boolean equals(BIOrionObject a, BIOrionObject b)
  {
    OrionType atype = a.getOrionType();
    OrionType btype = b.getOrionType();
    if (!atype.getOrionTypeId().equals(btype.getOrionTypeId())) return false;
    // Unlike equivalent, every property of a's type must be equal, not just the keys.
    Property[] props = atype.getProperties();
    for(int i = 0; i < props.length; ++i)
    {
      if (!a.get(props[i]).equals(b.get(props[i]))) return false;
    }
    return true;
  }


  public void changed(Property prop, Context cx)
  {
    // Changes made while initialising, decoding or copying leave the flags alone. Any other change
    // marks the property and the whole object modified.
    if (cx == INIT_CONTEXT) return;
    if (cx == Context.decoding) return;
    if (cx == Context.copying) return;
    setFlags(prop, getFlags(prop) | MODIFIED);
    this.modified = true;
  }
  
/*+ ------------------------------------------------------------ +*/
/*+                     ----- BOrionObject -----                  +*/
/*+ ------------------------------------------------------------ +*/

////////////////////////////////////////////////////////////////
// OrionSpace
////////////////////////////////////////////////////////////////
  
  public BOrionSpace getOrionSpace() 
  { 
    BSpace sp = getSpace();
    // Null when the object is unmounted or mounted in a space that is not an Orion space.
    if (sp instanceof BOrionSpace)
      return (BOrionSpace)sp;
    return null; 
  }
  private final void setOrionSpace(BOrionSpace space)
  {
    BSpace sp = getSpace();
    if (sp != null)
    {
      // Mounting is one-way: a second call with the same space does nothing, and a different space
      // throws OrionException.
      if (sp != space)
        throw new OrionException("Already mounted.");
      else
        return;
    }
    // fw(1) yields the component's slot map
    ((ComponentSlotMap)fw(1)).mount(space, null, null);
  }
  
////////////////////////////////////////////////////////////////
// OrionDatabase
////////////////////////////////////////////////////////////////

  public BOrionDatabase getOrionDatabase() 
  { 
    return db; 
  }
  
  public void setOrionDatabase(BOrionDatabase db)
  {
    // The field is stored before mounting. A null database clears the field but leaves any
    // existing mount in place.
    this.db = db;
    if (db != null)
      setOrionSpace(db.getOrionSpace());
  }
  
////////////////////////////////////////////////////////////////
// Navigation 
////////////////////////////////////////////////////////////////
  
  public Object getHandle()  
  { 
    return getOrdInSpace();
  }
  
  public BOrd getOrdInSpace()
  {
    return BOrionScheme.getOrdInSpace(this);
  }
  
////////////////////////////////////////////////////////////////
// Indexes
////////////////////////////////////////////////////////////////
  
  public Index[] getIndexes()
  { 
    // No indexes by default; the shared zero-length array is returned.
    return NO_INDEXES; 
  }

/*+ ------------------------------------------------------------ +*/
/*+                  ----- Eventing callbacks ------             +*/
/*+ ------------------------------------------------------------ +*/
  
  /**
   * Override to provide extra processing prior to insertion into orion database.
   * @return true if the insert should continue.
   */
  public boolean beforeInsert(OrionSession orionSession)
  {
    // Returning false here is the way to tell the caller that the insert should not continue; the
    // same pattern holds for beforeUpdate and beforeDelete.
    return true;
  }
  
  /**
   * Override to provide extra processing for successful insertion into orion database.
   */
  public void afterInsert(OrionSession orionSession) { }

  /**
   * Override to provide extra processing before changes in an object are updated
   * in the orion database. This method is invoked prior to the object being updated.
   * @return true to continue the update operation
   */
  public boolean beforeUpdate(OrionSession orionSession)
  {
    return true;
  }
  
  /**
   * Override to provide extra processing for changes in an object which were 
   * successfully updated in the Orion database.
   */
  public void afterUpdate(OrionSession orionSession) { }

  /**
   * Override to provide extra processing before deleting an object from the Orion database.
   * This method is invoked prior to deletion of the object.
   * @return true to continue with the delete operation.
   */
  public boolean beforeDelete(OrionSession orionSession)
  {
	return true;
  }
  
  /**
   * Override to provide extra processing after the object is successfully deleted from the Orion database.
   * This method is invoked after the object has been successfully deleted.
   */
  public void afterDelete(OrionSession orionSession) { }

/*+ ------------------------------------------------------------ +*/
/*+              ----- Eventing callbacks - END ------           +*/
/*+ ------------------------------------------------------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  public Type getType()
  {
    // getTypeFromSpace returns its argument unchanged, so this is TYPE unless a subclass
    // overrides. getOrionType and anyModified cast the result to OrionType.
    return getTypeFromSpace(TYPE);
  }

  public final OrionType getOrionType()
  {
    return (OrionType)getType();
  }
  
  public final Type getTypeFromSpace(Type type)
  {
    return type;
  }

////////////////////////////////////////////////////////////////
// Permissions 
////////////////////////////////////////////////////////////////

  public BPermissions getPermissions(Context cx)
  {
    // A null context, a context with no user, no database or no matching BOrionType all grant full
    // permissions.
    if (cx == null) return BPermissions.all;
    if (cx.getUser() == null) return BPermissions.all;
    BOrionDatabase db = getOrionDatabase();
    if (db == null) return BPermissions.all;
    // The lookup goes by module name, then type name, through BOrionDatabase.getType(OrionType);
    // only a found type applies its own permissions.
    BOrionType ot = db.getType(getOrionType());
    if (ot == null) return BPermissions.all;
    return ot.getPermissions(cx);
  }
  
////////////////////////////////////////////////////////////////
// Category masks
////////////////////////////////////////////////////////////////

  public BCategoryMask getAppliedCategoryMask()
  {
    BOrionDatabase db = getOrionDatabase();
    // Without a database, the wildcard mask is used; otherwise the mask comes from the matching
    // BOrionType.
    if (db == null) return BCategoryMask.WILDCARD;
    return db.getType(getOrionType()).getAppliedCategoryMask();
  }
  
  public BCategoryMask getCategoryMask()
  {
    BOrionDatabase db = getOrionDatabase();
    if (db == null) return BCategoryMask.WILDCARD;
    return db.getType(getOrionType()).getCategoryMask();
  }

/*+ ------------------------------------------------------------ +*/
/*+ ------------------------------------------------------------ +*/

  public Object fw(int id, Object a, Object b, Object c, Object d)
  {
    // Ids not handled here are passed to the superclass.
    switch(id)
    {
      // 702: snapshot the current values as the original
      case 702:
        // The snapshot is a new instance of the same OrionType, filled through the BOrionObject
        // branch of copyFrom.
        orig = (BOrionObject)getOrionType().getInstance();
        orig.copyFrom((BIOrionObject)this);
        return null;
      // 703: original value of the given property
      case 703:
        // If no snapshot was taken, one is made now, so the first such call returns the current
        // value as the original.
        if (orig == null)
        {
          orig = (BOrionObject)getOrionType().getInstance();
          orig.copyFrom((BIOrionObject)this);
        }
        return orig.get((Property)a);
      // 704: set or clear the null flag of the given property
      case 704:
        // The second argument must be a Boolean; it is unboxed to choose between setting and
        // clearing the bit.
        setNull((Property)a, ((Boolean)b).booleanValue());
        return null;
    }
    return super.fw(id, a, b, c, d);
  }

  
/*+ ------------------------------------------------------------ +*/
/*+                   ----- Flags Helpers -----                   +*/
/*+ ------------------------------------------------------------ +*/
  
  public boolean isNull(Property p)
  {
    boolean isnull = false;
    // The NULL bit is kept apart from the property value, so a property can hold a value and still
    // be flagged null.
    if ((getFlags(p) & NULL) != 0) isnull = true;
    return isnull;
  }
  
  private final void setNull(Property p, boolean isnull)
  {
    if (isnull)
      setFlags(p, getFlags(p) | NULL);
    else
      setFlags(p, getFlags(p) & ~NULL);
  }
  
/*+ ------------------------------------------------------------ +*/
/*+ ------------------------------------------------------------ +*/

  public static final int MODIFIED = 1 << 28;
  /**
   * MODIFIED is bit 28 and NULL is bit 29. They are OR-ed into and masked out of each property's
   * slot flags alongside the other flag bits.
   */
  public static final int NULL = 1 << 29;
  
/*+ ------------------------------------------------------------ +*/
/*+                  ----- Property Helpers -----               +*/
/*+ ------------------------------------------------------------ +*/

  public static final String IDENTITY = "identity";
  /**
   * Facet names read by the static helpers below when a property's column is declared.
   */
  public static final String KEY = "key";
  public static final String UNIQUE = "unique";
  public static final String INDEXED = "indexed";
  public static final String CLOB = "clob";
  public static final String WIDTH = "width";
  public static final String DESCENDING = "descending";
  public static final String CLUSTERED = "clustered";
  public static final String ON_DELETE = "onDelete";
  public static final String INVERSE = "inverse";
  public static final String DISPLAY_ID = "displayId";
  public static final String AUTO_RESOLVE = "autoResolve";
  public static final String DB_SOURCED = "dbSourced";
   
////////////////////////////////////////////////////////////////
// Keys 
////////////////////////////////////////////////////////////////
  
  public static boolean isKey(Property p)
  {
    // Each boolean helper reads its facet with a default of false, so a missing facet means the
    // feature is off.
    return p.getFacets().getb(KEY, false);
  }

  public static boolean isDbSourced(Property p)
  {
    return p.getFacets().getb(DB_SOURCED, false);
  }

  public static boolean isAutoResolve(Property p)
  {
    boolean resolve = false;
    // autoResolve counts only on BRef properties; the facet is ignored on any other property type.
    if (p.getType().is(BRef.TYPE))
      resolve = p.getFacets().getb(AUTO_RESOLVE, false);
    return resolve;
  }

////////////////////////////////////////////////////////////////
// Indexes 
////////////////////////////////////////////////////////////////

  public static boolean isIdentity(Property p)
  {
    return p.getFacets().getb(IDENTITY, false);
  }
  
  public static boolean isUnique(Property p)
  {
    return p.getFacets().getb(UNIQUE, false);
  }
  
  public static boolean isIndexed(Property p)
  {
    return p.getFacets().getb(INDEXED, false);
  }
  
  public static boolean isDescending(Property p)
  {
    return p.getFacets().getb(DESCENDING, false);
  }

  /**
   * @return BClustered.unspecified, {@link BClustered#clustered} or 
   * {@link BClustered#nonClustered}.
   */
  public static BClustered isClustered(Property p)
  {
    // Three-way result: an absent facet gives unspecified, true gives clustered, and false gives
    // nonClustered.
    if (p.getFacets().get(CLUSTERED) == null) return BClustered.unspecified;
    return p.getFacets().getb(CLUSTERED, false) ? BClustered.clustered : BClustered.nonClustered;
  }
  
////////////////////////////////////////////////////////////////
// Column/column constraints
////////////////////////////////////////////////////////////////

  /**
   * @return the width facet of the property, or -1 if none is specified.
   */
  public static int getWidth(Property p)
  {
    // -1 is returned when no width facet is given.
    return p.getFacets().geti(WIDTH, -1);
  }
  
  public static boolean isClob(Property p)
  {
    return p.getFacets().getb(CLOB, false);
  }

  public static BOnDelete getOnDelete(Property p)
  {
    // The integer facet, default 0, is passed to BOnDelete.make.
    return BOnDelete.make(p.getFacets().geti(ON_DELETE, 0));
  }
  
////////////////////////////////////////////////////////////////
// Misc
////////////////////////////////////////////////////////////////
  
  public static boolean isDisplayId(Property p)
  {
    return p.getFacets().getb(DISPLAY_ID, false);
  }

/*+ ------------------------------------------------------------ +*/
/*+                   ----- Constructors -----                    +*/
/*+ ------------------------------------------------------------ +*/
  
  public BOrionObject()
  {
    // Starts the object with its summary flag unset.
    clearModified();
  }
  
/*+ ------------------------------------------------------------ +*/
/*+                  ----- Private Helpers -----                  +*/
/*+ ------------------------------------------------------------ +*/

  private final void clearModified()
  {
    modified = false;
  }

/*+ ------------------------------------------------------------ +*/
/*+                     ----- Static defs -----                   +*/
/*+ ------------------------------------------------------------ +*/
  
  public static final Context INIT_CONTEXT = new BasicContext();
  
  private static final Class INTROSPECTOR = OrionIntrospector.class;
   
  private static final Index[] NO_INDEXES = new Index[0];

  /**
   * Base type; subclasses must return an OrionType from getType for getOrionType to work.
   */
  public static final Type TYPE = Sys.loadType(BOrionObject.class);

////////////////////////////////////////////////////////////////
// BFacet statics 
////////////////////////////////////////////////////////////////
  
  public static BFacets ID_KEY     = BFacets.make(KEY, BBoolean.TRUE, IDENTITY, BBoolean.TRUE);
  
/*+ ------------------------------------------------------------ +*/
/*+ ------------------------------------------------------------ +*/
  
  private boolean modified;
  /**
   * Set only through setOrionDatabase; while null, permissions are all and category masks are
   * wildcard.
   */
  private BOrionDatabase db;
  /**
   * Snapshot of the original values; null until fw id 702 or 703 creates it.
   */
  private BOrionObject orig;
}
