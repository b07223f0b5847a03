/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.sys.schema;

import javax.baja.sys.BFacets;
import javax.baja.sys.Topic;

/**
 * TopicImpl is a frozen topic slot.
 */
public class TopicImpl
  extends SlotImpl
  implements Topic
{
  public TopicImpl(int flags, BFacets facets) { super(null, flags, facets, false); }

  public boolean isTopic() { return true; }
  public Topic asTopic() { return this; }
}
