/*
 * Declining the disclaimer that a new Board3D shows must end in an exit whose status, read from
 * GameHarness.exitStatus, is -1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class DeclineTest {

  @After
  public void release() {
    GameHarness.releaseExits();
  }

  @Test
  public void decliningTheDisclaimerExits() {
    // Held before the board that shows the disclaimer is built.
    GameHarness.holdExits();
    new Board3D();
    DisclaimerBox disclaimer = GameHarness.waitFor(DisclaimerBox.class, 20000);

    GameHarness.click(GameHarness.button(disclaimer, "I decline"));
    GameHarness.waitUntil("the exit", 5000, () -> GameHarness.exitStatus != null);
    assertEquals(-1, (int) GameHarness.exitStatus);
  }
}
