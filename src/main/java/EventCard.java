import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Vector;

/**
 * One card of the Event! deck. bin/Events.txt holds one card a line as kind:action:text, where the
 * kind is police or press, and the action is a signed number of squares to move, home, rehab, bus
 * or amnesty.
 */
public final class EventCard {

  public static final int POLICE = 0;
  public static final int PRESS = 1;

  /**
   * The whole deck, in file order.
   */
  public static EventCard[] deck = new EventCard[0];

  public String eventText = null;
  public int move = 0;                      // signed squares to move
  public boolean goHome = false;
  public boolean goToRehab = false;
  public boolean goToBusStation = false;
  public boolean isAmnesty = false;
  public int amnestyType = POLICE;          // police or press matter
  public boolean isDealt = false;           // an amnesty held by a token

  /**
   * Lines without a kind and an action are skipped.
   */
  public static void initialize() throws Exception {
    BufferedReader reader = new BufferedReader(new FileReader("bin/Events.txt"));
    Vector<EventCard> cards = new Vector<EventCard>();
    EventCard card = null;
    String line = null;
    String[] parts = null;
    String action = null;

    try {
      while ((line = reader.readLine()) != null) {
        parts = line.split(":", 3);
        if (parts.length < 3) {
          continue;
        }
        card = new EventCard();
        action = parts[1].trim();
        card.amnestyType = parts[0].trim().equalsIgnoreCase("press") ? PRESS : POLICE;
        card.goHome = action.equalsIgnoreCase("home");
        card.goToRehab = action.equalsIgnoreCase("rehab");
        card.goToBusStation = action.equalsIgnoreCase("bus");
        card.isAmnesty = action.equalsIgnoreCase("amnesty");
        if (!(card.goHome || card.goToRehab || card.goToBusStation || card.isAmnesty)) {
          card.move = Integer.parseInt(action.replace("+", ""));
        }
        card.eventText = parts[2].trim();
        cards.add(card);
      }
    } finally {
      reader.close();
    }

    deck = new EventCard[cards.size()];
    cards.toArray(deck);
    System.out.println("There are " + deck.length + " event cards.");
  }

}
