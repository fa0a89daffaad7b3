import static org.junit.jupiter.api.Assertions.*;
import java.awt.*;
import java.io.File;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.*;

//Loading, hovering, play, fullscreen, minimize and drag, in this order, on one launcher started against the server stand-in
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LauncherTest {
  static File folder;
  static SolidLauncher sketch;
  static Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

  @BeforeAll
  static void start() throws Exception {
    Stubs.startServer(null);
    folder = Stubs.folder("launcher-test");
    sketch = Stubs.start(folder);
    Stubs.waitFor(() -> sketch.currentMenu == 1 && sketch.frameCount > 10);
    Stubs.robot.delay(1000);
  }

  @AfterAll
  static void stop() throws Exception {
    Stubs.stopServer();
  }

  //A point of the launcher's window
  static Point at(int x, int y) {
    Point p = Stubs.canvas().getLocationOnScreen();
    return new Point(p.x + x, p.y + y);
  }

  static void move(int x, int y) {
    Stubs.robot.mouseMove(at(x, y).x, at(x, y).y);
    Stubs.robot.delay(500);
  }

  //Statuses by the status rule, names by the name rules, images greyed unless ready to play, window centred
  @Test
  @Order(1)
  void loadsGames() {
    assertEquals(3, sketch.games.length);
    assertArrayEquals(new Integer[] { 0, 1, 2 }, new Integer[] { sketch.games[0].status, sketch.games[1].status, sketch.games[2].status });
    assertEquals("Quest_ Dawn", sketch.games[1].name);
    assertEquals("Quest: Dawn", sketch.games[1].trueName);
    for (SolidLauncher.Game g : sketch.games) {
      int c = g.bgImage.get(10, 10);
      assertEquals(g.status != 2, sketch.red(c) == sketch.green(c) && sketch.green(c) == sketch.blue(c), g.name);
    }
    assertEquals(new Dimension(screen.width - 200, screen.height - 200), Stubs.canvas().getSize());
    assertEquals(at(0, 0), new Point(100, 100));
  }

  //The label takes col2 and a hand cursor while hovered; a window button darkens
  @Test
  @Order(2)
  void hoversLabelAndButton() {
    move(18, 625);
    assertEquals(Cursor.HAND_CURSOR, Stubs.canvas().getCursor().getType());
    assertEquals(new Color(0x8e0000), Stubs.robot.getPixelColor(at(18, 625).x, at(18, 625).y));
    move(sketch.buttons[0].x + 12, 12);
    assertTrue(sketch.buttons[0].currentColor > 0);
    move(600, 400);
    assertEquals(Cursor.DEFAULT_CURSOR, Stubs.canvas().getCursor().getType());
  }

  //Fullscreen takes the whole display and moves the buttons, a second click gives it back
  @Test
  @Order(4)
  void fullscreenAndBack() throws Exception {
    Stubs.click(at(sketch.buttons[1].x + 12, 12).x, at(0, 12).y);
    Stubs.waitFor(() -> sketch.width == screen.width && sketch.height == screen.height);
    assertEquals(screen.width - 50, sketch.buttons[1].x);
    Stubs.click(at(sketch.buttons[1].x + 12, 12).x, at(0, 12).y);
    Stubs.waitFor(() -> sketch.width == screen.width - 200 && sketch.height == screen.height - 200);
    assertEquals(screen.width - 250, sketch.buttons[1].x);
  }

  //Minimize iconifies the frame
  @Test
  @Order(5)
  void minimizeIconifies() throws Exception {
    Stubs.click(at(sketch.buttons[2].x + 12, 12).x, at(0, 12).y);
    Stubs.waitFor(() -> frame().getState() == Frame.ICONIFIED);
    SwingUtilities.invokeAndWait(() -> frame().setState(Frame.NORMAL));
  }

  //Dragging the top bar moves the window with the mouse
  @Test
  @Order(6)
  void dragMovesWindow() throws Exception {
    Stubs.robot.delay(1000);
    Point before = at(0, 0);
    Stubs.robot.mouseMove(before.x + 300, before.y + 12);
    Stubs.robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
    for (int i = 1; i <= 10; i++) {
      Stubs.robot.mouseMove(before.x + 300 + 5 * i, before.y + 12 + 4 * i);
      Stubs.robot.delay(50);
    }
    Stubs.robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
    Stubs.robot.delay(500);
    assertEquals(new Point(before.x + 50, before.y + 40), at(0, 0));
  }

  //Play runs the game's program in its folder, then the window minimizes
  @Test
  @Order(3)
  void playStartsGame() throws Exception {
    Point play = at(18, 625);
    Stubs.click(play.x, play.y);
    Stubs.waitFor(() -> new File(folder, "data/Games/Block Drop/started.log").exists());
    Stubs.waitFor(() -> frame().getState() == Frame.ICONIFIED);
    SwingUtilities.invokeAndWait(() -> frame().setState(Frame.NORMAL));
    Stubs.robot.delay(1000);
  }

  static Frame frame() {
    return (Frame) SwingUtilities.getWindowAncestor(Stubs.canvas());
  }
}
