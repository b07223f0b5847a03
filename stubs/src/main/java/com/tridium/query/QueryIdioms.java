/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.query;

/**
 * QueryIdioms are the phrases of a query language that a visitor writes.
 */
public interface QueryIdioms
{
  /** The text that gives an alias to the text before it. */
  public String toAliasString(String alias);
}
