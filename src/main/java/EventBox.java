import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

/**
 * Undecorated dialog that draws an Event! card and shows it with the tokens on the square. It is
 * not modal: the constructor returns at once, and the caller hides the box when the card is done.
 * When the current token holds an amnesty of the card's kind, the box offers it.
 */
public class EventBox extends JDialog implements ItemListener {
  public EventCard eventCard = null;
  public boolean doubleMove = false;
  /**
   * The token that escapes the card with its amnesty, or null.
   */
  public Token amnestyToken = null;
  public volatile boolean answered = false;

  Board3D parent = null;
  Token[] tokensOnSquare = null;
  Token currentToken = null;
  JPanel mainPanel = new JPanel(new BorderLayout());
  JPanel tokenPanel = new JPanel(new FlowLayout());
  JPanel offerPanel = new JPanel(new FlowLayout());
  JTextArea cardTextArea = null;
  Color backgroundColor = new Color(200, 60, 40);
  ButtonGroup choiceGroup = new ButtonGroup();
  JRadioButton[] choiceButton = { new JRadioButton("Yes"), new JRadioButton("No") };

  public EventBox(Board3D parent, Token[] tokensOnSquare, Token currentToken, boolean nightClub) {
    this.parent = parent;
    this.tokensOnSquare = tokensOnSquare;
    this.currentToken = currentToken;
    this.doubleMove = nightClub;
    draw();
    init();
  }

  /**
   * Picks a card that isn't dealt, deals an amnesty card to the current token, and offers the
   * current token's amnesty of the card's kind.
   */
  private void draw() {
    EventCard held = null;

    do {
      eventCard = EventCard.deck[(int) (Math.random() * EventCard.deck.length)];
    } while (eventCard.isDealt);

    if (eventCard.isAmnesty) {
      eventCard.isDealt = true;
      if (eventCard.amnestyType == EventCard.POLICE) {
        currentToken.policeAmnesty = eventCard;
      }
      else {
        currentToken.pressAmnesty = eventCard;
      }
      return;
    }

    held = (eventCard.amnestyType == EventCard.POLICE) ?
      currentToken.policeAmnesty : currentToken.pressAmnesty;
    if (held != null) {
      amnestyToken = currentToken;
    }
  }

  private void init() {
    Dimension parentSize = parent.getSize();
    Point parentLocation = parent.getLocation();
    Dimension size = new Dimension(540, 300);
    JLabel titleLabel = new JLabel(doubleMove ? "Event! at the night club: double trouble"
                                              : "Event!");

    setSize(size);
    setUndecorated(true);
    getContentPane().add(mainPanel);
    mainPanel.setBackground(backgroundColor);

    titleLabel.setFont(new Font("Serif", Font.BOLD, 20));
    titleLabel.setForeground(Color.white);
    mainPanel.add(titleLabel, BorderLayout.NORTH);

    cardTextArea = new JTextArea(eventCard.eventText, 3, 35);
    cardTextArea.setLineWrap(true);
    cardTextArea.setWrapStyleWord(true);
    cardTextArea.setEditable(false);
    cardTextArea.setBackground(backgroundColor);
    cardTextArea.setForeground(Color.white);
    cardTextArea.setFont(new Font("Serif", Font.BOLD, 16));
    mainPanel.add(cardTextArea, BorderLayout.CENTER);

    // Every token on the square is shown; the card hits them all.
    tokenPanel.setBackground(backgroundColor);
    for (int inc = 0; inc < tokensOnSquare.length; inc++) {
      tokenPanel.add(new JLabel(new ImageIcon(
        Toolkit.getDefaultToolkit().createImage(tokensOnSquare[inc].fullImageFileName))));
    }

    if (amnestyToken != null) {
      JLabel offerLabel = new JLabel("Use your " +
        (eventCard.amnestyType == EventCard.POLICE ? "police" : "press") + " amnesty?");

      offerLabel.setFont(new Font("Serif", Font.BOLD, 18));
      offerLabel.setForeground(Color.white);
      offerPanel.setBackground(backgroundColor);
      offerPanel.add(offerLabel);
      for (int inc = 0; inc < 2; inc++) {
        choiceButton[inc].setFont(new Font("Serif", Font.BOLD, 18));
        choiceButton[inc].setBackground(backgroundColor);
        choiceButton[inc].addItemListener(this);
        choiceGroup.add(choiceButton[inc]);
        offerPanel.add(choiceButton[inc]);
      }
      JPanel southPanel = new JPanel(new BorderLayout());
      southPanel.add(tokenPanel, BorderLayout.CENTER);
      southPanel.add(offerPanel, BorderLayout.SOUTH);
      mainPanel.add(southPanel, BorderLayout.SOUTH);

      // Demo mode takes the amnesty after a short pause, like a click on Yes.
      if (Board3D.demo) {
        new Thread() {
          public void run() {
            try {
              Thread.sleep(2000);
            }
            catch (Exception e) { }

            choiceButton[0].setSelected(true);
          }
        }.start();
      }
    }
    else {
      mainPanel.add(tokenPanel, BorderLayout.SOUTH);
    }

    if (Board3D.fullScreen) {
      setLocation(parentLocation.x + ((parentSize.width / 2) - (size.width / 2)) + 35, 
                  parentLocation.y + 80);
    }
    else {
      setLocation(parentLocation.x + ((parentSize.width / 2) - (size.width / 2)) + 35, 
                  parentLocation.y + 105);
    }
    doLayout();
    setVisible(true);
  }

  public void itemStateChanged(ItemEvent event) {
    if (event.getStateChange() == ItemEvent.SELECTED) {
      if (event.getItem() == choiceButton[1]) {
        amnestyToken = null;
      }
      answered = true;
    }
  }

}
