/*
 * Orders Orion apps, or Orion types, by their ref properties. Each ref whose target lies in
 * another given app, or among the given types, adds a Digraph edge from the target's owner to the
 * referrer. Items that take part in no edge are emitted first in input order, followed by the
 * vertices in the order Digraph.topologicalSort returns. Ref targets are looked up by type id
 * through the database.
 */
package com.tridium.orion.priv.model;

import com.tridium.orion.BIOrionApp;
import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.BRef;
import com.tridium.orion.OrionType;
import com.tridium.util.graph.Digraph;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.baja.sys.Property;
import javax.baja.util.Array;
import javax.baja.util.BTypeSpec;

/**
 * SortingUtil orders apps and types so that the targets
 * of refs come before the types referring to them.
 */
public abstract class SortingUtil
{
    public static BIOrionApp[] sortApps(BOrionDatabase database, BIOrionApp[] apps)
    {
	    // build map of TypeSpec -> BIOrionApp
	    Map typesToApps = new HashMap();
	    // Maps each type spec to the app that supplies it. Apps returning null types contribute
	    // nothing, and a spec supplied twice keeps the later app.
	    for(int i=0; i<apps.length; ++i) {
	    	OrionType[] types = apps[i].getOrionTypes();
	    	if (types != null) {
	    		for(int j=0; j<types.length; ++j)
	    			typesToApps.put(types[j].getTypeSpec(), apps[i]);
	    	}
	    }
	    
	    // build map of BIOrionApp -> Set of BIOrionApp
	    Map appToAppMap = new HashMap();
	    Set typeList = typesToApps.entrySet();
	    for(Iterator it =typeList.iterator(); it.hasNext();) {
	    	Map.Entry entry = (Map.Entry)it.next();
	    	BTypeSpec ts = (BTypeSpec)entry.getKey();
	    	OrionType type = (OrionType)ts.getResolvedType();
	    	BIOrionApp app = (BIOrionApp)entry.getValue();
	        Property[] p = type.getProperties();
	        for(int i=0; i<p.length; ++i) {
	      	  	if (p[i].getType() != BRef.TYPE) continue; // must be a BRef
	      	  	// The target type is found in the database by id, and its spec is mapped back to
	      	  	// an app. Refs within one app add no edge, so an app never depends on itself.
	      	  	BIOrionApp targetApp = (BIOrionApp)typesToApps.get(database.getType(((BRef)p[i].getDefaultValue()).getTargetOrionTypeId()).getTypeSpec());
	      	  	if (app != targetApp) {
	      	  		Set appSet = (Set)appToAppMap.get(targetApp);
	      	  		if (appSet == null)
	      	  			appToAppMap.put(targetApp, appSet=new HashSet());
	      	  		appSet.add(app);
	      	  	}
	        }
	    } 
	    
	    // build list of edges
	    Digraph digraph = new Digraph();
	    // typeList is reused here for the target-app entries. Each entry becomes edges from the
	    // target app to every app that refers into it.
	    typeList = appToAppMap.entrySet();
	    for(Iterator it =typeList.iterator(); it.hasNext();) {
	    	Map.Entry entry = (Map.Entry)it.next();
	    	BIOrionApp app = (BIOrionApp)entry.getKey();
	    	for(Iterator it2=((Set)entry.getValue()).iterator(); it2.hasNext();) 
	    		digraph.addEdge(app, (BIOrionApp)it2.next());
	    }
	    
	    // sort aux list
	    Array sorted = new Array(BIOrionApp.class); 
	    // Apps outside every edge have no ordering constraint and are placed ahead of the sorted
	    // ones. For example, with apps P, Q and R where only R refers to a type in Q, P comes
	    // first, then Q and R as topologicalSort orders them.
	    for(int i=0; i<apps.length; ++i) {
	    	BIOrionApp app = apps[i];
	    	if (!digraph.hasVertex(app))
	    		sorted.add(app);
	    }
	    Object[] sortedEdges = digraph.topologicalSort();
	    for(int i=0; i<sortedEdges.length; ++i)
	    	sorted.add(sortedEdges[i]);
	    return (BIOrionApp[])sorted.trim();
    }

    public static OrionType[] sortTypes(BOrionDatabase database, OrionType[] types)
    {
	    // build set of the given TypeSpecs
	    HashSet typesToTypes = new HashSet();
	    for(int i=0; i<types.length; ++i)
	    	typesToTypes.add(types[i].getTypeSpec());
	    
	    // build list of edges
	    Digraph digraph = new Digraph();
	    for(int i=0; i<types.length; ++i) {
	    	OrionType type = types[i];
	        Property[] p = type.getProperties();
	        for(int j=0; j<p.length; ++j) {
	      	  	if (p[j].getType() != BRef.TYPE) continue; // must be a BRef
	      	  	OrionType refTarget = database.getType(((BRef)p[j].getDefaultValue()).getTargetOrionTypeId());
	      	  	// Refs to types outside the given array are ignored, so only dependencies among
	      	  	// the types being sorted shape the order.
	      	  	if (typesToTypes.contains(refTarget.getTypeSpec()))
	      	  		digraph.addEdge(refTarget.getTypeSpec(), type.getTypeSpec());
	        }
	    } 
	    
	    // sort aux list
	    Array sorted = new Array(OrionType.class); 
	    for(int i=0; i<types.length; ++i) {
	    	OrionType type = types[i];
	    	if (!digraph.hasVertex(type.getTypeSpec()))
	    		sorted.add(type);
	    }
	    Object[] sortedEdges = digraph.topologicalSort();
	    for(int i=0; i<sortedEdges.length; ++i)
	    	sorted.add(((BTypeSpec)sortedEdges[i]).getResolvedType());
	    return (OrionType[])sorted.trim();
    }
}
