/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package javax.baja.sys;

import javax.baja.space.BComponentSpace;

/**
 * BStation is the root component of a station.  Starting it starts its
 * components, then each service's serviceStarted(), then atSteadyState().
 */
public class BStation
  extends BComponent
{
  public void start()
  {
    Sys.setStation(this);
    if (space == null)
    {
      space = new BComponentSpace("station", null, javax.baja.naming.BOrd.make("station:"));
      space.setRootComponent(this);
    }
    startTree();
    walk(this, 0);
    walk(this, 1);
  }

  public void stop()
  {
    walk(this, 2);
    stopTree();
  }

  private void walk(BComponent c, int step)
  {
    try
    {
      if (step == 0 && c instanceof BIService) ((BIService)c).serviceStarted();
      if (step == 1) c.stationStarted();
      if (step == 1) c.atSteadyState();
      if (step == 2 && c instanceof BIService) ((BIService)c).serviceStopped();
    }
    catch (Exception e) { e.printStackTrace(); }
    BComponent[] kids = c.getChildComponents();
    for (int i = 0; i < kids.length; ++i) walk(kids[i], step);
  }

  public Type getType() { return TYPE; }

  private BComponentSpace space;

  public static final Type TYPE = Sys.loadType(BStation.class);
}
