/*
 * Keeps a queue of BValue items as rows of a BOrionQueueNode subtype in an orion database, each
 * row tagged with the queue name and holding its item in a BQueueItem. The static factory caches
 * instances per database, node type and name, so callers asking for the same queue share one
 * object. An in-memory size counter guards the reads: load counts the stored rows once, enqueue,
 * dequeue, clear and flushing filter adjust it, and dequeue and peek return null at zero without
 * querying. Each operation opens its own session and closes it before returning, and the methods
 * that touch size synchronize on the queue, which lets enqueue wake timed waiters.
 */
package com.tridium.orion.priv.util;

import com.tridium.orion.BOrionDatabase;
import com.tridium.orion.OrionCursor;
import com.tridium.orion.OrionSession;
import com.tridium.orion.OrionType;
import com.tridium.orion.sql.BSqlField;
import com.tridium.orion.sql.BSqlQuery;
import com.tridium.orion.sql.PropertyValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.baja.query.BOrdering;
import javax.baja.query.util.Columns;
import javax.baja.query.util.Predicates;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.util.IFilter;

/**
 * OrionQueue stores its items as queue nodes of an orion type,
 * one queue per node type and queueName.
 */
public final class OrionQueue implements IPersistentQueue
{
  /**
   * Maps a [db, nodeType] list to an inner map from queue name to queue; it is only touched inside
   * the static synchronized factory.
   */
  private static final HashMap typeToQ = new HashMap();

  /**
   * Get a persistent queue.
   */
  public static final synchronized IPersistentQueue makeOrionQueue(BOrionDatabase db, OrionType nodeType, String queueName, boolean load)
  {
    if (!nodeType.is(BOrionQueueNode.TYPE))
      throw new IllegalArgumentException("nodeType: '" + nodeType + "' is not a " + BOrionQueueNode.TYPE);
    if (queueName.length() > 64)
      throw new IllegalArgumentException("queueName parameter must be 64 characters or less in length. " +
          queueName + " is " + queueName.length() + " characters.");

    HashMap queues = null;
    IPersistentQueue queue = null;

    // Arrays.asList gives a key whose equals and hashCode follow its two elements, so an equal
    // database and type pair finds the same inner map.
    Object key = Arrays.asList(db, nodeType);
    if ((queues = (HashMap)typeToQ.get(key)) == null)
      typeToQ.put(key, queues = new HashMap());

    if ((queue = (IPersistentQueue)queues.get(queueName)) == null)
      queues.put(queueName, queue = new OrionQueue(db, nodeType, queueName));

    // load returns at once after its first success, so a cached queue is not recounted on later
    // calls.
    if (load)
      queue.load();

    return queue;
  }

  /**
   * Get a persistent queue.
   */
  public static final synchronized IPersistentQueue makeOrionQueue(BOrionDatabase db, OrionType nodeType, String queueName)
  {
    return makeOrionQueue(db, nodeType, queueName, true);
  }

  /**
   * Count the stored items of the queue.
   */
  public final synchronized void load()
  {
    if (this.loaded) return;
    OrionSession s = getOrionSession();
    OrionCursor c = null;

    try
    {
      c = selectAll(s);
      // size is reset before counting and loaded is set only after the cursor is fully read, so a
      // failing select leaves the queue unloaded for the next call.
      size = 0;
      while (c.next()) size++;
      loaded = true;
    }
    finally
    {
      if (c != null)
        c.close();

      if (s != null)
        s.close();
    }
  }

  public final String getQueueName()
  { return this.queueName; }

  protected OrionQueue(BOrionDatabase db, OrionType nodeType, String queueName)
  {
    this.db = db;
    this.nodeType = nodeType;
    this.queueName = queueName;
    this.loaded = false;
    this.size = 0;
  }

  public final synchronized void clear()
  {
    OrionSession s = getOrionSession();
    try
    {
      s.delete(nodeType, Predicates.eq(BOrionQueueNode.queueName, BString.make(queueName)));
      size = 0;
    }
    finally
    {
      s.close();
    }
  }

  public final synchronized void enqueue(BValue item)
  {
    OrionSession session = getOrionSession();

    try
    {
      BOrionQueueNode node = (BOrionQueueNode)nodeType.getInstance();
      node.setQueueName(queueName);
      node.setQueueItem(new BQueueItem(item));
      session.insert(node);
      // size grows only after the insert returns, and notifyAll wakes any thread blocked in the
      // timed dequeue or peek.
      ++this.size;
      notifyAll();
    }
    finally
    {
      if (session != null)
        session.close();
    }
  }

  public final synchronized BValue dequeue()
  {
    // The check uses the counter, not the table, so a queue made with load false returns null
    // until items are enqueued through it.
    if (size==0) return null;
    OrionSession session = null;
    session = getOrionSession();

    try
    {
      // The item is read from the head row before that row is deleted.
      BOrionQueueNode node = peekNode(session);
      BValue qi = node.getQueueItem().getItem();

      // A failed delete throws before size is decremented, so the count stays unchanged.
      if (!session.delete(node))
        throw new OrionQueueException("Could not permanently remove the dequeued item.");
      --size;
      return qi;
    }
    finally
    {
      if (session != null)
        session.close();
    }
  }

  public final synchronized BValue dequeue(long timeout)
    throws InterruptedException
  {
    // Waits at most once; a notify and a timeout both fall through to the recheck, and a timeout
    // of 0 waits until notified, as Object.wait defines.
    if (size==0)
      wait(timeout);
    if (size==0)
      return null;
    else
      return dequeue();
  }

  public final synchronized List filter(IFilter filter, boolean isFlush)
  {
    ArrayList accept = new ArrayList();
    if (size == 0) return accept;
    OrionSession s = getOrionSession();
    OrionCursor c = null;
    BOrionQueueNode node;

    try
    {
      c = selectAll(s);

      while (c.next())
      {
        node = (BOrionQueueNode)c.get();
        BValue qi = node.getQueueItem().getItem();

        if (filter.accept(qi))
        {
          accept.add(qi);

          // With isFlush each accepted row is deleted as it is met and size drops to match, while
          // rejected rows stay in place.
          if (isFlush)
          {
            s.delete(node);
            --size;
          }
        }
      }
    }
    finally
    {
      if (c != null)
        c.close();

      if (s != null)
        s.close();
    }

    return accept;
  }

  public final synchronized boolean isEmpty()
  { boolean result=false;
    if (size == 0)
    {
      result=true;
    }
    return result;
  }

  public final synchronized BValue peek()
  {
    if (size==0) return null;
    OrionSession session = getOrionSession();

    try
    {
      return peekNode(session).getQueueItem().getItem();
    }
    finally
    {
      if (session != null)
        session.close();
    }
  }

  public final synchronized BValue peek(long timeout)
    throws InterruptedException
  {
    if (size==0)
      wait(timeout);
    if (size==0)
      return null;
    else
      return peek();
  }

  public final synchronized int size()
  { return size; }

  /**
   * @return A persistent session.
   */
  private final OrionSession getOrionSession()
  { return db.createSession(null); }

  private final OrionCursor selectAll(OrionSession session)
  {
    return session.select(nodeType, new PropertyValue(BOrionQueueNode.queueName, BString.make(queueName)));
  }

  private final BOrionQueueNode peekNode(OrionSession session)
  {
    OrionCursor c = null;

    try
    {
      BSqlQuery query = BSqlQuery.make(nodeType);
      query.where(Predicates.eq(BOrionQueueNode.queueName, BString.make(queueName)));
      // Ordering by id makes the lowest-id row the head that peek and dequeue return.
      query.orderBy(BOrdering.make(Columns.orderBy(new BSqlField(nodeType, BOrionQueueNode.id))));
      c = session.select(query);

      // An empty result while size is nonzero means the counter and the table disagree, reported
      // as OrionQueueException.
      if (!c.next())
        throw new OrionQueueException("Deque returned no items for " + queueName + " but size is " + size);

      return (BOrionQueueNode)c.get();
    }
    finally
    {
      if (c != null)
        c.close();
    }
  }

  protected BOrionDatabase db;
  protected OrionType nodeType;
  protected String queueName;
  protected boolean loaded;
  /**
   * Item count; only load sets it from the database, other methods adjust it in memory.
   */
  protected int size;
}
