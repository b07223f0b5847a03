/*
 * Persists the batched objects through circuitHandler.batchPersist, in chunkSize pieces when the
 * batch exceeds it. For example, 5 objects with chunk size 2 go out as 2, 2 and 1.
 */
package com.tridium.orion.priv.fox;

import com.tridium.orion.OrionException;
import com.tridium.orion.OrionType;

public class FoxBatchPersist
  extends FoxBatch
{
  
  public void execute()
  {
    if (size() == 0) return;
    try
    {
      int cs = getChunkSize();
      if ((cs == 0) || (size() <= cs))
        channel.circuitHandler.batchPersist(session, this);
      else
      {
        FoxBatchPersist temp = new FoxBatchPersist(session, channel, type);
        int cTemp = 0;
        for(int i=0; i<size(); i++)
        { 
          temp.add(get(i));
          if (++cTemp >= cs)
          {
            channel.circuitHandler.batchPersist(session, temp);
            temp.clear();
            cTemp = 0;
          }
        }
        // The final partial chunk is sent only when some objects remain after the last full chunk.
        if (cTemp > 0)
          channel.circuitHandler.batchPersist(session, temp);
      }
      clear();
    }
    catch(Exception e)
    {
      throw new OrionException("Operation failed.", e);
    }
  }
  

  
  public FoxBatchPersist(FoxOrionSession fs, BOrionChannel channel, OrionType type)
  {
    super(fs, channel, type);
  }
  
}
