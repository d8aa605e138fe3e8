import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * The name=value settings of one file, shared by every caller. save writes them back to the file
 * last loaded.
 */
public final class ApplicationProperties
{
    private static Properties properties = new Properties();
    private static String fileName = null;

    /**
     * Replaces the current values with the file's. Returns false, leaving the values empty, when
     * the file can't be read.
     */
    public static boolean load(String fileName)
    {
        FileInputStream in = null;

        ApplicationProperties.fileName = fileName;
        properties = new Properties();
        try {
            in = new FileInputStream(fileName);
            properties.load(in);
            in.close();
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Null when the name is unset.
     */
    public static String getProperty(String name)
    {
        return properties.getProperty(name);
    }

    public static void put(String name, String value)
    {
        properties.setProperty(name, value);
    }

    public static void save() throws Exception
    {
        FileOutputStream out = new FileOutputStream(fileName);

        try {
            properties.store(out, null);
        } finally {
            out.close();
        }
    }
}
