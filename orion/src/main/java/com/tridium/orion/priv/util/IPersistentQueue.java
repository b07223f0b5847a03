/*
 * Declares a named queue of BValue items with plain and timed dequeue and peek, a filter that can
 * also remove its matches, and an explicit load step.
 */
package com.tridium.orion.priv.util;

import java.util.List;

import javax.baja.sys.BValue;
import javax.baja.util.IFilter;

public interface IPersistentQueue
{
  public String getQueueName();
  
  public boolean isEmpty();
  
  public int size();
  
  public void clear();
  
  public void enqueue( BValue item) ;
  
  public BValue dequeue() ;
    
  public BValue dequeue(long timeout)  throws InterruptedException;
  
  public List filter(IFilter filter, boolean isFlush);
  
  public BValue peek() ;
    
  public BValue peek(long timeout)  throws InterruptedException;
  
  public void load() ;
  
}
