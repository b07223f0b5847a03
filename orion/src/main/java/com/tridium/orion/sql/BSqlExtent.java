package com.tridium.orion.sql;

import com.tridium.orion.OrionType;

import javax.baja.query.BSingleExtent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/** 
 * A BSqlExtent is a single-type extent that may be given an alias.
 * 
 */
public final class BSqlExtent extends BSingleExtent {

////////////////////////////////////////////////////////////////
// extentAlias
////////////////////////////////////////////////////////////////

/**
 * Define an alias for the underlying type. The type may then be
 * addressed in query as well as joined more than once in query.
 */
public static final Property extentAlias = newProperty(0, "", null);

/** Get the extentAlias property. */
public final String getExtentAlias() { return getString(extentAlias); }

/** Set the extentAlias property. */
public final void setExtentAlias(String v) { setString(extentAlias, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

/** Get the Type for the BSqlExtent class. */
public final Type getType() { return TYPE; }

/** The Type for the BSqlExtent class. */
public static final Type TYPE = Sys.loadType(BSqlExtent.class);

////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

/** Construct a BSqlExtent. */
public BSqlExtent() {}
  
//////////////////////////////////////////////////////////////////////////
// Construction
//////////////////////////////////////////////////////////////////////////

  /** Construct with a BTypeSpec specifying the underlying type of the extent */
  public BSqlExtent(BTypeSpec spec) {
    // The type spec names the single type this extent covers.
    super(spec);
  }

  /** Construct with the specified OrionType*/
  public BSqlExtent(OrionType entityType) {
    // This delegates using the OrionType's own type spec.
    this(entityType.getTypeSpec());
  }
  
//////////////////////////////////////////////////////////////////////////
// extentAlias
//////////////////////////////////////////////////////////////////////////

  /**
   * Set the alias for this extent. If the alias is intended to be used
   * in query as a means to identify the type or if the type is intended
   * to be joined more than once then it is necessary to provide an alias.
   * A null alias clears it.
   * @return this
   */
  public final BSqlExtent alias(String alias) {
    // Null and empty both leave the extent unaliased, because isExtentAliased tests only for the
    // empty string.
    if (alias == null) setExtentAlias("");
    else setExtentAlias(alias);
    // Returning this allows chaining. For example, new BSqlExtent(type).alias("a") creates and
    // aliases the extent in one expression.
    return this;
  }
  
  /** Test whether this extent is aliased. */
  public final boolean isExtentAliased() { return !getExtentAlias().equals(""); }
}
