/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.fox.message;

/**
 * FoxTuple is a value that a FoxMessage carries as a named entry
 * beside strings, ints and booleans.
 */
public abstract class FoxTuple
{
}
