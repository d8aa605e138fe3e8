/*
 * Shows the disclaimer file in a black dialog centred across the parent and asks for agreement.
 * initialize builds the dialog and makes it modal before showing it, so the constructor does not
 * return until a button is pressed. actionPerformed then records the choice in the public fields
 * and closes the dialog, so a caller can read them as soon as the constructor returns.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileReader;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal, undecorated dialog showing a text file with agree and decline buttons. Once it hides,
 * answered is true and answeredYes tells which was pressed.
 */
public class DisclaimerBox extends JDialog implements ActionListener {

  public boolean answered = false;
  public boolean answeredYes = false;

  private JFrame parent = null;
  private String fileName = null;
  private JButton agreeButton = new JButton("I agree");
  private JButton declineButton = new JButton("I decline");

  public DisclaimerBox(JFrame parent, String fileName) {
    this.parent = parent;
    this.fileName = fileName;
    initialize();
  }

  /**
   * parent must already be set, because its size and location place the dialog.
   */
  private void initialize() {
    Dimension parentSize = parent.getSize();
    Dimension size = new Dimension(600, 360);
    Point parentLocation = parent.getLocation();
    JPanel mainPanel = new JPanel(new BorderLayout());
    JPanel buttonPanel = new JPanel(new FlowLayout());
    JLabel titleLabel = new JLabel("Please read and agree before playing:");
    JTextArea textArea = new JTextArea();

    mainPanel.setBackground(Color.black);
    buttonPanel.setBackground(Color.black);
    setUndecorated(true);

    titleLabel.setFont(new Font("Serif", Font.BOLD, 18));
    titleLabel.setForeground(Color.yellow);
    mainPanel.add(titleLabel, BorderLayout.NORTH);

    // A file that can't be read leaves the text empty; the choice is still asked.
    try {
      FileReader reader = new FileReader(fileName);
      textArea.read(reader, fileName);
      reader.close();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    textArea.setEditable(false);
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);
    // Puts the caret back at the start so the scroll pane opens on the top of the text.
    textArea.setCaretPosition(0);
    mainPanel.add(new JScrollPane(textArea), BorderLayout.CENTER);

    agreeButton.addActionListener(this);
    declineButton.addActionListener(this);
    buttonPanel.add(agreeButton);
    buttonPanel.add(declineButton);
    mainPanel.add(buttonPanel, BorderLayout.SOUTH);
    getContentPane().add(mainPanel);

    // Centres the dialog across the parent. With the parent at x 0 and 1000 wide, 0 + 500 - 300
    // puts the left edge at 200. Only the drop below the parent's top differs: 80 in full screen
    // and 105 otherwise.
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
    // Modal is set before showing, so setVisible blocks until actionPerformed hides the dialog.
    setModal(true);
    setVisible(true);
  }

  public void actionPerformed(ActionEvent event) {
    // Both buttons share this listener, and only the agree button counts as yes.
    answeredYes = (event.getSource() == agreeButton);
    answered = true;
    setVisible(false);
    dispose();
  }

}
