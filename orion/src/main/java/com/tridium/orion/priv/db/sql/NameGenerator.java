package com.tridium.orion.priv.db.sql;

import com.tridium.orion.priv.db.ColumnDefinition;
import com.tridium.orion.priv.db.TableDefinition;

import java.util.HashSet;
import java.util.Set;

/**
 * This class generates unique names based on a set of
 * table and column names.
 */
class NameGenerator
{
  /**
   * Get a unique name based on the given input name.
   * If the name is already unique, then that name (not
   * a copy) is returned.  Otherwise, an integer will be
   * appended to the name until a unique name is found
   * and returned.
   */
  public String generateUniqueName(String name)
  {
    // An input not in the set is returned as the same instance, not a copy.
    if (!set.contains(name)) return name;

    int i = 1;
    boolean done = false;
    // Suffixes 1 to 999 are tried in order, so "id" becomes "id1", then "id2". The set is never
    // updated, so repeated calls return the same name.
    while(!done && (i<1000))
    {
      String temp = new StringBuffer().append(name).append(i++).toString();
      if (!set.contains(temp))
      {
        name = temp;
        done = true;
      }
    }

    if (!done) throw new IllegalStateException();
    return name;
  }

//////////////////////////////////////////////////////////////////////////
//Fields
//////////////////////////////////////////////////////////////////////////

  private Set set;

//////////////////////////////////////////////////////////////////////////
//Construction
//////////////////////////////////////////////////////////////////////////

  NameGenerator(TableDefinition tableDef)
  {
    this(new TableDefinition[] { tableDef });
  }

  public NameGenerator(TableDefinition[] tableDefs)
  {
    init();

    for(int i=0; i<tableDefs.length; i++)
    {
      // Table and column names share one set, so a result avoids both.
      set.add(tableDefs[i].getTableName());
      ColumnDefinition[] cols = tableDefs[i].getColumns();
      for(int j=0; j<cols.length; j++)
        set.add(cols[j].getColumnName());
    }
  }

  private final void init()
  {
    set = new HashSet();
  }
}
