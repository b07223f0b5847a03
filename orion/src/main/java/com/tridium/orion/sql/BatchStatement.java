package com.tridium.orion.sql;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.OrionType;

/**
 * BatchStatement collects objects of one type and writes them together.
 */
public interface BatchStatement
{
  /**
   * Add an object of the batch's type.
   */
  public void add(BIOrionObject obj);

  /**
   * Return the object at the index.
   */
  public BIOrionObject get(int index);

  /**
   * Return the number of objects.
   */
  public int size();

  /**
   * Remove every object.
   */
  public void clear();

  /**
   * Return the type of the batch.
   */
  public OrionType getOrionType();

  /**
   * Set how many objects go in one database batch; 0 for all.
   */
  public void setChunkSize(int chunkSize);

  /**
   * Return the chunk size.
   */
  public int getChunkSize();

  /**
   * Write the objects.
   */
  public void execute();
}
