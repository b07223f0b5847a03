/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.fox.session;

/**
 * Thrown when a channel gets a command it does not know.
 */
public class InvalidCommandException
  extends Exception
{
  public InvalidCommandException(String command) { super(command); }
}
