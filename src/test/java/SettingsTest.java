/*
 * Tests the properties file, the license key and Settings on ini files written to a fresh
 * temporary folder for each test. ApplicationProperties keeps the properties of the file it loaded
 * last, and save writes them back to that file. A failed load leaves no properties. Each
 * LicenseKey built becomes the last key, whether or not it is valid.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SettingsTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Writes text as UTF-8 to Board3D.ini in this test's folder; it can be called only once per
   * test, since newFile refuses a name that already exists.
   */
  private File ini(String text) throws Exception {
    File file = folder.newFile("Board3D.ini");
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    return file;
  }

  @Test
  public void propertiesRoundTripThroughTheFileLastLoaded() throws Exception {
    File file = ini("WINDOW_SIZE=800\n");

    assertTrue(ApplicationProperties.load(file.getPath()));
    assertEquals("800", ApplicationProperties.getProperty("WINDOW_SIZE"));
    assertNull(ApplicationProperties.getProperty("SHOW_HINTS"));
    ApplicationProperties.put("SHOW_HINTS", "no");
    ApplicationProperties.save();

    // Loading a missing file returns false and leaves nothing loaded, so the reload below shows
    // only what save wrote.
    assertFalse(ApplicationProperties.load(new File(folder.getRoot(), "missing.ini").getPath()));
    assertNull(ApplicationProperties.getProperty("WINDOW_SIZE"));
    assertTrue(ApplicationProperties.load(file.getPath()));
    assertEquals("800", ApplicationProperties.getProperty("WINDOW_SIZE"));
    assertEquals("no", ApplicationProperties.getProperty("SHOW_HINTS"));
  }

  @Test
  public void licenseKeyRefusesNullEmptyMalformedAndAlteredTexts() throws Exception {
    String keyName = new QuotableDecoder().decode("A>L%5X(5b65#");
    String[] texts = { null, "", "   ", "not a key", "4-1", "4-1-20991331-00000000",
                       "4-1-20991231-00000000", "4-1-20991231-0000000G", "4-1-20991231-1-2" };

    // Every text must be rejected and must still be recorded as the last key.
    for (String text : texts) {
      LicenseKey key = new LicenseKey(text, null);

      assertFalse(text, key.isValid());
      assertSame(key, LicenseKey.getLastLicenseKey());
    }
    // A key built from null counts as expired and reports empty text rather than null.
    assertTrue(new LicenseKey(null, null).isExpired());
    assertEquals("", new LicenseKey(null, null).getKeyText());

    // Settings reads the key from the file and stays unlicensed with any of them.
    ApplicationProperties.load(ini("").getPath());
    ApplicationProperties.put(keyName, "4-1-20991231-00000000");
    Settings.licensed();
    assertFalse(Settings.isLicensed());
  }

  @Test
  public void initializeReadsTheGivenFileAndRelativePathStripsTheInstallDir() throws Exception {
    // Each backslash is doubled in the file because properties files treat the backslash as an
    // escape, so INSTALL_DIR reads back as C:\Game.
    File file = ini("INSTALL_DIR=C:\\\\Game\nLY=1234\n");

    Settings.initialize(file.getPath());
    assertEquals("C:\\Game", Settings.configuredInstallDir);
    assertEquals("1234", Settings.licenseNumber);
    // installDir is the canonical working directory, not the configured one; the two differ, so
    // the install counts as moved.
    assertEquals(new File(System.getProperty("user.dir")).getCanonicalPath(), Settings.installDir);
    assertTrue(Settings.installationDirectoryHasChanged());
    assertFalse(Settings.isLicensed());

    // The configured directory is stripped regardless of case, together with the doubled separator
    // after it; a path elsewhere, a bare drive and null come back as given.
    assertEquals("maps\\a.txt", Settings.relativePath("c:\\game\\\\maps\\a.txt"));
    assertEquals("D:\\Other\\a.txt", Settings.relativePath("D:\\Other\\a.txt"));
    assertEquals("C:", Settings.relativePath("C:"));
    assertNull(Settings.relativePath(null));

    // save records this directory, so the next start finds it unchanged.
    Settings.save();
    Settings.initialize(file.getPath());
    // After save, the configured directory read back equals installDir.
    assertEquals(Settings.installDir, Settings.configuredInstallDir);
    assertFalse(Settings.installationDirectoryHasChanged());
  }
}
