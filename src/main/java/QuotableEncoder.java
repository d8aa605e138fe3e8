import java.nio.charset.StandardCharsets;

/**
 * Writes a line in quotable form: printable ASCII stays as it is, and every other byte of the
 * line's UTF-8 form, and "=" itself, becomes "=" and two hex digits. The result has no line
 * breaks, so each line stays one line of bin/tv.bin. QuotableDecoder reverses it.
 */
public final class QuotableEncoder
{
    public String encode(String line)
    {
        StringBuilder encoded = new StringBuilder();

        for (byte b : line.getBytes(StandardCharsets.UTF_8)) {
            if (b >= ' ' && b <= '~' && b != '=')
                encoded.append((char) b);
            else
                encoded.append(String.format("=%02X", b & 0xFF));
        }
        return encoded.toString();
    }
}
