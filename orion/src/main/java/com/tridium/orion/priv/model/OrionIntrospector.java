package com.tridium.orion.priv.model;

import com.tridium.orion.BIOrionAssociation;
import com.tridium.sys.schema.ComplexIntrospector;

import javax.baja.sys.Type;

/**
 * OrionIntrospector introspects an Orion class and makes
 * a StaticOrionType for it.
 */
public class OrionIntrospector 
	extends ComplexIntrospector
{
/**
 * Make the Type for this Introspector.
 */
	protected Type makeType() {
		// Return our custom Type which supports
		// addRelationship()

		return new StaticOrionType(this);
	}

	public OrionIntrospector(int id, Class cls) {
		super(id, cls);
        // Fixed when the introspector is built: true when the class implements BIOrionAssociation.
        // StaticOrionType copies it.
        this.association = BIOrionAssociation.class.isAssignableFrom(cls);
    }

    public final boolean association;
}
