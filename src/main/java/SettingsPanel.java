/*
 * Swing panel for editing the license key, the sound and hint switches, and the window size. It
 * shows values from ApplicationProperties and writes changes back when Apply is pressed. The
 * controls are built in setup the first time the panel is attached to a displayable parent,
 * because setup reads the parent frame's current size. applySettings compares each control with
 * its stored property and puts only the values that differ. It also resizes and recenters the
 * frame for a new width, re-runs Settings.licensed for a new key, and saves the file once if
 * anything changed.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;

public final  class SettingsPanel extends JPanel implements ActionListener
{
	/**
	 * Indexes into the two-element hintsButtons and soundButtons arrays.
	 */
	private static int YES=0;
	private static int NO=1;

    /**
     * Captured at construction; applySettings compares the text field with this key to detect an
     * edit.
     */
    private LicenseKey key = LicenseKey.getLastLicenseKey();

    /**
     * Array order matches sizeButtons. Only the width is stored in WINDOW_SIZE and compared later,
     * so the widths must stay distinct.
     */
    private Dimension dimensions[] = { new Dimension(640,480), 
                                       new Dimension(800,600),
                                       new Dimension(1024,768),
									   new Dimension(1280,1024) };

	private Toolkit toolkit = Toolkit.getDefaultToolkit(); 
	/**
	 * Sampled once; used to disable sizes that do not fit and to center the resized frame.
	 */
	private Dimension screenSize = toolkit.getScreenSize(); 

    /**
     * Frame size when setup ran, replaced after each resize; applySettings compares only its
     * width.
     */
    private Dimension applicationSize = null;

    private JFrame parentFrame = null;
  
	private ButtonGroup sizeButtonGroup = new ButtonGroup();
    private JRadioButton sizeButtons[] = new JRadioButton[dimensions.length];

    private JRadioButton hintsButtons[] = new JRadioButton[2];
	private JRadioButton soundButtons[] = new JRadioButton[2];

	private JButton applyButton = new JButton("Apply");

	private boolean inFront = false;
    /**
     * Ensures setup builds the controls only once, even if the panel is removed and added again.
     */
    private boolean firstTime = true;

    private JPanel scrollPanel = new JPanel();
	private JTextField licTextField = new JTextField(20);

    private JScrollPane scrollPane = null;
    private JViewport viewport = null;
    /**
     * Fixed preferred and maximum size for the content; with both scroll bars disabled, anything
     * larger is not reachable by scrolling.
     */
    private Dimension scrollPanelSize = new Dimension(580,410);
    private Dimension viewportSize = new Dimension(580,410);


    public void inFront()
    {
        inFront = true; 
        repaint();
    }
    public void behind()
    {
        inFront = false; 
    }


	/**
	 * Registers this panel as the Apply listener; setup calls it once, so the listener is not
	 * added twice.
	 */
	private JPanel getButtonPanel() {
		JPanel p = new JPanel();

		applyButton.addActionListener(this);
		p.add(applyButton);
 
		return p;
	}

	private JPanel getKeyPanel() {
		JPanel panel = new JPanel();
		BoxLayout boxes = new BoxLayout(panel, BoxLayout.X_AXIS);
        panel.setLayout(boxes);

        // The label text is produced at runtime by QuotableDecoder.
        panel.add(new JLabel((new QuotableDecoder()).decode("F%$Ne*yei]ef|i")));

        // Prefills the field with the current key text, which applySettings later uses to detect a
        // change.
        licTextField.setText(key.getKeyText());
        panel.add(licTextField);

        return panel;
    }

    private JPanel getHintsPanel() {                   
		JPanel panel = new JPanel();
		BoxLayout boxes = new BoxLayout(panel, BoxLayout.X_AXIS);
		ButtonGroup buttonGroup = new ButtonGroup();
  
        // Missing values, and values that are not "yes" or "no" after lowercasing and trimming,
        // default to "yes"; for example " No " becomes "no".
        String showHints = ApplicationProperties.getProperty("SHOW_HINTS");

        panel.setLayout(boxes);

        if (showHints == null) {
            showHints = "yes";
        } else {
           showHints = showHints.toLowerCase().trim();
           if (!(showHints.equals("yes") || showHints.equals("no"))) {
              showHints = "yes";
           }       
        }

		panel.add(new JLabel("Show hints?"));
		
        hintsButtons[YES] = new JRadioButton("Yes");
		// The group makes Yes and No mutually exclusive, so exactly one is selected below.
		buttonGroup.add(hintsButtons[YES]);
		panel.add(hintsButtons[YES]);

        hintsButtons[NO] = new JRadioButton("No");
		buttonGroup.add(hintsButtons[NO]);
		panel.add(hintsButtons[NO]);

        if (showHints.equals("yes"))
            hintsButtons[YES].setSelected(true);
		else 
            hintsButtons[NO].setSelected(true);

		return panel;
	}


    private JPanel getSoundPanel() {
		JPanel panel = new JPanel();
		BoxLayout boxes = new BoxLayout(panel, BoxLayout.X_AXIS);
		ButtonGroup buttonGroup = new ButtonGroup();
    
        // Same normalization as the hints panel: absent or unrecognized values become "yes".
        String playSounds = ApplicationProperties.getProperty("PLAY_SOUNDS");

		panel.setLayout(boxes);

        if (playSounds == null) {
			playSounds = "yes";
        } else {
           playSounds = playSounds.toLowerCase().trim();
           if (!(playSounds.equals("yes") || playSounds.equals("no"))) {
              playSounds = "yes";
           }       
        }

		panel.add(new JLabel("Play Sounds?"));
		
        soundButtons[YES] = new JRadioButton("Yes");
		buttonGroup.add(soundButtons[YES]);
		panel.add(soundButtons[YES]);

        soundButtons[NO] = new JRadioButton("No");
		buttonGroup.add(soundButtons[NO]);
		panel.add(soundButtons[NO]);

        if (playSounds.equals("yes"))
            soundButtons[YES].setSelected(true);
		else 
            soundButtons[NO].setSelected(true);

		return panel;
	}



	private JPanel getSizesPanel() {
        JPanel p = new JPanel();
		BoxLayout boxes = new BoxLayout(p, BoxLayout.Y_AXIS);
  		String description = null;
        int width = 0;
        int height = 0;
        boolean selected = false;
		int preferredSizeWidth=640;

		// A missing or non-numeric WINDOW_SIZE makes parseInt throw, which leaves the 640 default.
		try {
			preferredSizeWidth = 
			 Integer.parseInt( ApplicationProperties.getProperty("WINDOW_SIZE") );
		} catch (Exception ex) { ex.printStackTrace(); }

		p.setLayout(boxes);

        p.add( new JLabel("Window Size:") );

		for (int inc=0; inc < dimensions.length; inc++) {
            width = dimensions[inc].width;
            height = dimensions[inc].height;

			description = "" + width + " x " + height;

			sizeButtons[inc] = new JRadioButton(description);

            // only sizes that fit on the screen can be chosen
            if( width <= screenSize.width && height <= screenSize.height ) {
                sizeButtons[inc].setEnabled(true);
				if (width == preferredSizeWidth) {
					sizeButtons[inc].setSelected(true);
					selected = true;
				}
            } else sizeButtons[inc].setEnabled(false);

			p.add(sizeButtons[inc]);
			sizeButtonGroup.add(sizeButtons[inc]);
		}

		// Example: on a 1024x768 screen with WINDOW_SIZE 1280, the 1280 button is disabled and
		// nothing matches, so 640x480 is selected.
		if (!selected) sizeButtons[0].setSelected(true);

		return p;
	}


    /**
     * Only keeps the frame; the controls are not built until addNotify.
     */
    public SettingsPanel( JFrame frame)
    {
        this.parentFrame = frame;
    }

	
    public void addNotify() { 
		// The superclass call comes first so the panel is displayable before setup builds its
		// children.
		super.addNotify(); 
		if( firstTime ) {
	        firstTime = false;
			setup(); 
		}
	}


	/**
	 * Key, sound and hint rows are stacked vertically in leftPanel, and the sizes column is added
	 * beside them in scrollPanel. Apply goes in the south region.
	 */
	private void setup() {		
        JPanel leftPanel = new JPanel();
	    BoxLayout boxes = new BoxLayout(leftPanel, BoxLayout.Y_AXIS);

        // Get out the application size.
        applicationSize = parentFrame.getSize();

        setLayout(new BorderLayout());			

        // Attatch a scroll pane
		scrollPane = new JScrollPane(scrollPanel,
		                             JScrollPane.VERTICAL_SCROLLBAR_NEVER,
		                             JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
              
        scrollPanel.setDoubleBuffered(true);    

        scrollPanel.setMaximumSize(scrollPanelSize);
        scrollPanel.setPreferredSize(scrollPanelSize);

        viewport = scrollPane.getViewport();
        
        // Attach lefthand panel
        leftPanel.setLayout(boxes);
		leftPanel.add(getKeyPanel());
		leftPanel.add(getSoundPanel());
		leftPanel.add(getHintsPanel());
		scrollPanel.add(leftPanel);

		// Attach sizes
		scrollPanel.add(getSizesPanel());

		add(scrollPane, "Center");

		add(getButtonPanel(), "South");
	}


    /**
     * Pins the label's minimum, maximum and preferred size to its text width and font line height,
     * so layouts cannot stretch or shrink it.
     */
    private void size( JLabel label ) {
        Dimension size = null;
        int width = 0;
        int height = 0;
  
    	Font font = label.getFont();
		FontMetrics metrics = label.getFontMetrics( font );
		String text = label.getText();

		width = metrics.charsWidth(text.toCharArray(), 0, text.length()); 
		height = metrics.getHeight();

		size = new Dimension(width,height);

        label.setMinimumSize(size);
        label.setMaximumSize(size);
        label.setPreferredSize(size);
        label.setSize(size);
    }


    /**
     * Each setting is checked against its stored property, and only differing values are put.
     * Every change sets modified, so the file is saved once at the end.
     */
    private void applySettings() 
    {
        String licKeyText = licTextField.getText();
        String showHints=null, playSounds=null;
        boolean modified = false;
        int selectedSize=0;


        // An edited key is rebuilt and stored using the LicenseKey's own text, and
        // Settings.licensed then re-evaluates licenseState from the updated property.
        if (!(licKeyText.equals(key.getKeyText())))
        {
            key = new LicenseKey(licKeyText, null);

            try {
                ApplicationProperties.put((new QuotableDecoder()).decode("A>L%5X(5b65#"), key.getKeyText());
                Settings.licensed(); // Make the new key work without restarting
                modified = true;
            } catch (Exception ex) { ex.printStackTrace(); }
        }

		// selectedSize stays 0 if no size button is selected.
		for (int inc=0; inc < sizeButtons.length; inc++) {
			if (sizeButtons[inc].isSelected()) {
				selectedSize = inc;
				break;
			}
		}
		
        // If the property is absent or reading it fails, "dunno" is used; it matches neither "yes"
        // nor "no", so the current choice is always written.
        try {
            showHints = ApplicationProperties.getProperty("SHOW_HINTS").toLowerCase().trim();           
        } catch (Exception ex) { showHints = "dunno"; }

            if (hintsButtons[YES].isSelected()) {
                if (!showHints.equals("yes")) {
                    ApplicationProperties.put("SHOW_HINTS", "yes");
                    modified = true;
                }
            } else if (!showHints.equals("no")) {
                ApplicationProperties.put("SHOW_HINTS", "no");
                modified = true;
            }

        try {
            playSounds = ApplicationProperties.getProperty("PLAY_SOUNDS").toLowerCase().trim();           
        } catch (Exception ex) { playSounds = "dunno"; }

            // Besides the property, this also sets the shared Board3D.soundOn flag, but only when
            // the stored value differs.
            if (soundButtons[YES].isSelected()) {
                if (!playSounds.equals("yes")) {
                    ApplicationProperties.put("PLAY_SOUNDS", "yes");
    			    Board3D.soundOn = true;
                    modified = true;
                }
            } else if (!playSounds.equals("no")) {
                ApplicationProperties.put("PLAY_SOUNDS", "no");
        		Board3D.soundOn = false;
                modified = true;
            }

        // Only widths are compared because WINDOW_SIZE holds only the width. Example: choosing
        // 800x600 on a 1024x768 screen places the frame at (112, 84).
        if (applicationSize.width != dimensions[selectedSize].width) {
           parentFrame.setSize(dimensions[selectedSize]);
		   parentFrame.setLocation(screenSize.width/2-dimensions[selectedSize].width/2,
								   screenSize.height/2-dimensions[selectedSize].height/2);
           ApplicationProperties.put("WINDOW_SIZE", "" + dimensions[selectedSize].width);
           // Copies the entry so applicationSize does not share the Dimension held in the
           // dimensions array.
           applicationSize = new Dimension(dimensions[selectedSize]);
           modified = true;
        }

        // One save covers all changes; a failure is only printed.
        if (modified) {
           try {
              ApplicationProperties.save();
           } catch (Exception ex) { ex.printStackTrace(); } 
        }
    }


    public void actionPerformed(ActionEvent event)
    {
       Object source = event.getSource();

       // Only the Apply button has this panel registered as its listener.
       if (source == applyButton)
       {
          applySettings();
       }
    }    
}
