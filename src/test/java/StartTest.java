/*
 * Runs Board3D.main as a launcher would and follows the start through the splash box, the built
 * board and the disclaimer. main does nothing without the expected first argument; with it, the
 * splash shows at once and the board follows within a second. The canvas is then sampled on screen
 * to check that the scene rendered. With SHOW_HINTS set to "no", agreeing to the disclaimer leads
 * straight to the start box.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import javax.media.j3d.Canvas3D;
import javax.swing.JLabel;

import org.junit.Test;

public class StartTest {

  @Test
  public void mainShowsTheSplashThenTheBoardAndOnlyWithItsArgument() throws Exception {
    Board3D.main(new String[0]);
    Board3D.main(new String[] { "Other" });
    assertNull(GameHarness.showing(SplashBox.class));
    // The two refused starts leave no frame at all.
    assertEquals(0, Frame.getFrames().length);

    Board3D.main(new String[] { "BadCelebrity" });
    SplashBox splash = GameHarness.showing(SplashBox.class);
    assertNotNull(splash);
    assertEquals("Turning on the lights...", ((JLabel) GameHarness.get(splash, "infoLabel")).getText());

    Board3D board = GameHarness.waitFor(Board3D.class, 1000);
    assertEquals(Board3D.GAME_TITLE, board.getTitle());
    // The board is expected to hold 56 tiles and six token branches, with every die and light node
    // built.
    assertEquals(56, ((Tile[]) GameHarness.get(board, "tile")).length);
    Object[] tokens = (Object[]) GameHarness.get(board, "tokenBranch");
    for (int inc = 0; inc < 6; inc++) {
      assertNotNull(tokens[inc]);
    }
    for (String name : new String[] { "dieBranch", "dieGutsBranch", "flashLight" }) {
      for (Object node : (Object[]) GameHarness.get(board, name)) {
        assertNotNull(name, node);
      }
    }
    GameHarness.button(board, "Roll");

    // The canvas shows the rendered board, not a plain background.
    Canvas3D canvas = GameHarness.find(board, Canvas3D.class).get(0);
    // Waiting for the disclaimer gives the canvas time to render before the capture.
    GameHarness.waitFor(DisclaimerBox.class, 20000);
    Point at = canvas.getLocationOnScreen();
    // Only the bottom quarter of the canvas is captured and sampled at every fourth pixel; more
    // than three distinct colours means something other than a plain fill.
    BufferedImage shot = new Robot().createScreenCapture(
      new Rectangle(at.x, at.y + canvas.getHeight() * 3 / 4, canvas.getWidth(), canvas.getHeight() / 4));
    Set<Integer> colours = new HashSet<Integer>();
    for (int x = 0; x < shot.getWidth(); x += 4) {
      for (int y = 0; y < shot.getHeight(); y += 4) {
        colours.add(shot.getRGB(x, y));
      }
    }
    assertTrue(colours.size() > 3);
    assertTrue(!splash.isShowing());

    // With SHOW_HINTS "no", agreeing goes straight on to the player choice.
    ApplicationProperties.put("SHOW_HINTS", "no");
    GameHarness.click(GameHarness.button(GameHarness.showing(DisclaimerBox.class), "I agree"));
    GameHarness.waitFor(StartBox.class, 10000);
    assertNull(GameHarness.showing(FirstRunBox.class));
  }
}
