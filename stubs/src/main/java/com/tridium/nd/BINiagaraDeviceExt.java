/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.nd;

import javax.baja.sys.BInterface;

/**
 * BINiagaraDeviceExt marks the extensions of a BNiagaraStation.
 */
public interface BINiagaraDeviceExt
  extends BInterface
{
}
