/*
 * Borderless splash dialog, 640x480 and centered on screen, showing a tiled background image. A
 * title sits at the top, a status line in the middle and a web line at the bottom. The constructor
 * loads the image synchronously, builds the layout and shows the dialog right away. Callers then
 * change the status line through setText and appendText. ImagePanel skips painting until addNotify
 * sets the visible flag.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class SplashBox extends JDialog
{
	private String fileName = null;
	private JPanel splashPanel = null;
	private JPanel infoPanel = null;
    private JLabel infoLabel = new JLabel();

	/**
	 * Read by ImagePanel.paintComponent; it stays false until the dialog is attached to a native
	 * window.
	 */
	private boolean visible = false;

	public SplashBox(String fileName) 
  	{
		this.fileName = fileName;
        initialize();
	}

	public void addNotify()
	{
		// Set before the superclass call so any paint after peer creation draws the image.
		visible = true;
		super.addNotify();
	}

	/**
	 * Toolkit loads images asynchronously, so MediaTracker blocks until loading finishes or fails.
	 * An interrupt is ignored and the image is returned as it stands.
	 */
	private Image getImage (String fileName) 
	{
		MediaTracker tracker = new MediaTracker(this);
		Image image=null;

	    image = Toolkit.getDefaultToolkit().getImage(fileName);
        tracker.addImage(image,0);

		try { tracker.waitForID(0); } catch (java.lang.InterruptedException e) { }
	
		return image;
	}

 
    private void initialize() 
    {
        Image splashImage = null;
        Dimension size = new Dimension(640,480);
        Dimension screenSize = null;
        JLabel nameLabel = new JLabel("Bad Celebrity");
        JPanel namePanel = new JPanel();
	    JLabel webLabel = new JLabel("Visit us at www.studio.example     ");
		JPanel webPanel = new JPanel();
		JPanel boxPanel = new JPanel();
	    JLabel spaceLabel=null;
	    BoxLayout infoLayout = null;

        try {
            screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        } catch( Exception ex ) { 
            screenSize = new Dimension( 640,480 );
        }

        // Example: a 1280x1024 screen gives (320, 272).
        Point where = new Point( (screenSize.width/2)-(size.width/2),
                                 (screenSize.height/2)-(size.height/2));
        splashImage = this.getImage(fileName);
		setLocation( where ); // centered on the screen
		setBackground(Color.black);
		getContentPane().setBackground(Color.black);

	    // Must happen before the dialog becomes displayable, which is why it precedes setVisible
	    // at the end.
	    setUndecorated(true); //for no borders

		splashPanel = new ImagePanel(splashImage);
		splashPanel.setOpaque(false);

		splashPanel.setDoubleBuffered(true); 
        getContentPane().add(splashPanel);

		infoPanel = new JPanel(null);
		infoLayout = new BoxLayout(infoPanel, BoxLayout.Y_AXIS );
		infoPanel.setLayout( infoLayout );
        infoPanel.setOpaque(false);

        infoLabel.setOpaque(false);

		nameLabel.setFont(new Font("Serif",Font.BOLD,42));
	    namePanel.setOpaque(false);
	    nameLabel.setOpaque(false);
	    namePanel.add(nameLabel);
		splashPanel.add(namePanel, BorderLayout.NORTH);

    	infoLabel.setFont(new Font(null,Font.BOLD,20));
        boxPanel.setOpaque(false);
        
		// Three blank lines push the status line down from the top of the center region.
		for (int inc=0; inc < 3; inc++) {
            spaceLabel = new JLabel(" ");
            spaceLabel.setOpaque(false);
		    infoPanel.add(spaceLabel);
        }

		boxPanel.add(infoLabel);
		infoPanel.add(boxPanel);

		webLabel.setFont(new Font("Serif",Font.BOLD,15));
		webLabel.setOpaque(false);
		webPanel.setOpaque(false);
		// The right-aligned FlowLayout keeps the web line in the bottom-right corner.
		webLabel.setAlignmentX(1.0f);
        webPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        webPanel.setSize(640,40);
	    webPanel.add(webLabel);
		splashPanel.add(webPanel, BorderLayout.SOUTH);

		splashPanel.add(infoPanel, BorderLayout.CENTER);

		setSize(size);
		setVisible(true);
	}

	
	// Panel that tiles its image over the whole area
	protected class ImagePanel extends JPanel {
		private Image image = null;

		public ImagePanel( Image image ) {
			super( new BorderLayout() );
			this.image = image;
		}
	
	    /**
	     * Draws the image once at the origin and then copies that first tile across the panel.
	     * Each count adds one to cover partial tiles: a 640x480 panel with a 100x100 image gets 7
	     * by 5 tiles. The (0, 0) tile is skipped because it is already drawn.
	     */
	    public void paintComponent(Graphics g)
    	{
			Dimension d = getSize();
			int clientWidth = d.width;
			int clientHeight = d.height;

			int w = image.getWidth(this);
			int h = image.getHeight(this);

			int numWide = clientWidth/w + 1;
			int numHigh = clientHeight/h + 1;

			if( !visible ) return;

			super.paintComponent(g);

			g.drawImage( image, 0, 0, this );

			for (int xx = 0; xx < numWide; xx++) {
			    for (int yy = 0; yy < numHigh; yy++) {
				   if( xx + yy > 0 )
					   g.copyArea(0, 0, w, h, xx*w, yy*h);
				}
			}
		}
	}


	JPanel rolodexPanel = null;

    /**
     * setText replaces the status line, while appendText adds to its existing text.
     */
    public void setText (String text) { infoLabel.setText(text); }
    public void appendText (String text) { infoLabel.setText(infoLabel.getText() + text); }
}
