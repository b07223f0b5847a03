/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.fox.session;

import com.tridium.fox.message.FoxMessage;

/**
 * FoxRequest is a message sent to the peer channel's process(); its
 * command is interned, so handlers compare it with ==.
 */
public class FoxRequest
  extends FoxMessage
{
  public FoxRequest(String command)
  {
    super(command);
    this.command = command.intern();
  }

  /** The interned command. */
  public final String command;
}
