/*
 * Holds application-wide configuration in static fields, backed by a properties file read and
 * written through ApplicationProperties. initialize sets the file name and resolves the canonical
 * working directory into installDir. It then loads the file, re-evaluates the license, and reads
 * the license number and the configured install directory. Failures show up as warning dialogs or
 * printed stack traces instead of being thrown. isLicensed reports the state that licensed last
 * computed, relativePath strips the configured install directory from paths, and save writes the
 * current directory back.
 */
import java.io.File;

import javax.swing.JOptionPane;

public final  class Settings 
{
    /**
     * Comes from the INSTALL_DIR entry, or falls back to installDir when that entry is absent;
     * relativePath strips this prefix.
     */
    public static String configuredInstallDir = ""; 
    /**
     * Canonical working directory set by setupInstallationDirectory; save persists this value, not
     * configuredInstallDir.
     */
    public static String installDir = ""; 
    public static String licenseNumber = "";

    protected static int productCode = 4;
    protected static int majorVersion = 1;
    protected static int minorVersion = 1;
    protected static int build = 1;

    private static String propertiesFileName = "Board3D.ini";

    private static int LICENSE_VALID=1, LICENSE_INVALID=2;
    private static Settings settings=null;    
    /**
     * Starts invalid, so isLicensed returns false until licensed() accepts a key.
     */
    private static int licenseState = LICENSE_INVALID;

    /**
     * A null argument keeps the current properties file name; otherwise the given name replaces it
     * for later loads and warnings.
     */
    public static void initialize(String initializationFileName) {
		String tmpString = null;

		if( initializationFileName != null )
            Settings.propertiesFileName = initializationFileName;

        // Must run before the INSTALL_DIR lookup, whose fallback copies installDir.
        setupInstallationDirectory();
		
		try {
            if( ! ApplicationProperties.load(Settings.propertiesFileName) ) {
                // warn that we couldn't load the .ini file
				warn("Unable to open configuration file " + Settings.propertiesFileName + ".");
            }
            else {
                // Reached only when the file loaded, so a failed load leaves licenseState at its
                // previous value.
                licensed(); // do this check first
				
                // get the license number
			    try { 
				    tmpString = ApplicationProperties.getProperty("LY"); 
				    if( tmpString != null )
                        Settings.licenseNumber = tmpString;
		        } catch (Exception convEx) { convEx.printStackTrace(); }

                // find the install directory
                try {
                    tmpString = ApplicationProperties.getProperty("INSTALL_DIR"); 
                    if( tmpString != null )
                        // We just read this from the .ini file
                        Settings.configuredInstallDir = tmpString;
                    else {
                        // Nothing configured yet: use the directory in which we're running
                        Settings.configuredInstallDir = Settings.installDir;
                    }
                } catch (Exception convEx) { convEx.printStackTrace(); }
			}
        } catch (Exception ex) {
            warn("Unable to locate configuration file " + Settings.propertiesFileName + ".");
        }
    }


    /**
     * Reads the stored key under a decoded property name and marks it valid only if it is
     * unexpired, passes isValid, and matches productCode 4 and majorVersion 1; minorVersion and
     * build are not compared. A missing entry makes it invalid, while an exception leaves the
     * previous state untouched.
     */
    public static void licensed() 
    {
        String tmpString = null;

        try { 
            tmpString = ApplicationProperties.getProperty(
					(new QuotableDecoder()).decode("A>L%5X(5b65#")); 
 
            if( tmpString != null ) {
                 LicenseKey key = 
					new LicenseKey( tmpString, null );

                 if(key.isExpired() || !key.isValid() || 
                    key.getProductCode() != productCode ||
                    key.getMajorVersion() != majorVersion)
		                Settings.licenseState = LICENSE_INVALID;
                 else
                     Settings.licenseState = LICENSE_VALID;
             }
             else Settings.licenseState = LICENSE_INVALID;
         } catch (Exception convEx) { convEx.printStackTrace(); }
    }


	/**
	 * Only reports the last computed state and does not re-read the key.
	 */
	public static final boolean isLicensed() { 
		return (licenseState == LICENSE_VALID) ? true : false; 
	}


    /**
     * A null configured directory is first replaced by installDir, which counts as unchanged;
     * otherwise the comparison is exact and case-sensitive.
     */
    public static boolean installationDirectoryHasChanged() 
    {
        boolean hasChanged=false;

        if( configuredInstallDir == null )
            configuredInstallDir = installDir;

        if (!configuredInstallDir.equals(installDir))
            hasChanged = true;

        return hasChanged;
    }



    /**
     * The canonical form resolves relative segments; if that fails, installDir keeps the raw
     * user.dir value.
     */
    private static void setupInstallationDirectory() {
        File installFile=null;

        installDir =System.getProperty("user.dir");

        try {
            installFile = new File(installDir);
            installDir = installFile.getCanonicalPath();
        } catch (Exception ex) { ex.printStackTrace(); }
    }



    /**
     * The prefix test ignores case, and separators that follow it are skipped. Example: configured
     * "C:\Game" and path "C:\Game\\maps\a.txt" give "maps\a.txt". Null paths, shorter paths and
     * non-matching prefixes are returned unchanged.
     */
    public static String relativePath( String path ) 
    {
        String relPath = null; // default
        int installLength = configuredInstallDir.length();
        int pathLength = (path == null) ? 0 : path.length();

        if( path == null ) 
          return path;
        else if( pathLength < installLength ) 
          return path;
        else {
           if( path.substring(0,installLength).equalsIgnoreCase(configuredInstallDir) ) {
               // This is near the "top-level"
               // chomp extraneous file seperarators
               while( installLength < pathLength && path.charAt(installLength) == '\\' ) installLength++;
               relPath = path.substring(installLength);
               return relPath;
           }
           else return path;
        }
    }




    /**
     * A failure to store INSTALL_DIR is only printed, and the save is still attempted. A save
     * failure is rethrown to the outer catch so the user sees a warning.
     */
    public static void save() 
    {
        try {
            // save the installation directory
            try {
                ApplicationProperties.put("INSTALL_DIR", Settings.installDir);
            } catch (Exception convEx) {convEx.printStackTrace(); }

            // save the preferences file
            try {
                ApplicationProperties.save();
            } catch (Exception saveEx) { saveEx.printStackTrace(); throw saveEx; }
        } catch (Exception ex) {
            warn("Unable to save configuration file " + Settings.propertiesFileName + ".");
        }
    }


    /**
     * Shows a modal dialog with no owner, which blocks the calling thread until it is dismissed.
     */
    private static void warn(String warningMessage) {
        JOptionPane.showMessageDialog(null,warningMessage,"Warning",JOptionPane.WARNING_MESSAGE);
    }


    /**
     * Records this instance and re-runs initialization with the current file name.
     */
    public Settings() {
        settings = this;
        Settings.initialize(null);
    }


}
