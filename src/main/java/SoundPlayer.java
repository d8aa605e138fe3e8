/*
 * Plays audio clips and keeps one SoundPlayer per file name or URL in a static table, so each clip
 * is loaded once and replayed on later calls.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.net.URL;
import java.util.Hashtable;

public final class SoundPlayer
{
	/**
	 * Fixed at class load. For example, "click.wav" resolves to file:<user.dir>/sounds/click.wav.
	 */
	private final static String USERDIR = "file:" + System.getProperty("user.dir") + "/sounds/";
	private static Hashtable sounds = new Hashtable();
    AudioClip clip = null;


    /**
     * String names and URLs share one table but are separate keys, so the same file reached both
     * ways gets two players.
     */
    public static void play(String fileName) {
        SoundPlayer player = null;

        try {
            player = (SoundPlayer)sounds.get(fileName);
        } catch( Exception ex ) {}

        if( player == null ) {
            player = new SoundPlayer(fileName);
            sounds.put( fileName, player );
        }

        player.play();
    }

    public static void play(URL fileURL) {
        SoundPlayer player = null;

        try {
            player = (SoundPlayer)sounds.get(fileURL);
        } catch( Exception ex ) {}

        if( player == null ) {
            player = new SoundPlayer(fileURL);
            sounds.put( fileURL, player );
        }

        player.play();
    }




    private SoundPlayer( String fileName ) {
        URL url = null;
        try { 
           url = new URL(USERDIR+fileName); 
        } 
        catch( Exception ex ) { ex.printStackTrace(); }
        clip = Applet.newAudioClip( url );
    }

    private SoundPlayer( URL sampleUrl ) {
        clip = Applet.newAudioClip( sampleUrl );
    }


    public synchronized void play() {
        clip.play();
    }


    private void stop() {
        clip.stop();
    }
}
