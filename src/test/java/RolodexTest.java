/*
 * Starts one board for the whole class and checks its rolodex button and settings page. The
 * board's card panel holds six cards, and only one is visible at a time. The helpers find the
 * visible card and gather its page and label text. Because the settings test rewrites Board3D.ini,
 * the file's bytes are saved before the board starts and written back after all tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RolodexTest {

  private static final Path INI = Paths.get("Board3D.ini");
  /**
   * Contents of Board3D.ini before any test ran; restore writes them back.
   */
  private static byte[] savedIni = null;
  private static Board3D board = null;
  private static JPanel cards = null;

  @BeforeClass
  public static void start() throws Exception {
    savedIni = Files.readAllBytes(INI);
    board = new Board3D();
    cards = (JPanel) GameHarness.get(board, "cardPanel");
    // The cards are filled in after the board is constructed, so the tests wait until all six are
    // present.
    GameHarness.waitUntil("the rolodex cards", 10000, () -> cards.getComponentCount() == 6);
  }

  @AfterClass
  public static void restore() throws Exception {
    Files.write(INI, savedIni);
  }

  /**
   * The first visible card in component order, or null if none is visible.
   */
  private static Component shown() {
    for (Component card : cards.getComponents()) {
      if (card.isVisible()) {
        return card;
      }
    }
    return null;
  }

  /**
   * Editor-pane text comes first, then each label's text followed by a newline, which is why the
   * checks can look for a label line ending in "\n".
   */
  private static String text(Component card) {
    StringBuilder text = new StringBuilder();

    for (JEditorPane page : GameHarness.find((JPanel) card, JEditorPane.class)) {
      text.append(page.getText());
    }
    for (JLabel label : GameHarness.find((JPanel) card, JLabel.class)) {
      text.append(label.getText()).append('\n');
    }
    return text.toString();
  }

  @Test
  public void theRolodexStepsThroughEveryPageAndBack() {
    AbstractButton rolodex = (AbstractButton) GameHarness.get(board, "rolodexButton");
    Component boardCard = shown();
    List<String> pages = new ArrayList<String>();

    // Six clicks pass through five pages and come back to the board card, so the cycle holds six
    // cards.
    for (int inc = 0; inc < 6; inc++) {
      GameHarness.click(rolodex);
      pages.add(shown().getClass().getName() + ": " + text(shown()));
    }
    assertTrue(pages.get(0), pages.get(0).startsWith("DocumentationPanel") && pages.get(0).contains("How to play"));
    assertTrue(pages.get(1).startsWith("SettingsPanel"));
    assertTrue(pages.get(2), pages.get(2).contains("Frequently asked questions"));
    assertTrue(pages.get(3), pages.get(3).contains("Disclaimers"));
    assertTrue(pages.get(4), pages.get(4).startsWith("AboutPanel") && pages.get(4).contains("Bad Celebrity\n")
                             && pages.get(4).contains("Version 1.1.1\n") && pages.get(4).contains("Unlicensed"));
    assertEquals(boardCard, shown());
  }

  @Test
  public void applyStoresTheSettingsResizesAndSwitchesSound() throws Exception {
    JPanel settings = (JPanel) GameHarness.get(board, "settingsPanel");
    List<JRadioButton> choices = GameHarness.find(settings, JRadioButton.class);

    // The start-up state the test depends on: sound on and an 800 by 600 window, both from the ini
    // file as saved.
    assertTrue(Board3D.soundOn);
    assertEquals(new Dimension(800, 600), board.getSize());
    GameHarness.click(choices.get(1));                    // sound: No
    GameHarness.click(choices.get(3));                    // hints: No
    GameHarness.click(GameHarness.button(settings, "640 x 480"));
    GameHarness.click(GameHarness.button(settings, "Apply"));

    // The file is read with no wait, so the test relies on Apply writing it before its click
    // returns.
    String ini = new String(Files.readAllBytes(INI), "UTF-8");
    assertTrue(ini, ini.contains("PLAY_SOUNDS=no") && ini.contains("SHOW_HINTS=no")
                    && ini.contains("WINDOW_SIZE=640") && ini.contains("MOVE_DELAY=100"));
    assertFalse(Board3D.soundOn);
    assertEquals(new Dimension(640, 480), board.getSize());

    // The empty key field is left alone, and the game stays unlicensed.
    assertFalse(ini, ini.contains("A>L"));
    assertFalse(Settings.isLicensed());
  }

  @Test
  public void anUnlicensedGameShowsTheLicencePageLink() {
    // Link labels are looked for on the board's content pane; exactly one is expected while the
    // last key is invalid.
    List<WebLaunchLabel> links = GameHarness.find(board.getContentPane(), WebLaunchLabel.class);

    assertFalse(LicenseKey.getLastLicenseKey().isValid());
    assertEquals(1, links.size());
    assertTrue(links.get(0).getText().contains("www.studio.example"));
  }
}
