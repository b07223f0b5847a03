/*
 * Holds one index definition: its name, whether it is unique, its clustering, the indexed
 * properties and a descending flag for each. descending[i] belongs to properties[i]. The
 * constructor stores both arrays as given, without copying or checking their lengths.
 */
package com.tridium.orion;

import javax.baja.rdb.ddl.BClustered;
import javax.baja.sys.Property;

/**
 * Index describes an index on columns of an Orion type's table.
 */
public class Index
{
  public Index(String name, boolean unique, BClustered clustered, Property[] properties, boolean[] descending)
  {
    this.name = name;
    this.unique = unique;
    this.clustered = clustered;
    this.properties = properties;
    this.descending = descending;
  }

  public String getName() { return name; }

  public boolean isUnique() { return unique; }

  public BClustered getClustered() { return clustered; }

  public Property[] getProperties() { return properties; }

  public boolean[] getDescending() { return descending; }

  private String name;
  private boolean unique;
  private BClustered clustered;
  private Property[] properties;
  private boolean[] descending;
}
