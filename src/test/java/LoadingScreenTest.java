import static org.junit.jupiter.api.Assertions.*;
import java.awt.*;
import org.junit.jupiter.api.Test;

//With no server answering, the launcher stays on its loading screen
class LoadingScreenTest {
  @Test
  void showsLoadingScreenCentred() throws Exception {
    SolidLauncher sketch = Stubs.start(Stubs.folder("loading"));
    Stubs.waitFor(() -> sketch.bgimg != null && sketch.logoimg != null && sketch.frameCount > 10);
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    assertEquals(0, (int) sketch.currentMenu);
    assertEquals("Checking for updates...", sketch.currentTask);
    assertEquals(new Dimension(500, 700), Stubs.canvas().getSize());
    // The window is centred, so on a 1920x1080 screen its canvas origin is ((1920-500)/2,
    // (1080-700)/2) = (710, 190).
    assertEquals(new Point((screen.width - 500) / 2, (screen.height - 700) / 2), Stubs.canvas().getLocationOnScreen());
  }
}
