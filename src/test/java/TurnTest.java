/*
 * Plays turns on one shared game with tokens 0 and 1 and a play-to length of 9, with sound off and
 * no move delay. playUntil answers every trivia box wrongly while it waits, so turns pass in order
 * with no extra ones. The keys test sends presses to the Roll button and ends by starting demo
 * mode, which is why the methods run in name order after the turn test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The methods run in name order on one game: the keys test ends in demo mode.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TurnTest {

  private static Board3D board = null;
  private static Token[] tokens = null;
  private static AbstractButton roll = null;

  @BeforeClass
  public static void start() {
    board = new Board3D();
    Board3D.soundOn = false;
    // A zero delay keeps token moves from slowing the turns the tests wait for.
    board.moveDelay = 0;
    GameHarness.setUp(board, 9, 0, 1);
    tokens = GameHarness.tokens(board);
    roll = GameHarness.button(board, "Roll");
  }

  private static int current() {
    return (Integer) GameHarness.get(board, "currentToken");
  }

  /**
   * Answers any trivia question wrongly, so no extra turn is earned, until the condition holds.
   */
  private static void playUntil(String what, java.util.function.BooleanSupplier condition) {
    // Each poll, at most 40 s in all, first picks a wrong choice in any showing, unanswered box
    // and then checks the condition.
    GameHarness.waitUntil(what, 40000, () -> {
      TriviaBox box = GameHarness.showing(TriviaBox.class);
      if (box != null && !box.answered) {
        box.choiceButton[GameHarness.wrongChoice(box)].setSelected(true);
      }
      return condition.getAsBoolean();
    });
  }

  @Test
  public void rollMovesTheTokenByTheDiceAndSkippedTurnsAreUsedUp() {
    // The board's own dice array, read after the roll to give the values that moved token 0.
    int[] dice = (int[]) GameHarness.get(board, "dieValue");

    assertEquals(0, current());
    // Token 1 is set to skip one turn before the roll, so its next turn passes without a move.
    tokens[1].skipTurns = 1;
    GameHarness.click(roll);
    playUntil("the next turn", () -> current() == 1);
    // Token 0 started at 0, so it stands on the dice sum; for example, a 3 and a 4 put it on 7.
    assertEquals(dice[0] + dice[1], tokens[0].boardPosition);
    assertTrue(dice[0] >= 1 && dice[0] <= 6 && dice[1] >= 1 && dice[1] <= 6);

    // Token 1 spends its turn on the skip and the turn comes back to token 0.
    playUntil("token 0 again", () -> current() == 0 && board.waitingForDiceRoll);
    assertEquals(0, tokens[1].skipTurns);
    assertEquals(0, tokens[1].boardPosition);
    Object bright = ((Object[]) GameHarness.get(board, "turnTokens"))[0];
    assertSame(bright, ((ImageIcon) board.tokenLabels[0].getIcon()).getImage());
  }

  /**
   * Dispatches only a KEY_PRESSED to the Roll button on the event dispatch thread; no typed or
   * released event follows.
   */
  private static void key(int keyCode, int modifiers) {
    GameHarness.onEdt(() -> roll.dispatchEvent(new KeyEvent(roll, KeyEvent.KEY_PRESSED,
      System.currentTimeMillis(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED)));
  }

  @Test
  public void shiftArrowsTurnAndZoomSTogglesSoundAndDPlaysByItself() {
    double angle = (Double) GameHarness.get(board, "angle");
    double scale = (Double) GameHarness.get(board, "scale");

    // Unshifted arrows must leave angle and scale alone.
    key(KeyEvent.VK_LEFT, 0);
    key(KeyEvent.VK_UP, 0);
    assertEquals(angle, (Double) GameHarness.get(board, "angle"), 0.0);
    assertEquals(scale, (Double) GameHarness.get(board, "scale"), 0.0);
    key(KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK);
    // Each shifted left or right changes angle by 5.0, so one left then two rights leaves it 5.0
    // below the start; shifted up and down change scale by 0.01 in the same way.
    assertEquals(angle + 5.0, (Double) GameHarness.get(board, "angle"), 1e-9);
    key(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK);
    key(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK);
    assertEquals(angle - 5.0, (Double) GameHarness.get(board, "angle"), 1e-9);
    key(KeyEvent.VK_UP, InputEvent.SHIFT_DOWN_MASK);
    assertEquals(scale + 0.01, (Double) GameHarness.get(board, "scale"), 1e-9);
    key(KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK);
    key(KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK);
    assertEquals(scale - 0.01, (Double) GameHarness.get(board, "scale"), 1e-9);

    // Sound was turned off in start, so the first S turns it on and the second turns it off again.
    key(KeyEvent.VK_S, 0);
    assertTrue(Board3D.soundOn);
    key(KeyEvent.VK_S, 0);
    assertFalse(Board3D.soundOn);

    // Waiting for token 0's roll, D takes over: both tokens then move with no press.
    int[] start = { tokens[0].boardPosition, tokens[1].boardPosition };
    key(KeyEvent.VK_D, 0);
    assertTrue(Board3D.demo);
    GameHarness.waitUntil("the demo", 90000, () -> tokens[0].boardPosition != start[0]
                                                   && tokens[1].boardPosition != start[1]);
  }
}
