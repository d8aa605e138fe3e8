import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.CRC32;

/**
 * A licence key of the form PRODUCT-MAJOR-EXPIRY-CHECK, such as 4-1-20301231-0A1B2C3D: the product
 * code, the major version, the last day of use (yyyyMMdd) and the CRC-32 of the first three parts
 * and the licensee, in hex. A null, empty or malformed text is invalid and expired.
 */
public final class LicenseKey
{
    private static LicenseKey lastLicenseKey = null;

    private String keyText = null;
    private int productCode = -1;
    private int majorVersion = -1;
    private Date expiry = null;
    private boolean valid = false;

    public LicenseKey(String keyText, String licensee)
    {
        this.keyText = keyText;
        lastLicenseKey = this;
        try {
            String[] parts = keyText.trim().split("-");
            CRC32 check = new CRC32();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

            format.setLenient(false);
            productCode = Integer.parseInt(parts[0]);
            majorVersion = Integer.parseInt(parts[1]);
            expiry = format.parse(parts[2]);
            check.update((parts[0] + "-" + parts[1] + "-" + parts[2] + "-"
                          + (licensee == null ? "" : licensee)).getBytes("UTF-8"));
            valid = (parts.length == 4) && (Long.parseLong(parts[3], 16) == check.getValue());
        } catch (Exception ex) {
            valid = false;
        }
    }

    /**
     * The key constructed last.
     */
    public static LicenseKey getLastLicenseKey() { return lastLicenseKey; }

    /**
     * "" for a key made from no text.
     */
    public String getKeyText() { return (keyText == null) ? "" : keyText; }

    public boolean isValid() { return valid; }

    /**
     * True once the day after the expiry date has begun, or when the key has no date.
     */
    public boolean isExpired() 
    {
        return (expiry == null) || (new Date().getTime() >= expiry.getTime() + 24L * 60 * 60 * 1000);
    }

    public int getProductCode() { return productCode; }

    public int getMajorVersion() { return majorVersion; }
}
