/*
 * Shows the winning tokens' full images in a modal, borderless dialog and, when asked, a Yes/No
 * play-again choice. The constructor builds the layout, starts a background thread running ask,
 * then blocks in setVisible(true) because the dialog is modal. ask closes the dialog once
 * itemStateChanged records an answer or after a timeout. That lets setVisible and the constructor
 * return, after which the caller can read playAgain.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class WinnerBanner extends JDialog implements ItemListener
{
  public boolean playAgain = false;
  private JFrame parent = null;
  private JPanel mainPanel = null;
  private Token tokens[] = null;
  private boolean askPlayAgain = false;
  /**
   * Written on the event thread by itemStateChanged and polled by the ask thread, hence volatile.
   */
  private volatile boolean answered = false;

  private JPanel questionPanel = null;
  private JLabel questionLabel = null;
  private ButtonGroup choiceGroup = null;
  private JRadioButton choiceButton[] = null;

  public WinnerBanner(JFrame parent, Token tokens[], boolean askPlayAgain)
  {
    this.parent = parent;
    this.tokens = tokens;
    this.askPlayAgain = askPlayAgain;
    initialize();
  }

  private static Image getImage(String fileName)
  {
    Image image = null;

    // Toolkit loads the image lazily; the ImageIcon built from it waits for loading, so its width
    // and height are known when sizing the label.
    image = Toolkit.getDefaultToolkit().createImage(fileName);

    return image;
  }

  private void initialize()
  {
    JPanel tokenPanel = new JPanel(new FlowLayout());
    Image winnerImages[] = new Image[tokens.length];
    ImageIcon imageIcons[] = new ImageIcon[tokens.length];
    JLabel imageLabels[] = new JLabel[tokens.length];
    Dimension parentSize = parent.getSize();
    Dimension size = new Dimension(600,210);
    Point parentLocation = parent.getLocation();
    int inc = 0;
    int imageWidth = 0;
    int imageHeight = 0;
    Dimension imageSize = null;

    mainPanel = new JPanel(new BorderLayout());
    mainPanel.setBackground(Color.black);
    getContentPane().setBackground(Color.black);
    setUndecorated(true);

    tokenPanel.setBackground(Color.black);

    // Stops at the first null token, so a partly filled array shows only the leading winners.
    for(;inc < tokens.length && tokens[inc] != null; inc++)
    {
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
      tokenPanel.add(imageLabels[inc]);
    }

    mainPanel.add(tokenPanel, BorderLayout.CENTER);

    if (askPlayAgain)
    {
      questionPanel = new JPanel();
      questionLabel = new JLabel("Do you want to play again?");
      questionLabel.setFont(new Font("Serif", Font.BOLD, 18));
      questionPanel.add(questionLabel);

      choiceGroup = new ButtonGroup();
      choiceButton = new JRadioButton[2];
      choiceButton[0] = new JRadioButton("Yes");
      choiceButton[0].setFont(new Font("Serif", Font.BOLD, 18));
      choiceButton[0].addItemListener(this);
      choiceGroup.add(choiceButton[0]);
      questionPanel.add(choiceButton[0]);

      choiceButton[1] = new JRadioButton("No");
      choiceButton[1].setFont(new Font("Serif", Font.BOLD, 18));
      choiceButton[1].addItemListener(this);
      choiceGroup.add(choiceButton[1]);
      questionPanel.add(choiceButton[1]);

      mainPanel.add(questionPanel, BorderLayout.SOUTH);
      mainPanel.doLayout();  
    }

    getContentPane().add(mainPanel);

    // Centres the 600-pixel-wide dialog horizontally over the parent; the top offset is 80 pixels
    // in full-screen mode and 105 otherwise.
    if (Board3D.fullScreen)
    {
      setLocation(parentLocation.x + parentSize.width/2 - size.width/2, parentLocation.y + 80);
    }
    else
    {
      setLocation(parentLocation.x + parentSize.width/2 - size.width/2, parentLocation.y + 105);
    }

    setSize(size);

    doLayout();

    setModal(true);

    // The thread must start before setVisible(true), since for a modal dialog that call does not
    // return until ask disposes the dialog.
    Thread t = new Thread()
      {
        public void run()
        {
          ask();
        }
      };
    t.start();
    setVisible(true);
  }

  private void ask()
  {
    long startTime = System.currentTimeMillis();
    long currentTime = startTime;
    int secondsRemaining = 5;

    if (askPlayAgain)
    {
      // wait for the student to answer
      while (!answered)
      {
        try
        {
          Thread.sleep(250);
        }
        catch(Exception ex){}
      }
    }
    else
    {
      // Integer division makes secondsRemaining reach -1 only once 6000 ms have passed. At 5999 ms
      // it is 5 - 5 = 0 and the loop continues, so the banner stays up about six seconds.
      while(secondsRemaining >= 0)
      {
        currentTime = System.currentTimeMillis();
        secondsRemaining = (int)(5 - (currentTime - startTime)/1000);
        try
        {
          Thread.sleep(250);
        }
        catch(Exception ex){}
      }
    }
    setVisible(false);
    dispose();
  }

  public void itemStateChanged(ItemEvent ie)
  {
    JRadioButton choice = (JRadioButton)ie.getItem();

    // Only selections count; the DESELECTED event a ButtonGroup sends for the other button is
    // ignored. Any choice other than No means play again.
    if (ie.getStateChange() == ItemEvent.SELECTED)
    {
      if (choice.getText().equals("No"))
      {
        playAgain = false;
      }
      else
      {
        playAgain = true;
      }
      answered = true;
    }

  }
}
