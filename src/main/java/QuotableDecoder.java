/*
 * Turns each "=" plus two hex digits back into one byte and copies every other character as its
 * UTF-8 bytes, then decodes the gathered bytes once.
 */
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a line written by QuotableEncoder. An "=" not followed by two hex digits is kept as it is.
 */
public final class QuotableDecoder
{
    public String decode(String line)
    {
        ByteArrayOutputStream decoded = new ByteArrayOutputStream();
        int high, low;

        for (int inc = 0; inc < line.length(); inc++) {
            char c = line.charAt(inc);

            // Digits are read only when two characters follow, so a trailing "=" or "=A" is kept.
            high = (inc + 2 < line.length()) ? Character.digit(line.charAt(inc + 1), 16) : -1;
            low = (high >= 0) ? Character.digit(line.charAt(inc + 2), 16) : -1;
            if (c == '=' && low >= 0) {
                decoded.write(high * 16 + low);
                inc += 2;
            } else {
                byte[] bytes = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                decoded.write(bytes, 0, bytes.length);
            }
        }
        // Decoding once lets escapes such as =C3=A9 rejoin into é.
        return new String(decoded.toByteArray(), StandardCharsets.UTF_8);
    }
}
