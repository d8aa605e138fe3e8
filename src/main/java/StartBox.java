/*
 * Shows an undecorated modal dialog where players pick tokens by clicking their images and choose
 * a target from a row of radio buttons. Clicking an image flips its label's enabled flag, and that
 * flag is the selection mark; the Play button is enabled only while two or more images are marked.
 * A background thread, started just before the dialog is shown, polls a volatile flag that the
 * Play button sets. It then copies the marked tokens, in order, into tokensSelected and disposes
 * the dialog. Because the dialog is modal, the constructor returns only after that, so callers can
 * read tokensSelected and playTo straight after construction.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class StartBox extends JDialog implements ActionListener, ItemListener, MouseListener {

  private JFrame parent = null;
  private JPanel mainPanel = null;
  private JPanel tokenPanel = null;
  private JPanel lengthPanel = null;
  private JLabel lengthLabel = null;
  private Token[] tokens = null;
  private Image[] winnerImages = null;
  private ImageIcon[] imageIcons = null;
  private JLabel[] imageLabels = null;
  private JLabel selectLabel = null;
  private JButton readyButton = null;
  private ButtonGroup lengthGroup = new ButtonGroup();
  /**
   * The button at index i stands for a target of i + 1 in itemStateChanged, so the nine buttons
   * give targets 1 through 9.
   */
  private JRadioButton[] lengthButton = {
     new JRadioButton("H"), new JRadioButton("O"), new JRadioButton("L"),
     new JRadioButton("L"), new JRadioButton("Y"), new JRadioButton("W"),
     new JRadioButton("O"), new JRadioButton("O"), new JRadioButton("D")
  };

  /**
   * Stays null until Play is pressed, then holds the tokens whose labels were marked, in their
   * original array order.
   */
  public Token[] tokensSelected = null;
  /**
   * Starts at 9 to match the last button, which initialize selects by default.
   */
  public int playTo = lengthButton.length;
  
  public StartBox(JFrame parent, Token[] tokens) {
    this.parent = parent;
    this.tokens = tokens;
    initialize();
  }

  private static Image getImage(String fileName) {
    Image image = null;

    image = Toolkit.getDefaultToolkit().createImage(fileName);

    return image;
  }

  private void initialize() {
    Dimension parentSize = parent.getSize();
    // The dialog has a fixed 600 by 280 size, and its width is also used to centre it over the
    // parent.
    Dimension size = new Dimension(600, 280);
    Point parentLocation = parent.getLocation();
    int imageWidth = 0;
    int imageHeight = 0;
    Dimension imageSize = null;

    winnerImages = new Image[tokens.length];
    imageIcons = new ImageIcon[tokens.length];
    imageLabels = new JLabel[tokens.length];

    selectLabel = new JLabel("Select at least two players' tokens...");
    readyButton = new JButton("Play");

    mainPanel = new JPanel(new BorderLayout());
    mainPanel.setBackground(Color.black);
    tokenPanel = new JPanel(new FlowLayout());
    tokenPanel.setBackground(Color.black);
    mainPanel.add(tokenPanel, BorderLayout.CENTER);

    getContentPane().setBackground(Color.black);

    setUndecorated(true);

    lengthPanel = new JPanel(new FlowLayout());
    lengthPanel.setBackground(Color.black);
    lengthLabel = new JLabel("Play to: ");
    lengthLabel.setBackground(Color.black);
    lengthLabel.setForeground(Color.white);
    lengthPanel.add(lengthLabel);
    // All buttons join one ButtonGroup, so only one target can be selected at a time, and each one
    // reports its changes to itemStateChanged.
    for (int inc = 0; inc < lengthButton.length; inc++) {
      lengthButton[inc].setFont(new Font("Serif", Font.BOLD, 17));
      lengthGroup.add(lengthButton[inc]);
      lengthButton[inc].addItemListener(this);
      lengthButton[inc].setBackground(Color.blue);
      lengthButton[inc].setForeground(Color.white);
      lengthPanel.add(lengthButton[inc]);
    }
    // The listener is already attached at this point, so this selection runs itemStateChanged and
    // sets playTo to 9, the same as its initial value.
    lengthButton[lengthButton.length-1].setSelected(true);
    getContentPane().add(lengthPanel, BorderLayout.NORTH);

    selectLabel.setFont(new Font("Serif", Font.BOLD, 18));
    selectLabel.setBackground(Color.black);
    selectLabel.setForeground(Color.yellow);

    getContentPane().add(readyButton, BorderLayout.SOUTH);
    // Starts disabled because no token is marked yet; mousePressed enables it once two labels are
    // marked.
    readyButton.setEnabled(false);
    readyButton.addActionListener(this);

    mainPanel.add(selectLabel, BorderLayout.NORTH);

    // Tokens are read up to the first null entry. Labels past that entry stay null, which is why
    // every later loop checks for null.
    for (int inc = 0; inc < tokens.length; inc++) {
      if (tokens[inc] == null) {
        break;
      }
      winnerImages[inc] = getImage(tokens[inc].fullImageFileName);
      imageIcons[inc] = new ImageIcon(winnerImages[inc]);
      imageWidth = imageIcons[inc].getIconWidth();
      imageHeight = imageIcons[inc].getIconHeight();
      imageSize = new Dimension(imageWidth, imageHeight);
      imageLabels[inc] = new JLabel(imageIcons[inc]);
      imageLabels[inc].setOpaque(false);
      imageLabels[inc].setMinimumSize(imageSize);
      imageLabels[inc].setMaximumSize(imageSize);
      imageLabels[inc].setPreferredSize(imageSize);
      imageLabels[inc].setSize(imageSize);
      // A disabled label means not chosen. mousePressed flips this flag on each press, and both
      // ask and selectedTokenCount treat enabled labels as picked players.
      imageLabels[inc].setEnabled(false);
      imageLabels[inc].addMouseListener(this);
      tokenPanel.add(imageLabels[inc]);
    }

    getContentPane().add(mainPanel);

    // Centres the dialog horizontally over the parent: with parent x 0 and width 1024, x = 512 -
    // 300 = 212. In full screen it sits 80 pixels below the parent's top, otherwise 105.
    if (Board3D.fullScreen) {
      setLocation(parentLocation.x + ((parentSize.width / 2) - (size.width / 2)),
                  parentLocation.y + 80);
    }
    else {
      setLocation(parentLocation.x + ((parentSize.width / 2) - (size.width / 2)),
                  parentLocation.y + 105);
    }
    setSize(size);
    doLayout();
    setModal(true);

    // Started before setVisible because setVisible(true) on a modal dialog blocks until the dialog
    // is hidden, and this thread is what hides it.
    new Thread() {
      public void run() {
        ask();
      }
    }.start();

    setVisible(true);
  }

  /**
   * Written by actionPerformed on the event thread and read by the polling loop in ask; volatile
   * lets the loop see the change.
   */
  private volatile boolean iconsAreSelected = false;

  private void ask() {
    int selectedTokenCount = 0;
    Token[] tokenArray = null;

    // Wait until the Play button has been pressed.
    while (!iconsAreSelected) {
      try {
        Thread.sleep(250);
      }
      catch (Exception e) { }
    }

    // Two passes: the first sizes the array and the second fills it in token order. For example,
    // five tokens with labels 1 and 3 enabled give a two-entry array holding tokens[1] and
    // tokens[3].
    for (int inc = 0; inc < imageLabels.length; inc++) {
      if ((imageLabels[inc] != null) && imageLabels[inc].isEnabled()) {
        selectedTokenCount++;
      }
    }
    tokenArray = new Token[selectedTokenCount];
    selectedTokenCount = 0;
    for (int inc = 0; inc < imageLabels.length; inc++) {
      if ((imageLabels[inc] != null) && imageLabels[inc].isEnabled()) {
        tokenArray[selectedTokenCount++] = tokens[inc];
      }
    }

    tokensSelected = tokenArray;

    // Hiding the dialog ends the modal block in initialize, so the constructor returns only after
    // tokensSelected has been set.
    setVisible(false);
    dispose();

  }

  public void mouseClicked(MouseEvent event) {
  }

  public void mouseEntered(MouseEvent event) {
  }

  public void mouseExited(MouseEvent event) {
  }

  /**
   * Counts enabled, non-null labels, the same rule ask uses to build tokensSelected.
   */
  private final int selectedTokenCount() {
    int count = 0;

    for (int inc = 0; inc < imageLabels.length; inc++) {
      if ((imageLabels[inc] != null) && imageLabels[inc].isEnabled()) {
        count++;
      }
    }

    return count;
  }

  /**
   * Flips the pressed label's enabled flag, so a second press on a marked image unmarks it. It
   * then recomputes the Play button's state from the full count.
   */
  public void mousePressed(MouseEvent event) {
    Object source = event.getSource();

    for (int inc = 0; inc < imageLabels.length; inc++) {
      if (source == imageLabels[inc]) {
        if (!imageLabels[inc].isEnabled()) {
          imageLabels[inc].setEnabled(true);
        }
        else {
          imageLabels[inc].setEnabled(false);
        }
      }
    }
    if (selectedTokenCount() > 1) {
      readyButton.setEnabled(true);
    }
    else {
      readyButton.setEnabled(false);
    }
  }

  public void mouseReleased(MouseEvent event) {
  }

  /**
   * Only sets the flag; the polling thread in ask sees it within about 250 ms and finishes the
   * selection.
   */
  public void actionPerformed(ActionEvent event) {
    iconsAreSelected = true;
  }

  /**
   * Sets playTo to the button's index plus one, so the fourth button gives 4. The event's state
   * change is not checked, so deselection events run the same mapping.
   */
  public void itemStateChanged(ItemEvent event) {
    JRadioButton radioButton = (JRadioButton) event.getItem();

    for (int inc = 0; inc < lengthButton.length; inc++) {
      if (radioButton == lengthButton[inc]) {
        playTo = inc + 1;
        break;
      }
    }
  }

}
