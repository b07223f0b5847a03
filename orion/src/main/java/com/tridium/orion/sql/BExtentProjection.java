package com.tridium.orion.sql;

import com.tridium.orion.OrionException;
import com.tridium.orion.OrionType;

import javax.baja.query.BProjection;
import javax.baja.query.BProjectionColumn;
import javax.baja.query.BQuery;
import javax.baja.query.BTypedExtent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** 
 * A BExtentProjection is a projection that maps to all persistent properties of the extent of its query.
 * 
 */
public final class BExtentProjection extends BProjection {

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

/** Get the Type for the BExtentProjection class. */
public final Type getType() { return TYPE; }

/** The Type for the BExtentProjection class. */
public static final Type TYPE = Sys.loadType(BExtentProjection.class);

////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

/** Construct a BExtentProjection. */
public BExtentProjection() {}
  
//////////////////////////////////////////////////////////////////////////
// Utilities
//////////////////////////////////////////////////////////////////////////
  
  /** 
   * Overridden to throw an exception.  You cannot add any columns
   * to a BExtentProjection.
   */
  public final BProjection add(BProjectionColumn column)
  {
    // Columns are always derived from the parent query's extent, so explicitly added columns are
    // refused rather than stored.
    throw new OrionException("Cannot add columns to a BExtentProjection.");
  }
  
  /** 
   * Create a projection column for each of the persistent properties on the
   * typed extent of the parent query.  Without such an extent the inherited
   * columns are returned.
   */
  public final BProjectionColumn[] getProjectionColumns()
  {
    // The parent must be a BQuery or null; any other parent type fails this cast with a
    // ClassCastException.
    BQuery parent = (BQuery)getParent();

    // Each condition guards the next call. Without a typed extent, the inherited columns are
    // returned instead.
    if ((parent != null) && (parent.getExtent() != null) && parent.getExtent().isTypedExtent())
    {
      BTypedExtent extent = parent.getExtent().asTypedExtent();
      // Only the first listed type is projected. The extent must list at least one type, and that
      // type must be an OrionType.
      OrionType type = (OrionType)(extent.listTypes()[0]);

      // The alias stays empty unless the extent is a BSqlExtent, whose own alias may also be
      // empty.
      String tableAlias = "";

      if (extent instanceof BSqlExtent)
        tableAlias = ((BSqlExtent)extent).getExtentAlias();
      
      Property[] propArray = type.getPersistentProperties();
      // There is one column per persistent property, in property order. A type with no persistent
      // properties yields an empty array.
      BProjectionColumn[] colArray = new BProjectionColumn[propArray.length];

      for (int i = 0; i < propArray.length; ++i)
      {
        // Every field carries this extent's alias, which ties the columns to that alias.
        BSqlField field = new BSqlField(type, propArray[i]).alias(tableAlias);

        colArray[i] = SqlColumns.make(field);
      }
      return colArray;
    }
    else
    {
      // This path also covers the case of no parent.
      return super.getProjectionColumns();
    }
  }
}
