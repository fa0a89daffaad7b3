import static org.junit.jupiter.api.Assertions.*;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.*;

//Jobs that quit: each runs the launcher in a process of its own, in a fresh launcher folder
class QuitJobsTest {
  @AfterEach
  void stop() throws Exception {
    Stubs.stopServer();
  }

  //Another served version runs the updater in updater/ and quits; with no updater, it lists the games
  @Test
  void updateRunsUpdater() throws Exception {
    Stubs.startServer("0.2");
    File folder = Stubs.folder("update test");
    Process p = Stubs.startProcess(folder);
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    Stubs.waitFor(() -> new File(folder, "updater/ran.log").exists());
    assertFalse(Stubs.read(new File(folder, "launcher.log")).contains("Loaded Games"));

    File noUpdater = Stubs.folder("no-updater-test");
    new File(noUpdater, "updater/Updater.exe").delete();
    p = Stubs.startProcess(noUpdater);
    assertTrue(p.isAlive());
    assertTrue(Stubs.read(new File(noUpdater, "launcher.log")).contains("Loaded Games"));
    p.destroy();
  }

  //Install writes inst.sci, runs the installer in installer/ and quits
  @Test
  void installRunsInstaller() throws Exception {
    Stubs.startServer(null);
    File folder = Stubs.folder("install test");
    Process p = Stubs.startProcess(folder);
    Stubs.click(130, 275);
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    assertEquals("Tiles\u00a71.0", Stubs.read(new File(folder, "installer/data/inst.sci")));
    Stubs.waitFor(() -> new File(folder, "data/Games/Tiles/Tiles.exe").exists());
  }

  //The close button quits
  @Test
  void closeQuits() throws Exception {
    Stubs.startServer(null);
    Process p = Stubs.startProcess(Stubs.folder("close-test"));
    Stubs.click(java.awt.Toolkit.getDefaultToolkit().getScreenSize().width - 113, 112);
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
  }
}
