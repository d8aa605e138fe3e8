/*
 * Drives Event! cards through one shared board with tokens 0 to 2. The deck as loaded is kept in
 * shipped, and each test replaces EventCard.deck with just the cards it needs so that the random
 * draw is forced. Every token's amnesties are cleared before each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import javax.swing.JLabel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameEventTest {

  private static Board3D board = null;
  private static Token[] tokens = null;
  private static EventCard[] shipped = null;

  @BeforeClass
  public static void start() {
    board = new Board3D();
    Board3D.soundOn = false;
    shipped = EventCard.deck;
    GameHarness.setUp(board, 9, 0, 1, 2);
    tokens = GameHarness.tokens(board);
  }

  @Before
  public void clearAmnesties() {
    for (Token token : tokens) {
      token.policeAmnesty = null;
      token.pressAmnesty = null;
    }
  }

  /**
   * Returns the first shipped card of that kind whose action matches, with a non-positive move
   * counting as back. It clears isDealt so that a card dealt in one test can still be drawn in the
   * next, and throws with the action's name when nothing matches.
   */
  private static EventCard card(int kind, String action) {
    for (EventCard card : shipped) {
      if (card.amnestyType == kind && (action.equals(card.isAmnesty ? "amnesty" : card.goHome ? "home"
          : card.goToRehab ? "rehab" : card.goToBusStation ? "bus" : card.move > 0 ? "forward" : "back"))) {
        card.isDealt = false;
        return card;
      }
    }
    throw new AssertionError(action);
  }

  private static void place(int square, int... players) {
    for (int player : players) {
      tokens[player].boardPosition = square;
    }
  }

  /**
   * amnestyLabels is indexed by player, then by kind: POLICE 0, PRESS 1.
   */
  private static JLabel marker(int player, int kind) {
    return ((JLabel[][]) GameHarness.get(board, "amnestyLabels"))[player][kind];
  }

  @Test
  public void theDeckHoldsEveryKindOfCard() {
    assertEquals(13, shipped.length);
    for (String action : new String[] { "forward", "back", "home", "rehab" }) {
      card(EventCard.POLICE, action);
      card(EventCard.PRESS, action);
    }
    card(EventCard.PRESS, "bus");
    assertEquals(-3, card(EventCard.POLICE, "back").move);
    assertTrue(card(EventCard.POLICE, "amnesty").isAmnesty && card(EventCard.PRESS, "amnesty").isAmnesty);
    assertFalse(card(EventCard.PRESS, "bus").eventText.isEmpty());
  }

  @Test
  public void theDrawSkipsDealtCardsDealsAmnestiesAndOffersOnlyAMatchingOne() {
    EventCard police = card(EventCard.POLICE, "amnesty");
    EventCard back = card(EventCard.POLICE, "back");

    // With the amnesty dealt, the draw must skip it and land on back every time. Ten random draws
    // make it likely that the dealt card gets picked at least once.
    police.isDealt = true;
    EventCard.deck = new EventCard[] { police, back };
    for (int inc = 0; inc < 10; inc++) {
      EventBox box = new EventBox(board, tokens, tokens[0], false);
      assertSame(back, box.eventCard);
      assertNull(box.amnestyToken);                     // token 0 holds no police amnesty
      box.dispose();
    }

    // A press amnesty doesn't answer a police card, so nothing is offered.
    tokens[0].pressAmnesty = card(EventCard.PRESS, "amnesty");
    EventBox box = new EventBox(board, tokens, tokens[0], true);
    assertNull(box.amnestyToken);
    assertTrue(box.doubleMove);
    box.dispose();

    // When it is the only card drawn, the press amnesty goes to token 1 and is marked dealt.
    EventCard press = card(EventCard.PRESS, "amnesty");
    EventCard.deck = new EventCard[] { press };
    box = new EventBox(board, tokens, tokens[1], false);
    assertSame(press, tokens[1].pressAmnesty);
    assertTrue(press.isDealt);
    box.dispose();
  }

  @Test
  public void aCardMovesEveryTokenOnTheSquareAndAnAmnestySparesItsHolder() throws Exception {
    EventCard amnesty = card(EventCard.POLICE, "amnesty");
    EventCard.deck = new EventCard[] { card(EventCard.POLICE, "back") };
    place(20, 0, 1, 2);
    amnesty.isDealt = true;
    tokens[0].policeAmnesty = amnesty;
    // Lit so the test can see it reset to black once the amnesty is spent.
    marker(0, 0).setBackground(Color.red.darker());

    // Landing on a held square: the lights flash and the box offers the amnesty.
    Thread turn = new Thread(() -> GameHarness.call(board, "evaluatePosition"));
    // evaluatePosition runs on its own thread, so the test thread stays free to find the box and
    // click Yes.
    turn.start();
    EventBox box = GameHarness.waitFor(EventBox.class, 20000);
    assertSame(tokens[0], box.amnestyToken);
    GameHarness.click(GameHarness.button(box, "Yes"));
    turn.join(30000);

    // The back card moves -3. Token 0 is spared and stays on 20, tokens 1 and 2 drop to 17, and
    // the spent amnesty returns to the deck undealt.
    assertEquals(20, tokens[0].boardPosition);
    assertEquals(17, tokens[1].boardPosition);
    assertEquals(17, tokens[2].boardPosition);
    assertNull(tokens[0].policeAmnesty);
    assertFalse(amnesty.isDealt);
    assertEquals(Color.black, marker(0, 0).getBackground());
    assertFalse(box.isVisible());
  }

  @Test
  public void nightClubDoublesTheLostTurnsAndAmnestyCardsAreKept() {
    EventCard.deck = new EventCard[] { card(EventCard.PRESS, "rehab") };
    place(Board3D.NIGHT_CLUB, 0, 1);
    place(30, 2);
    tokens[0].skipTurns = 0;
    tokens[1].skipTurns = 0;
    // At the night club the rehab card sends both tokens there with two lost turns. Token 2, on
    // square 30, is untouched.
    GameHarness.call(board, "processEvent", Board3D.NIGHT_CLUB);
    assertEquals(Board3D.REHAB, tokens[0].boardPosition);
    assertEquals(Board3D.REHAB, tokens[1].boardPosition);
    assertEquals(2, tokens[0].skipTurns);
    assertEquals(2, tokens[1].skipTurns);
    assertEquals(30, tokens[2].boardPosition);

    // A forward move is doubled at the night club too, and an amnesty card moves nobody.
    EventCard.deck = new EventCard[] { card(EventCard.PRESS, "forward") };
    place(Board3D.NIGHT_CLUB, 2);
    GameHarness.call(board, "processEvent", Board3D.NIGHT_CLUB);
    // Doubled, the press forward card moves token 2 eight squares.
    assertEquals(Board3D.NIGHT_CLUB + 8, tokens[2].boardPosition);

    EventCard press = card(EventCard.PRESS, "amnesty");
    EventCard.deck = new EventCard[] { press };
    place(5, 1, 2);
    // The amnesty card goes to the current token, so token 2 is made current here and token 0 is
    // restored afterwards.
    GameHarness.set(board, "currentToken", 2);
    GameHarness.call(board, "processEvent", 5);
    GameHarness.set(board, "currentToken", 0);
    assertSame(press, tokens[2].pressAmnesty);
    assertEquals(Color.red.darker(), marker(2, 1).getBackground());
    assertEquals(5, tokens[1].boardPosition);
    assertEquals(5, tokens[2].boardPosition);
  }
}
