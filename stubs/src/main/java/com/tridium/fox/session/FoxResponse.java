/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.fox.session;

import com.tridium.fox.message.FoxMessage;

/**
 * FoxResponse is the message that process() returns for a request.
 */
public class FoxResponse
  extends FoxMessage
{
  public FoxResponse() { }

  public FoxResponse(FoxRequest request) { super(request.command); }
}
