/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui;

/**
 * CommandEvent is the event that invoked a command.
 */
public class CommandEvent
{
}
