/*
 * Walks a fresh game through the disclaimer, the hints page and the start box, checking what each
 * shows and what the choice does to the board. Play stays disabled with no token or one token
 * chosen and becomes enabled with two. Pressing a chosen token unselects it. After play, only the
 * chosen tokens are in the game, at position 0, and the lower index has the turn. A second start
 * box, built on a token array with a null slot, shows that slot gets no label.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import org.junit.Test;

public class SetUpTest {

  @Test
  public void disclaimerThenHintsThenTheChosenPlayers() throws Exception {
    Board3D board = new Board3D();

    // The disclaimer shows README.txt; agreeing goes on to the hints page.
    DisclaimerBox disclaimer = GameHarness.waitFor(DisclaimerBox.class, 20000);
    String readme = new String(Files.readAllBytes(Paths.get("README.txt")), "UTF-8");
    assertEquals(readme, GameHarness.find(disclaimer, JTextArea.class).get(0).getText());
    GameHarness.click(GameHarness.button(disclaimer, "I agree"));
    assertTrue(disclaimer.answered && disclaimer.answeredYes);

    FirstRunBox hints = GameHarness.waitFor(FirstRunBox.class, 10000);
    assertTrue(GameHarness.find(hints, JEditorPane.class).get(0).getText().contains("Hints for a first game"));
    GameHarness.click(GameHarness.button(hints, "OK"));

    // Play waits for two tokens, and the choice is handed to the game.
    StartBox startBox = GameHarness.waitFor(StartBox.class, 10000);
    AbstractButton play = GameHarness.button(startBox, "Play");
    List<JLabel> labels = GameHarness.find(startBox, JLabel.class);
    labels.removeIf(label -> label.getIcon() == null);
    // One icon label per token; labels without an icon carry text and are dropped.
    assertEquals(6, labels.size());
    assertFalse(play.isEnabled());
    // Token 4 is pressed, then 1, which is pressed again to unselect it, then 2, so tokens 2 and 4
    // end up chosen.
    GameHarness.press(labels.get(4));
    assertFalse(play.isEnabled());
    GameHarness.press(labels.get(1));
    assertTrue(play.isEnabled());
    GameHarness.press(labels.get(1));
    assertFalse(play.isEnabled());
    GameHarness.press(labels.get(2));
    // The third radio button sets the play-to length to 3, which FINISH_LINE then holds.
    GameHarness.click(GameHarness.find(startBox, JRadioButton.class).get(2));
    GameHarness.click(play);

    GameHarness.waitUntil("the first roll", 20000, () -> board.waitingForDiceRoll);
    Token[] tokens = GameHarness.tokens(board);
    assertEquals(3, Board3D.FINISH_LINE);
    for (int inc = 0; inc < 6; inc++) {
      // Unchosen tokens sit at -1, and chosen ones start at 0.
      boolean chosen = (inc == 2 || inc == 4);
      assertEquals(chosen, tokens[inc].isPlaying);
      assertEquals(chosen ? 0 : -1, tokens[inc].boardPosition);
    }
    // The turn goes to the lower chosen index, 2, although 4 was pressed first.
    assertEquals(2, GameHarness.get(board, "currentToken"));
    // The label of the token whose turn it is shows the turnTokens image at its index.
    Object bright = ((Object[]) GameHarness.get(board, "turnTokens"))[2];
    assertSame(bright, ((ImageIcon) board.tokenLabels[2].getIcon()).getImage());

    // An empty slot in the tokens gets no label, and the others are still chosen.
    new Thread(() -> new StartBox(board, new Token[] { tokens[0], tokens[1], null })).start();
    StartBox partial = GameHarness.waitFor(StartBox.class, 10000);
    labels = GameHarness.find(partial, JLabel.class);
    labels.removeIf(label -> label.getIcon() == null);
    GameHarness.press(labels.get(0));
    GameHarness.press(labels.get(1));
    GameHarness.click(GameHarness.button(partial, "Play"));
    GameHarness.waitUntil("the choice", 5000, () -> partial.tokensSelected != null);
    // tokensSelected holds only the two pressed tokens, with no entry for the null slot.
    assertArrayEquals(new Token[] { tokens[0], tokens[1] }, partial.tokensSelected);
  }
}
