package com.tridium.orion;

/**
 * Relationship describes a relation between Orion types.
 */
public class Relationship
{
}
