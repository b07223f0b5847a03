/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.ui;

/**
 * CommandArtifact is what an invoked command leaves to undo.
 */
public interface CommandArtifact
{
}
