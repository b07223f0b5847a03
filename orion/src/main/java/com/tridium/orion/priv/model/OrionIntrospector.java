package com.tridium.orion.priv.model;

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
        this.association = (orionAssociationArrayClass != null ? orionAssociationArrayClass
         : (orionAssociationArrayClass = loadClass("[Lcom.tridium.orion.BIOrionAssociation;", false))
        ).isAssignableFrom(cls);
    }

    static Class loadClass(String className, boolean rawclass) {
        try {
            final Class cls = Class.forName(className);
            return rawclass ? cls : cls.getComponentType();
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    public final boolean association;
    static Class orionAssociationArrayClass = null;
}
