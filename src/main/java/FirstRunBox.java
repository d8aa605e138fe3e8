/*
 * Shows the page at a URL in a modal dialog centred across the parent and waits for OK. Because
 * the dialog is modal, setVisible in initialize blocks, so the constructor returns only after
 * actionPerformed has set answered and closed the box.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Modal, undecorated dialog showing the page at url with an OK button. Once it hides, answered is
 * true.
 */
public class FirstRunBox extends JDialog implements ActionListener {

  public boolean answered = false;

  private JFrame parent = null;
  private String url = null;
  private JButton okButton = new JButton("OK");

  public FirstRunBox(JFrame parent, String url) {
    this.parent = parent;
    this.url = url;
    initialize();
  }

  private void initialize() {
    Dimension parentSize = parent.getSize();
    Dimension size = new Dimension(600, 360);
    Point parentLocation = parent.getLocation();

    getContentPane().setBackground(Color.black);
    setUndecorated(true);

    // DocumentationPanel reads the page in its constructor, so the page is loaded before the
    // layout below. A page that can't be read leaves the box blank, and OK still closes it.
    getContentPane().add(new DocumentationPanel(url, false), BorderLayout.CENTER);

    okButton.addActionListener(this);
    getContentPane().add(okButton, BorderLayout.SOUTH);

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
    // Set before setVisible so that the call blocks.
    setModal(true);
    setVisible(true);
  }

  public void actionPerformed(ActionEvent event) {
    answered = true;
    setVisible(false);
    dispose();
  }

}
