package com.tridium.orion.test;

import com.tridium.orion.BLocalOrionDatabase;
import com.tridium.orion.BOrionService;

import javax.baja.io.BogDecoder;
import javax.baja.sys.BStation;

/**
 * Builds a station as the launcher does, from Bog: an RDBMS network
 * with one HSQLDB database, the OrionService and, if asked, the test app.
 */
public final class TestStation
{
  public static BStation start(String url, boolean withApp, String extra)
  {
    // dbOrd must match the HsqlDatabase path built below.
    String app = withApp ? "<p n=\"TestApp\" t=\"orionTest:TestApp\"><p n=\"dbOrd\" v=\"station:|slot:/Drivers/RdbmsNetwork/HsqlDatabase\"/></p>" : "";
    // extra goes inside the OrionService element as raw Bog text.
    BStation s = (BStation)BogDecoder.unmarshal(
      "<bajaObjectGraph><p t=\"baja:Station\"><p n=\"Services\" t=\"baja:ServiceContainer\">" +
      "<p n=\"OrionService\" t=\"orion:OrionService\">" + extra + "</p>" + app + "</p>" +
      "<p n=\"Drivers\" t=\"driver:DriverContainer\"><p n=\"RdbmsNetwork\" t=\"rdb:RdbmsNetwork\">" +
      "<p n=\"HsqlDatabase\" t=\"rdbHsqlDb:HsqlDatabase\"><p n=\"url\" v=\"" + url + "\"/></p></p></p></p></bajaObjectGraph>");
    s.start();
    return s;
  }

  public static BLocalOrionDatabase db()
  {
    // The first database of the service, which with this graph is the one HsqlDatabase.
    return (BLocalOrionDatabase)BOrionService.getService().getOrionDatabases()[0];
  }
}
