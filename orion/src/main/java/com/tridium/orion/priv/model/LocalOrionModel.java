/*
 * Collects Orion types in insertion order and indexes them by type id. On commit it checks that
 * every ref property targets a type already in the model, that each non-association type has a key
 * property, and that no super-type chain loops. addType feeds both the list and the map, and it is
 * refused once commit has finished. The lookup, dependency scan and dump methods read the same two
 * collections.
 */
package com.tridium.orion.priv.model;

import com.tridium.orion.BOrionObject;
import com.tridium.orion.BOrionSpace;
import com.tridium.orion.BOrionTypeId;
import com.tridium.orion.BRef;
import com.tridium.orion.BTypeDependency;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionModel;
import com.tridium.orion.OrionType;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;

import javax.baja.sys.Property;
import javax.baja.util.Array;

/**
 * LocalOrionModel is an OrionModel which holds its types locally,
 * in a list and in a map keyed by BOrionTypeId.
 */
public class LocalOrionModel
	implements OrionModel
{
    ///////////////////////////////////////////////////////////////
    // Commit
    ///////////////////////////////////////////////////////////////

/**
 * Commit the model to an immutable state. Once the model
 * has been committed, no more types can be added.
 */
	public LocalOrionModel commit() {
		// All types are resolved before any hierarchy is checked. The committed flag is set only
		// after both passes succeed, so a failing check leaves the model open to more types.
		for(int i=0; i<typeList.size(); ++i)
			resolve((OrionType)typeList.get(i));      // resolve target types
		for(int i=0; i<typeList.size(); ++i) 
			validateTypeHierarchy((OrionType)typeList.get(i));  // check for cycle in super-type hierarchy
		committed = true;                             // make model immutable
		return this;
	}

    ///////////////////////////////////////////////////////////////
    // Resolve
    ///////////////////////////////////////////////////////////////

	private final void resolve(OrionType type) {
		if (type instanceof DynamicOrionType) ((DynamicOrionType)type).resolve(this);  // resolve super type
		// Tracks whether any property is a key. Once one is found, the isKey test is skipped for
		// the rest, but each property is still checked for its ref target.
		boolean hasKey = false;
      	final Property[] props = type.getProperties();
      	for(int i=0; i<props.length; ++i) {
        	resolve(type, props[i]);
       		if (!hasKey)
         		hasKey = BOrionObject.isKey(props[i]);
      	}
      	if (!type.isAssociation() && !hasKey) 
        	throw new OrionException("Non-association types must have at least one identity property. ("+type.getOrionTypeId()+')');
	}

	private final void resolve(OrionType type, Property prop) {
		// Only BRef properties are checked. The target id is read from the property's default
		// value and must already be registered by id in this model.
		if (prop.getType() != BRef.TYPE) return;
		final BOrionTypeId tid = ((BRef)prop.getDefaultValue()).getTargetOrionTypeId();
		if (getType(tid) == null)
			throw new OrionException("Cannot resolve target type for ref "+type.getTypeName()+'.'+prop.getName()+"->"+tid);
	}


	public OrionType addType(OrionType type) { 
		if (this.committed)
			throw new OrionException("Cannot add "+type.getOrionTypeId()+" to the local model.  The model has already been committed.");
		// Both collections are updated. A second type with the same id is kept twice in the list
		// but replaces the first in the map, so getTypes and getType can then disagree.
		typeList.add(type); 
		idMap.put(type.getOrionTypeId(), type);
		return type;
	}

	public void mergeModel(OrionModel model) {
		final OrionType[] types = model.getTypes();
		for(int i=0; i<types.length; ++i)
			addType(types[i]);
	}

	public OrionType[] getTypes() { 
		return (OrionType[])typeList.trim(); 
	}
	
	public OrionType getType(BOrionTypeId typeId) { 
		return (OrionType)idMap.get(typeId); 
	}


/**
 * Lookup the type given the type's id. If not found and "addIfMissing",
 * then add the given type without resolving it.
 */
	public OrionType getType(OrionType type, boolean addIfMissing) {
		final BOrionTypeId orionTypeId = type.getOrionTypeId();
		final OrionType t = getType(orionTypeId);
		// A registered type with the same id is returned even when it is a different instance from
		// the one given.
		if (t != null) return t;
		if (addIfMissing) return addType(type);
        return null;
	}


	/**
	 * Scans every property of every type, including the given type itself, and yields one
	 * dependency per ref whose target id equals the given type's id. The dependency names the
	 * first key property of the target, so that type needs at least one key.
	 */
	public BTypeDependency[] getDependentTypes(OrionType type) {
		final BOrionTypeId ftid = type.getOrionTypeId();
		final Array arrayList = new Array(BTypeDependency.class);
		final Iterator iter = typeList.iterator();
		while(iter.hasNext()) {
			final OrionType t  = (OrionType)iter.next();
			final Property[] p = t.getProperties();
			for(int j=0; j<p.length; ++j) {
				if (p[j].getType() != BRef.TYPE) continue;	 // must be a BRef type
				final BOrionTypeId tid = ((BRef)p[j].getDefaultValue()).getTargetOrionTypeId(); // get targetOrionTypeId
				if (!tid.equals(ftid)) continue;		 // must point back to 'type'
				arrayList.add(BTypeDependency.make(t.getOrionTypeId(), p[j].getName(), type.getOrionTypeId(), type.getKey()[0].getName()));
			}
		}
		return (BTypeDependency[])arrayList.trim();
	}


	public void dump() {
		// Flushed rather than closed, so buffered output reaches System.out without closing the
		// process-wide stream.
		final PrintWriter writer = new PrintWriter(System.out);
		dump(writer);
		writer.flush();
	}

	public void dump(PrintWriter w) {
		w.println("LocalOrionModel");
		final Iterator iter = typeList.iterator();
		while(iter.hasNext()) {
			final OrionType type = (OrionType)iter.next();
			dump(w, type);
			w.println();
		}
	}

	public static void dump(PrintWriter w, OrionType type) {
		final String typeName = type.getTypeName();  
        final BOrionTypeId id = type.getOrionTypeId();
        final Property[] key  = type.getKey();
   		final BOrionTypeId superTypeId = type.getSuperTypeId();
   		final OrionType superType      = type.getOrionSuperType();
      		final Property[] props = type.getProperties();

    	w.println("  "+typeName+": "+id);
    	if (key != null) {
			w.print("    identity=");
        	boolean first = true;
        	for(int j=0; j<key.length; j++) {
            	if (!first) w.print(", ");
            	first = false;
            	w.print(key[j].getName());
        	} 
        	w.println();
    	}
    	w.println("    abstract="+type.isAbstract());
    	w.println("    final="+type.isFinal());
    	// When a super-type id exists but no super type is found, the id is printed followed by
    	// UNRESOLVED.
    	if (superTypeId != null) {
			if (superType != null) 
      			w.println("    super type="+superType);
  			else
  				w.println("    super type="+superTypeId+" UNRESOLVED");
    	}
		
		w.println("    properties:");
		for(int k=0; k<props.length; ++k) { 
	  		w.print("      "+props[k]);
	  		if (props[k].getType() == BRef.TYPE)
      			w.print(" "+props[k].getDefaultValue());
	  		w.println();
		}
    }


	public void validateTypeHierarchy(OrionType type) {
		final HashMap map = new HashMap();
		OrionType node = type;
		while (node != null) {
			// Records each id on the super-type chain, and meeting an id again means a loop. For
			// example, A extends B extends A records A and B, then throws on the second A.
			if (map.get(node.getOrionTypeId()) != null)
				throw new OrionException("Cycle detected in type hierarchy for "+this);
			map.put(node.getOrionTypeId(), node);
			node = node.getOrionSuperType();
		}
	}


	/**
	 * Shared by both constructors, so each starts empty and uncommitted.
	 */
	private final void initialize() {
		typeList = new Array(OrionType.class);
		idMap = new HashMap();
		committed = false;
	}

	public LocalOrionModel(BOrionSpace space) { 
		this.initialize();
		this.space = space; 
	}

	protected LocalOrionModel() {
		this.initialize();
	}
	private BOrionSpace space;
	Array typeList;
	HashMap idMap;
	private boolean committed;
}
