/* Stand-in for the Niagara host API: written from the Orion module's callers, not the real Niagara code. */
package com.tridium.sys;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import javax.baja.io.BogDecoder;
import javax.baja.io.BogEncoder;
import javax.baja.spy.SpyDir;
import javax.baja.sys.BStation;

/**
 * Nre is the station launcher: it reads a station file (Bog XML),
 * starts the station and runs until it is stopped; on stop it saves
 * the station back to its file, as a station does.
 */
public final class Nre
{
  /** The spy pages of the system managers, by name. */
  public static final SpyDir spySysManagers = new SpyDir();

  public static void main(String[] args) throws Exception
  {
    final Path file = Paths.get(args.length > 0 ? args[0] : "example/config.bog");
    final BStation station = load(file);
    final CountDownLatch stopped = new CountDownLatch(1);
    Runtime.getRuntime().addShutdownHook(new Thread()
    {
      public void run()
      {
        try { Nre.stop(station, file); }
        catch (Exception e) { e.printStackTrace(); }
        stopped.countDown();
      }
    });
    station.start();
    System.err.println("Station " + file + " started; Ctrl-C stops it.");
    stopped.await();
  }

  /** Read a station from its file. */
  public static BStation load(Path file) throws Exception
  {
    return (BStation)BogDecoder.unmarshal(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
  }

  /** Stop the station and save it to its file. */
  public static void stop(BStation station, Path file) throws Exception
  {
    station.stop();
    Files.write(file, BogEncoder.marshal(station).getBytes(StandardCharsets.UTF_8));
  }
}
