/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.naming;

import javax.baja.sys.BInterface;

/**
 * BISession is a session to a station, a base that ords resolve against.
 */
public interface BISession
  extends BInterface
{
}
