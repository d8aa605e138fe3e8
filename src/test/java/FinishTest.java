import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Test;

public class FinishTest {

  @After
  public void release() {
    GameHarness.releaseExits();
  }

  private static WinnerBanner askingBanner() {
    WinnerBanner banner = GameHarness.showing(WinnerBanner.class);
    return (banner != null && (Boolean) GameHarness.get(banner, "askPlayAgain")) ? banner : null;
  }

  @Test
  public void bothTokensFinishInPlaceAndPlayAgainStartsANewGame() {
    GameHarness.holdExits();
    Board3D board = new Board3D();
    Board3D.soundOn = false;
    board.moveDelay = 0;
    GameHarness.setUp(board, 1, 0, 1);
    Token[] tokens = GameHarness.tokens(board);

    // Backing onto the bus station scores nothing.
    tokens[0].boardPosition = 1;
    GameHarness.call(board, "moveToken", -1);
    assertEquals(0, tokens[0].boardPosition);
    assertEquals(0, tokens[0].score);

    // A roll from square 54 arrives forward at the bus station: token 0 scores and finishes
    // first, and the last player left is driven round to the bus station after it.
    tokens[0].boardPosition = 54;
    GameHarness.click(GameHarness.button(board, "Roll"));
    GameHarness.waitUntil("the final banner", 60000, () -> askingBanner() != null);
    WinnerBanner banner = askingBanner();
    assertTrue(tokens[0].finished && tokens[1].finished);
    assertEquals(1, tokens[0].score);
    assertEquals(1, tokens[1].score);
    assertEquals(0, tokens[0].place);
    assertEquals(1, tokens[1].place);
    assertArrayEquals(new Token[] { tokens[0], tokens[1], null, null, null, null },
                      (Token[]) GameHarness.get(board, "tokenPlacement"));
    assertEquals(2, GameHarness.find(banner, JLabel.class).stream().filter(l -> l.getIcon() != null).count());

    // Play again: a new set-up, and the new game's turns run.
    GameHarness.click(GameHarness.button(banner, "Yes"));
    GameHarness.setUp(board, 2, 2, 3);
    assertEquals(2, GameHarness.get(board, "currentToken"));
    assertTrue(!tokens[0].isPlaying && !tokens[0].finished && tokens[2].score == 0);
    assertEquals(null, GameHarness.exitStatus);

    // Token 2 finishes first; token 3, driven round, falls short of 2 and plays on. The rest of
    // the roll stays with token 2.
    tokens[2].score = 1;
    tokens[2].boardPosition = 55;
    GameHarness.call(board, "moveToken", 1);
    assertTrue(tokens[2].finished && !tokens[3].finished);
    assertEquals(1, tokens[3].score);
    assertEquals(2, GameHarness.get(board, "currentToken"));
  }
}
