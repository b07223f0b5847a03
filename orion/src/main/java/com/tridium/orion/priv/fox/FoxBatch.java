/*
 * Base for batch statements that collect BIOrionObjects of exactly one OrionType for a
 * FoxOrionSession; subclasses send them through the channel's circuit handler in execute. A
 * chunkSize of 0 means the whole batch goes in one send.
 */
package com.tridium.orion.priv.fox;

import com.tridium.orion.BIOrionObject;
import com.tridium.orion.OrionException;
import com.tridium.orion.OrionType;
import com.tridium.orion.sql.BatchStatement;

import javax.baja.util.Array;

public abstract class FoxBatch 
  implements BatchStatement
{
  
  //region Batch methods
  
  public void add(BIOrionObject bo)
  {
    // Any object whose OrionType is not equal to the batch type is rejected, so a batch never
    // mixes types.
    if (!bo.getOrionType().equals(type))
      throw new OrionException("Type mismatch: object type ("+ bo.getOrionType() + ") " +
        " is not the same as the batch type (" + type + ").");
    arr.add(bo);
  }

  public BIOrionObject get(int index)
  {
    return(BIOrionObject)arr.get(index);
  }
  
  public int size() { return arr.size(); }
  
  public void clear() { arr.clear(); }
  
  public OrionType getOrionType()  { return type; }

  public void setChunkSize(int val)
  {
    // Zero is accepted and turns chunking off; only negative sizes are refused.
    if (val < 0)
      throw new OrionException("Invalid chunkSize of '" + val  + "'.  The chunkSize must be >= 0.");
    chunkSize = val;
  }

  public int getChunkSize() { return chunkSize; }
  
  //endregion Batch methods
  
  //region Members
  
  public FoxBatch(FoxOrionSession fs, BOrionChannel channel, OrionType type)
  {
    this.session = fs;
    this.channel = channel;
    this.type = type;
    this.arr = new Array(type.getTypeClass());
  }

  protected final FoxOrionSession session;
  protected final BOrionChannel channel;
  protected final OrionType type;
  protected final Array arr;
  
  /**
   * Starts at the int default of 0, so a batch is unchunked unless a size is set.
   */
  protected int chunkSize;
  
  //endregion Members

}
