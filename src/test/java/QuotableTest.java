/*
 * Checks that QuotableEncoder turns each sample into printable ASCII only, and that
 * QuotableDecoder brings it back unchanged. The samples are all printable ASCII, an empty line, a
 * line with tab, "=" and non-ASCII characters, and a line with outer spaces.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuotableTest {

  @Test
  public void everyLineComesBackAndTheCodeIsOnePrintableLine() {
    StringBuilder printable = new StringBuilder();

    for (char c = ' '; c <= '~'; c++) {
      printable.append(c);
    }
    String[] lines = { printable.toString(), "", "q: Who sang =?\tTab, \u00e9t\u00e9 \u2605 =41",
                       "  trailing spaces  " };

    for (String line : lines) {
      String encoded = new QuotableEncoder().encode(line);

      assertTrue(encoded, encoded.matches("[ -~]*"));
      assertEquals(line, new QuotableDecoder().decode(encoded));
    }
    // An "=" without two hex digits after it is kept as it stands.
    assertEquals("a=G1=", new QuotableDecoder().decode("a=G1="));
  }
}
