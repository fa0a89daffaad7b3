import java.awt.*;
import java.awt.event.InputEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.*;
import java.util.function.BooleanSupplier;
import javax.swing.JFrame;
import processing.core.PApplet;
import processing.awt.PSurfaceAWT;
import processing.core.PSurfaceNone;

//Test helper: runs the launcher against the stand-ins of stubs/ and drives it with real input
class Stubs {
  static Process server;
  static Robot robot;

  //Starts the update server stand-in, serving servedVer (or the launcher's own version when null)
  static void startServer(String servedVer) throws Exception {
    ProcessBuilder pb = new ProcessBuilder("bash", "stubs/server.sh").redirectErrorStream(true).redirectOutput(new File("target/server.log"));
    if (servedVer != null) pb.environment().put("SERVED_VER", servedVer);
    server = pb.start();
    //Stop it too when a broken job ends this JVM
    Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
    waitFor(() -> {
      try (Socket s = new Socket("127.0.0.1", 443)) {
        return true;
      } 
      catch (Exception e) {
        return false;
      }
    });
  }

  static void stopServer() throws Exception {
    server.destroy();
    server.waitFor();
  }

  //Lays a fresh copy of the launcher folder stand-in in target/
  static File folder(String name) throws Exception {
    File dir = new File("target/" + name).getAbsoluteFile();
    new ProcessBuilder("rm", "-rf", dir.getPath()).start().waitFor();
    new ProcessBuilder("cp", "-r", "stubs/launcher", dir.getPath()).start().waitFor();
    return dir;
  }

  //Starts the launcher through main() in this JVM, in the given folder, and returns its sketch
  static SolidLauncher start(File folder) throws Exception {
    robot = new Robot();
    System.setProperty("user.dir", folder.getPath());
    SolidLauncher.main(new String[0]);
    waitFor(() -> canvas() != null);
    Field outer = PSurfaceAWT.SmoothCanvas.class.getDeclaredField("this$0");
    Field sketch = PSurfaceNone.class.getDeclaredField("sketch");
    outer.setAccessible(true);
    sketch.setAccessible(true);
    return (SolidLauncher) sketch.get(outer.get(canvas()));
  }

  //Starts the launcher through main() in a JVM of its own, in the given folder, until its list is loaded
  static Process startProcess(File folder) throws Exception {
    robot = new Robot();
    String cp = new File(SolidLauncher.class.getProtectionDomain().getCodeSource().getLocation().toURI()) + File.pathSeparator + new File(PApplet.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    File log = new File(folder, "launcher.log");
    Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dfile.encoding=UTF-8", "-Djdk.net.hosts.file=../stub-server/hosts", "-Djavax.net.ssl.trustStore=../stub-server/trust.p12", "-Djavax.net.ssl.trustStorePassword=changeit", "-cp", cp, "SolidLauncher").directory(folder).redirectErrorStream(true).redirectOutput(log).start();
    waitFor(() -> !p.isAlive() || read(log).split("\n---", -1).length > 3);
    robot.delay(2000);
    return p;
  }

  //The launcher's canvas, once it is shown
  static Component canvas() {
    for (Frame f : Frame.getFrames()) {
      for (Component c : f instanceof JFrame ? ((JFrame) f).getContentPane().getComponents() : f.getComponents()) {
        if (c instanceof PSurfaceAWT.SmoothCanvas && c.isShowing()) return c;
      }
    }
    return null;
  }

  //Clicks at a point of the screen
  static void click(int x, int y) {
    robot.mouseMove(x, y);
    robot.delay(300);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    robot.delay(500);
  }

  static String read(File f) {
    try {
      return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    } 
    catch (Exception e) {
      return "";
    }
  }

  //Waits up to 60 seconds for a condition
  static void waitFor(BooleanSupplier condition) throws Exception {
    for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) Thread.sleep(200);
    if (!condition.getAsBoolean()) throw new AssertionError("timed out");
  }
}
