/*
 * Updates the batched objects through circuitHandler.batchUpdate, one send when chunkSize is 0 or
 * not exceeded, otherwise in chunks. For example, 7 objects with chunk size 7 take the single-send
 * path.
 */
package com.tridium.orion.priv.fox;

import com.tridium.orion.OrionException;
import com.tridium.orion.OrionType;

public class FoxBatchUpdate
  extends FoxBatch
{

  public void execute()
  {
    if (size() == 0) return;
    try
    {
      int cs = getChunkSize();
      if ((cs == 0) || (size() <= cs))
        channel.circuitHandler.batchUpdate(session, this);
      else
      {
        FoxBatchUpdate temp = new FoxBatchUpdate(session, channel, type);
        int cTemp = 0;
        for(int i=0; i<size(); i++)
        { 
          temp.add(get(i));
          if (++cTemp >= cs)
          {
            channel.circuitHandler.batchUpdate(session, temp);
            temp.clear();
            cTemp = 0;
          }
        }
        if (cTemp > 0)
          channel.circuitHandler.batchUpdate(session, temp);
      }
      clear();
    }
    catch(Exception e)
    {
      // Any failure, including one partway through the chunks, is wrapped in an OrionException and
      // leaves the batch uncleared.
      throw new OrionException("Operation failed.", e);     
    }
  }
  
  public FoxBatchUpdate(FoxOrionSession fs, BOrionChannel channel, OrionType type)
  {
    super(fs, channel, type);
  }
  
}
