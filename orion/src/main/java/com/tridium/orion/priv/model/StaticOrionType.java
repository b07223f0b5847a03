package com.tridium.orion.priv.model;

import com.tridium.orion.BOrionObject;
import com.tridium.orion.BOrionSpace;
import com.tridium.orion.BOrionTypeId;
import com.tridium.orion.OrionType;
import com.tridium.orion.Relationship;
import com.tridium.sys.schema.ComplexType;

import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Type;
import javax.baja.util.Array;

/**
 * StaticOrionType is the baja type made by an OrionIntrospector
 * for an Orion class.
 */
public class StaticOrionType 
	extends ComplexType
	implements OrionType
{
/**
 * A StaticType is not attached to a BOrionSpace, so this returns null.
 */
	public BOrionSpace getSpace() { return null; } 
	
/**
 * A StaticType is never dynamic.
 */
	public boolean isDynamic() { return false; }
	
/**
 * Get the BOrionTypeId for this StaticType.
 */
	public BOrionTypeId getOrionTypeId() { 
		// Made once and cached; hashCode depends on it.
		if (orionTypeId == null)
			orionTypeId = BOrionTypeId.make(this); // made lazily on first use
		return orionTypeId; 
	} 

/**
 * Get the supertype id of this StaticType, or null if
 * there is no Orion supertype.
 */
	public BOrionTypeId getSuperTypeId() {
		OrionType superType = getOrionSuperType();
		if (superType == null) 
			return null;
		else
			return superType.getOrionTypeId();
	}
	
/**
 * Get the Orion supertype of this StaticType, or null if the
 * supertype is not an OrionType or is BOrionObject.
 */
	public OrionType getOrionSuperType() {
	    final Type baseType = getSuperType();
	    	
	    // BOrionObject is the root and is not reported, so a type extending it directly has no
	    // Orion super type and getSuperTypeId returns null.
	    if (baseType instanceof OrionType && baseType != BOrionObject.TYPE)
	    	return (OrionType)baseType;
	    
	    else
	    	return null;
	}
	
/**
 * Is this StaticType an association type.
 */
	public boolean isAssociation() { return association; }	

/**
 * Lookup a property for this StaticType by name. 
 */
	public Property getProperty(String name) {
		// Linear scan by exact name; null when no property matches.
		final Property[] p = getProperties();
		for(int i=0; i<p.length; ++i) {
			if (p[i].getName().equals(name))
				return p[i];
		}
		return null;
	} 

/**
 * Get an array of all the properties for this StaticType.
 */
	public Property[] getProperties() { 
		return getFrozenProperties();
	}

/**
 * Get the array of properties which are persistent.
 */
	public Property[] getPersistentProperties() {
		// A property is persistent when its default flags lack TRANSIENT. A new array is built on
		// every call.
		final Property[] props = this.getProperties();
		final Array arr = new Array(Property.class);
		for(int i=0; i<props.length; ++i) 
			if ((props[i].getDefaultFlags() & Flags.TRANSIENT) == 0) // filter out non-persistent properties
				arr.add(props[i]);
		return (Property[])arr.trim();
	} 

/**
 * Get the identity properties for this StaticType.
 */ 
	public Property[] getKey() {
		// Computed once and cached. Only non-transient properties marked as key count; with none,
		// this is an empty array, never null.
		if (key == null) {
			Property[] p = this.getProperties();
			Array a = new Array(Property.class);
			for (int i=0; i<p.length; i++) 
				if (((p[i].getDefaultFlags() & Flags.TRANSIENT) == 0) && BOrionObject.isKey(p[i]))  // filter out non-persistent properties
					a.add(p[i]);
			if (a.size() == 0)
				this.key = new Property[0]; 
			else
				this.key = (Property[])a.trim();
		}
		return key;
	} 
	
/**
 * Add a Relationship to this StaticType.
 */
	public void addRelationship(Relationship relationship) {
		relationships.add(relationship);
	}
	
/**
 * Get the array of Relationship instances
 * for this Type.
 */
	public Relationship[] getRelationships() {
		return (Relationship[])relationships.trim();
	}
	
/**
 * Types are only equal to themselves.
 */
	public boolean equals(Object other) {
    	// Identity only, while hashCode uses the type id, so two instances with the same id are
    	// unequal but hash alike.
    	boolean b = false;
    	if (other == this) b = true;
    	return b;
	}
	
	public int hashCode() {
    	return getOrionTypeId().hashCode();
	}
	
	private final void initRelationships() {
		relationships = new Array(Relationship.class);
	}
	
    public StaticOrionType(OrionIntrospector i) {
    	super(i);
    	initRelationships();
    	// Taken from the introspector, which set it from the class.
    	association = i.association; 
	}

	private BOrionSpace space;
    private BOrionTypeId orionTypeId;
 	private Property[] properties;
  	private Property[] key;
  	private boolean association;
  	private Array relationships;
}
