/*
 * Runs a turn-based board game in a Swing frame around a Java 3D scene: a ring of 56 textured
 * tiles round a board centre, two dice, two card decks, six token models and switchable lights.
 * The constructor builds the panels and the scene graph, and a startup thread then runs the setup
 * dialogs through resetAll and starts the turn thread in play. Each turn waits for the Roll button
 * or space key, rolls, steps the token one tile at a time with moveToken, and calls
 * evaluatePosition for trivia on intersections or an event on a shared tile. These threads and the
 * Swing event thread share plain fields such as currentToken, movingToken, rotatingBoard and
 * gameOver, polled with short sleeps.
 */
import com.sun.j3d.loaders.Scene;
import com.sun.j3d.loaders.objectfile.ObjectFile;
import com.sun.j3d.utils.geometry.Box;
import com.sun.j3d.utils.image.TextureLoader;
import com.sun.j3d.utils.universe.ConfiguredUniverse;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingBox;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Group;
import javax.media.j3d.Texture;
import javax.media.j3d.Texture2D;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * The frame is its own listener for buttons, keys and window events. The key listener is attached
 * only to the Roll button, so keyboard shortcuts work only while that button has focus, which is
 * why selectPlayers and the Rolodex handler call grabFocus on it.
 */
public final class Board3D extends JFrame
	implements ActionListener, KeyListener, WindowListener {
	
	public static final String GAME_TITLE = "Bad Celebrity";
	
	/**
	 * When true, the turn thread rolls after 100 ms instead of waiting for the player; the D key
	 * sets it and resetAll clears it.
	 */
	public static boolean demo = false;
	private static final double angleIncrement = 6.428571428571429;
	
	/**
	 * Score a token needs in order to finish; selectPlayers replaces it with the StartBox's
	 * playTo. moveToken compares with == after each single increment, so the score reaches this
	 * value exactly rather than skipping it.
	 */
	public static int FINISH_LINE = 1;
	
	/**
	 * Set in init when WINDOW_SIZE is any number other than 640, 800, 1024 or 1280.
	 */
	public static boolean fullScreen = false;
	public static boolean soundOn = true;
	
	/**
	 * Corner indexes filled by the constructor from the tile image file prefixes; with the table
	 * below they become 0, 14, 28 and 42.
	 */
	public static int BUS_STATION = 0;
	public static int REHAB = 0;
	public static int HOME = 0;
	public static int NIGHT_CLUB = 0;
	
	/**
	 * Milliseconds slept before each of the two half-steps of a tile move; read from MOVE_DELAY,
	 * clamped to zero, and not slept while an event is being processed.
	 */
	public int moveDelay = 100;
	
	/**
	 * Added to the height of the board, tiles, dice, decks and tokens, so the whole layout sits 4
	 * units up in board space.
	 */
	private double viewHeightOffset = 4.0;
	
	private Toolkit toolkit = Toolkit.getDefaultToolkit();
	
	private Container contentPane = null;
	private FlowLayout scoreLayout = new FlowLayout();
	private FlowLayout tokenLayout = new FlowLayout();
	private CardLayout cardLayout = new CardLayout();
	/**
	 * Holds the 3D canvas page plus the documentation, settings and about pages; the Rolodex
	 * button steps through them with cardLayout.next.
	 */
	private JPanel cardPanel = new JPanel(cardLayout);
	private JPanel canvasPanel = new JPanel(new BorderLayout());
	
	private JPanel instructionsPanel = new DocumentationPanel();
	private JPanel disclaimersPanel = new DocumentationPanel("file:doc/Disclaimers.htm", false);
	private JPanel faqPanel = new DocumentationPanel("file:doc/FAQ.txt", false);
	private JPanel settingsPanel = null;
	private JPanel aboutPanel = null;
	
	private JPanel buttonPanel = new JPanel(scoreLayout);
	private JPanel tokenPanel = new JPanel(tokenLayout);
	
	private JButton rollButton = new JButton("Roll");
	private JButton rolodexButton = new JButton("Rolodex");
	
	private JPanel[] scorePanels = { new JPanel(new FlowLayout()), new JPanel(new FlowLayout()) };
	/**
	 * One side-bar panel per seat, filled by init with the police amnesty marker on the west, the
	 * press marker on the east and the token picture in the centre.
	 */
	private JPanel[] tokenPanels = {
		new JPanel(new BorderLayout()),
		new JPanel(new BorderLayout()),
		new JPanel(new BorderLayout()),
		new JPanel(new BorderLayout()),
		new JPanel(new BorderLayout()),
		new JPanel(new BorderLayout()),
		new JPanel(new BorderLayout()),
		new JPanel(new BorderLayout())
	};
		
	/**
	 * boardGroup carries the spin and zoom written by modifyView, while boardXGroup above it keeps
	 * a fixed 17 degree tilt, so turning or zooming the board leaves the tilt alone.
	 */
	private TransformGroup boardGroup = null;
	private Transform3D boardYAxis = null;
	private TransformGroup boardXGroup = null;
	private Transform3D boardXAxis = null;
	private ConfiguredUniverse universe = null;
	private GraphicsConfiguration config = null;
	private Canvas3D canvas = null;
	private BranchGroup mainGroup = null;
	
	/**
	 * Indexed by token number and filled by createToken; only the first tokenCount slots are used.
	 */
	private Scene[] tokenScene = new Scene[10];
	private BranchGroup[] tokenBranch = new BranchGroup[10];
	
	/**
	 * Each token's model sits under objectMoveGroup[i]; every placement writes objectMove[i] and
	 * then pushes it into the group with setTransform.
	 */
	private Transform3D[] objectMove = new Transform3D[10];
	private TransformGroup[] objectMoveGroup = new TransformGroup[10];
	
	/**
	 * Per-die scene pieces built by createDice; rollDie rewrites the three rotation transforms and
	 * rollDice rewrites the positions.
	 */
	private Scene[] dieScene = new Scene[2];
	private Scene[] dieGutsScene = new Scene[2];
	private BranchGroup[] dieBranch = new BranchGroup[2];
	private BranchGroup[] dieGutsBranch = new BranchGroup[2];
	private Transform3D[] diePosition = new Transform3D[2];
	private Transform3D[] dieRotateX = new Transform3D[2];
	private Transform3D[] dieRotateY = new Transform3D[2];
	private Transform3D[] dieRotateZ = new Transform3D[2];
	private TransformGroup[] dieMoveGroup = new TransformGroup[2];
	private TransformGroup[] dieRotateXGroup = new TransformGroup[2];
	private TransformGroup[] dieRotateYGroup = new TransformGroup[2];
	private TransformGroup[] dieRotateZGroup = new TransformGroup[2];
	/**
	 * Common parent of both dice, left at the origin of board space.
	 */
	private Transform3D dicePosition = null;
	private TransformGroup diceMoveGroup = null;
		
	/**
	 * Board spin in degrees applied by modifyView; it starts at -135, rotateToSquare replaces it
	 * with the facing tile's angle, and shift with left or right nudges it by 5.
	 */
	private double angle = -135.0;
	/**
	 * Board zoom applied by modifyView; shift with up or down changes it by 0.01 per press.
	 */
	private double scale = 0.08;

	/**
	 * Tile spacing. It is declared before the tile table because Java runs field initialisers in
	 * text order, and moveToken's two unit half-steps per tile assume this value of 2.
	 */
	private double tileSize = 2.0;
	
	/**
	 * 56 tiles in play order, 14 per side, with the corners at 0 (bus station), 14 (rehab), 28
	 * (home) and 42 (night club). Tile centres are multiples of tileSize, so the ring runs from
	 * -14 to 14. The direction ranges in moveToken rely on this count and order.
	 */
	private final Tile[] tile = new Tile[] {
		new Tile(tileSize * 7.0, -1.007, -tileSize * 7.0, "images/BusStation.gif", 180, 0, false), // bus station
		new Tile(tileSize * 7.0, -1.007, -tileSize * 6.0, "images/StarKnife.gif", 180, 0, false),
		new Tile(tileSize * 7.0, -1.007, -tileSize * 5.0, "images/StarAlcohol.gif", 180, 0, false),
		new Tile(tileSize * 7.0, -1.007, -tileSize * 4.0, "images/StarGun.gif", 180, 0, false),
		new Tile(tileSize * 7.0, -1.007, -tileSize * 3.0, "images/Vine.gif", 180, 0, true), // intersection
		new Tile(tileSize * 7.0, -1.007, -tileSize * 2.0, "images/StarCrash.gif", 180, 0, false),
		new Tile(tileSize * 7.0, -1.007, -tileSize * 1.0, "images/StarHandcuffs.gif", 180, 0, false),
		new Tile(tileSize * 7.0, -1.007, 0, "images/Ivar.gif", 180, 0, true),	// intersection
		new Tile(tileSize * 7.0, -1.007, tileSize * 1.0, "images/StarKnife.gif", 180, 0, false),
		new Tile(tileSize * 7.0, -1.007, tileSize * 2.0, "images/StarAlcohol.gif", 180, 0, false),
		new Tile(tileSize * 7.0, -1.007, tileSize * 3.0, "images/StarGun.gif", 180, 0, false),
		new Tile(tileSize * 7.0, -1.007, tileSize * 4.0, "images/Cahuenga.gif", 180, 0, true), // intersection
		new Tile(tileSize * 7.0, -1.007, tileSize * 5.0, "images/StarCrash.gif", 180, 0, false),
		new Tile(tileSize * 7.0, -1.007, tileSize * 6.0, "images/StarHandcuffs.gif", 180, 0, false),
		new Tile(tileSize * 7.0, -1.007, tileSize * 7.0, "images/Rehab.gif", 90, -90, false), // rehab
		new Tile(tileSize * 6.0, -1.007, tileSize * 7.0, "images/StarKnife.gif", 90, -90, false),
		new Tile(tileSize * 5.0, -1.007, tileSize * 7.0, "images/StarAlcohol.gif", 90, -90, false),
		new Tile(tileSize * 4.0, -1.007, tileSize * 7.0, "images/StarGun.gif", 90, -90, false),
		new Tile(tileSize * 3.0, -1.007, tileSize * 7.0, "images/Wilcox.gif", 90, -90, true), // intersection
		new Tile(tileSize * 2.0, -1.007, tileSize * 7.0, "images/StarCrash.gif", 90, -90, false),
		new Tile(tileSize * 1.0, -1.007, tileSize * 7.0, "images/StarHandcuffs.gif", 90, -90, false),
		new Tile(0, -1.007, tileSize * 7.0, "images/Hudson.gif", 90, -90, true), // intersection
		new Tile(-tileSize * 1.0, -1.007, tileSize * 7.0, "images/StarKnife.gif", 90, -90, false),
		new Tile(-tileSize * 2.0, -1.007, tileSize * 7.0, "images/StarAlcohol.gif", 90, -90, false),
		new Tile(-tileSize * 3.0, -1.007, tileSize * 7.0, "images/StarGun.gif", 90, -90, false),
		new Tile(-tileSize * 4.0, -1.007, tileSize * 7.0, "images/Whitley.gif", 90, -90, true), // intersection
		new Tile(-tileSize * 5.0, -1.007, tileSize * 7.0, "images/StarCrash.gif", 90, -90, false),
		new Tile(-tileSize * 6.0, -1.007, tileSize * 7.0, "images/StarHandcuffs.gif", 90, -90, false),
		new Tile(-tileSize * 7.0, -1.007, tileSize * 7.0, "images/Home.gif", 0, 180, false), // home
		new Tile(-tileSize * 7.0, -1.007, tileSize * 6.0, "images/StarKnife.gif", 0, 180, false),
		new Tile(-tileSize * 7.0, -1.007, tileSize * 5.0, "images/StarAlcohol.gif", 0, 180, false),
		new Tile(-tileSize * 7.0, -1.007, tileSize * 4.0, "images/StarGun.gif", 0, 180, false),
		new Tile(-tileSize * 7.0, -1.007, tileSize * 3.0, "images/Cherokee.gif", 0, 180, true), // intersection
		new Tile(-tileSize * 7.0, -1.007, tileSize * 2.0, "images/StarCrash.gif", 0, 180, false),
		new Tile(-tileSize * 7.0, -1.007, tileSize * 1.0, "images/StarHandcuffs.gif", 0, 180, false),
		new Tile(-tileSize * 7.0, -1.007, 0, "images/LasPalmas.gif", 0, 180, true),	// intersection
		new Tile(-tileSize * 7.0, -1.007, -tileSize * 1.0, "images/StarKnife.gif", 0, 180, false),
		new Tile(-tileSize * 7.0, -1.007, -tileSize * 2.0, "images/StarAlcohol.gif", 0, 180, false),
		new Tile(-tileSize * 7.0, -1.007, -tileSize * 3.0, "images/StarGun.gif", 0, 180, false),
		new Tile(-tileSize * 7.0, -1.007, -tileSize * 4.0, "images/McCadden.gif", 0, 180, true), // intersection
		new Tile(-tileSize * 7.0, -1.007, -tileSize * 5.0, "images/StarCrash.gif", 0, 180, false),
		new Tile(-tileSize * 7.0, -1.007, -tileSize * 6.0, "images/StarHandcuffs.gif", 0, 180, false),
		new Tile(-tileSize * 7.0, -1.007, -tileSize * 7.0, "images/NightClub.gif", -90, 90, false), // night club
		new Tile(-tileSize * 6.0, -1.007, -tileSize * 7.0, "images/StarKnife.gif", -90, 90, false),
		new Tile(-tileSize * 5.0, -1.007, -tileSize * 7.0, "images/StarAlcohol.gif", -90, 90, false),
		new Tile(-tileSize * 4.0, -1.007, -tileSize * 7.0, "images/StarGun.gif", -90, 90, false),
		new Tile(-tileSize * 3.0, -1.007, -tileSize * 7.0, "images/Highland.gif", -90, 90, true), // intersection
		new Tile(-tileSize * 2.0, -1.007, -tileSize * 7.0, "images/StarCrash.gif", -90, 90, false),
		new Tile(-tileSize * 1.0, -1.007, -tileSize * 7.0, "images/StarHandcuffs.gif", -90, 90, false),
		new Tile(0, -1.007, -tileSize * 7.0, "images/Orange.gif", -90, 90, true), // intersection
		new Tile(tileSize * 1.0, -1.007, -tileSize * 7.0, "images/StarKnife.gif", -90, 90, false),
		new Tile(tileSize * 2.0, -1.007, -tileSize * 7.0, "images/StarAlcohol.gif", -90, 90, false),
		new Tile(tileSize * 3.0, -1.007, -tileSize * 7.0, "images/StarGun.gif", -90, 90, false),
		new Tile(tileSize * 4.0, -1.007, -tileSize * 7.0, "images/LaBrea.gif", -90, 90, true), // intersection
		new Tile(tileSize * 5.0, -1.007, -tileSize * 7.0, "images/StarCrash.gif", -90, 90, false),
		new Tile(tileSize * 6.0, -1.007, -tileSize * 7.0, "images/StarHandcuffs.gif", -90, 90, false),
	};

	/**
	 * Tile count used for wrap-around in moveToken, cardMovesTokens and the bus station move.
	 */
	private int tileCount = tile.length;
	
	/**
	 * Per-token pair of markers: index 0 turns dark red while a police amnesty card is held, index
	 * 1 for press; black means none.
	 */
	private JLabel[][] amnestyLabels = new JLabel[][] {
		new JLabel[] {new JLabel("  "), new JLabel("  ")},
		new JLabel[] {new JLabel("  "), new JLabel("  ")},
		new JLabel[] {new JLabel("  "), new JLabel("  ")},
		new JLabel[] {new JLabel("  "), new JLabel("  ")},
		new JLabel[] {new JLabel("  "), new JLabel("  ")},
		new JLabel[] {new JLabel("  "), new JLabel("  ")}
	};

	/**
	 * getImage blocks on each file, so construction waits until every picture here is read. These
	 * are the plain token pictures; turnTokens holds the bright versions shown for the token whose
	 * turn it is.
	 */
	private final Image[] scoreTokens = {
		getImage("images/Token1-50.gif"),
		getImage("images/Token2-50.gif"),
		getImage("images/Token3-50.gif"),
		getImage("images/Token4-50.gif"),
		getImage("images/Token5-50.gif"),
		getImage("images/Token6-50.gif")
	};
	
	private final Image[] turnTokens = {
		getImage("images/Token1-50-Bright.gif"),
		getImage("images/Token2-50-Bright.gif"),
		getImage("images/Token3-50-Bright.gif"),
		getImage("images/Token4-50-Bright.gif"),
		getImage("images/Token5-50-Bright.gif"),
		getImage("images/Token6-50-Bright.gif")
	};
	
	/**
	 * Score digits 0 to 9; updateScores indexes this by score, so a displayed score has to stay
	 * within 0 to 9.
	 */
	private final Image[] scoreValues = {
		getImage("images/0-50.jpg"),
		getImage("images/1-50.jpg"),
		getImage("images/2-50.jpg"),
		getImage("images/3-50.jpg"),
		getImage("images/4-50.jpg"),
		getImage("images/5-50.jpg"),
		getImage("images/6-50.jpg"),
		getImage("images/7-50.jpg"),
		getImage("images/8-50.jpg"),
		getImage("images/9-50.jpg")
	};
	
	final ImageIcon[] scoreImageIcons = {
		new ImageIcon(scoreValues[0]),
		new ImageIcon(scoreValues[1]),
		new ImageIcon(scoreValues[2]),
		new ImageIcon(scoreValues[3]),
		new ImageIcon(scoreValues[4]),
		new ImageIcon(scoreValues[5]),
		new ImageIcon(scoreValues[6]),
		new ImageIcon(scoreValues[7]),
		new ImageIcon(scoreValues[8]),
		new ImageIcon(scoreValues[9])
	};
	
	/**
	 * Icons of the plain token pictures; init replaces each entry with a fresh icon of the same
	 * image.
	 */
	final ImageIcon[] tokenImageIcons = {
		new ImageIcon(scoreTokens[0]),
		new ImageIcon(scoreTokens[1]),
		new ImageIcon(scoreTokens[2]),
		new ImageIcon(scoreTokens[3]),
		new ImageIcon(scoreTokens[4]), 
		new ImageIcon(scoreTokens[5])
	};
	
	JLabel[] tokenLabels = new JLabel[8];
	JLabel scoreLabelValue = null;
	/**
	 * Stays null when creating the LicenseKey throws; then init adds the licence notice and
	 * setUpGame shows the README box.
	 */
	private LicenseKey key = null;
	/**
	 * Tile steps left in the moveToken call in progress.
	 */
	private int iterations = 0;
	/**
	 * True while moveToken is stepping; roll, play and the card moves poll it before starting
	 * another step.
	 */
	private boolean movingToken = false;
	/**
	 * Every token starts on tile 0 at height viewHeightOffset, which works because tile and
	 * viewHeightOffset are initialised earlier in the field order.
	 */
	private final Token[] token = new Token[] {
		new Token(0, tile[0].locationX, viewHeightOffset, tile[0].locationY, "images/Token1.obj", "images/Token1-100.jpg"),
		new Token(0, tile[0].locationX, viewHeightOffset, tile[0].locationY, "images/Token2.obj", "images/Token2-100.jpg"),
		new Token(0, tile[0].locationX, viewHeightOffset, tile[0].locationY, "images/Token3.obj", "images/Token3-100.jpg"),
		new Token(0, tile[0].locationX, viewHeightOffset, tile[0].locationY, "images/Token4.obj", "images/Token4-100.jpg"),
		new Token(0, tile[0].locationX, viewHeightOffset, tile[0].locationY, "images/Token5.obj", "images/Token5-100.jpg"),
		new Token(0, tile[0].locationX, viewHeightOffset, tile[0].locationY, "images/Token6.obj", "images/Token6-100.jpg")
	};
	/**
	 * Seat of the first token to finish, or -1 before anyone does.
	 */
	private int winningPlayer = -1;
	private int tokenCount = token.length;
	/**
	 * Number of selected tokens; the game ends when place reaches it.
	 */
	private int playingCount = 0;
	/**
	 * Seat that moveToken, updateScores and processEvent act on. createToken uses it as a build
	 * counter, and cardMovesTokens and playerFinished borrow it to move other tokens and then
	 * restore it.
	 */
	private int currentToken = 0;
	/**
	 * Next finishing position, counting from 0.
	 */
	private int place = 0;
	/**
	 * Finishing order handed to WinnerBanner; place indexes the next free slot.
	 */
	private Token[] tokenPlacement = new Token[tokenCount];
	private boolean gameOver = false;
	/**
	 * Last face of each die; rollDice returns their sum.
	 */
	private int[] dieValue = new int[] {1, 6};
	private SoundPlayer busLeavingSound = null;
	private SoundPlayer moveSound = null;
	private SoundPlayer rollSound = null;
	private SoundPlayer intersectionSound = null;
	private SoundPlayer eventSound = null;
	private SoundPlayer busStationSound = null;
	private SoundPlayer rehabSound = null;
	private SoundPlayer homeSound = null;
	private SoundPlayer nightClubSound = null;
	/**
	 * Created in light(); lightsOut, lightsIn and flash later change their colour and on or off
	 * state.
	 */
	private AmbientLight ambientLight = null;
	private DirectionalLight overheadLight = null;
	/**
	 * Eight are created and start disabled, but flash strobes only the first six.
	 */
	private DirectionalLight[] flashLight = new DirectionalLight[8];
	/**
	 * overheadDimColor is used by lightsOut; flash switches the ambient light to ambientFlashColor
	 * and back to ambientLightColor, and lightsIn restores overheadLightColor.
	 */
	private Color3f flashColor = new Color3f(1.2f, 1.1f, 0.8f);
	private Color3f ambientFlashColor = new Color3f(0.005f, 0.010f, 0.002f);
	private Color3f overheadDimColor = new Color3f(0.2f, 0.1f, 0.5f);
	private Color3f overheadLightColor = new Color3f(1.15f, 1.15f, 1.15f);
	private Color3f ambientDimColor = new Color3f(0.3f, 0.2f, 0.1f);
	private Color3f ambientLightColor = new Color3f(0.55f, 0.55f, 0.55f);
	
	/**
	 * Loading progress window; the scene builders update its text and setUpGame closes it.
	 */
	private SplashBox splashBox = new SplashBox("images/Splash.jpg");
	private Dimension frameSize = null;
		
	/**
	 * Cleared by the first addNotify.
	 */
	private boolean firstTime = true;
	
	/**
	 * Tile the view currently faces. moveToken compares it with the token's position to decide
	 * whether to turn the board, and rollDice uses it to place the dice on the side being viewed.
	 */
	int rotatedSquare = 0;
	int rotatingSquare = 0;
	/**
	 * True only inside rotateToSquare; the wait loops in moveToken and play poll it.
	 */
	boolean rotatingBoard = false;
	/**
	 * Set by evaluatePosition when a trivia answer is right; play then gives the same seat another
	 * turn.
	 */
	private boolean extraTurn = false;
	
	/**
	 * True while processEvent runs; moveToken then skips its per-step delay and does not wait on
	 * rotatingBoard, so card moves happen quickly.
	 */
	private boolean processingEvent = false;
	/**
	 * True while a turn thread started by play is running; the D key starts one only when this is
	 * false.
	 */
	boolean playing = false;
	/**
	 * The turn thread spins while this is true; the Roll button, the space key or demo mode ends
	 * the wait.
	 */
	boolean waitingForDiceRoll = false;
	
	/**
	 * Finds the four corner indexes by image file prefix before init, because moveToken,
	 * processEvent and play compare positions against them. init starts the scene-graph thread,
	 * and setVisible then shows the frame without waiting for that thread.
	 */
	public Board3D() {
		for (int square = 0; square < tileCount; square++) {
			if (tile[square].imageFileName.startsWith("images/BusStation")) {
				BUS_STATION = square;
			} else if (tile[square].imageFileName.startsWith("images/Rehab")) {
				REHAB = square;
			} else if (tile[square].imageFileName.startsWith("images/Home")) {
				HOME = square;
			} else if (tile[square].imageFileName.startsWith("images/NightClub")) {
				NIGHT_CLUB = square;
			}
		}
		
		init();
		setVisible(true);	
	}
	
	/**
	 * Runs the setup dialogs, then puts every token back to a fresh state: amnesty cards dropped,
	 * score zero, playing tokens stacked on tile 0 and the rest off the board. It clears the
	 * placements, picks the first playing seat and starts a new turn thread. Both callers run it
	 * on a thread of its own, because setUpGame blocks while polling the dialogs.
	 */
	private void resetAll() {
		int stackHeight = 0;
		Token playerToken = null;
		
		// Blocks until players have been picked, which sets isPlaying on the chosen tokens.
		setUpGame();
		demo = false;
		// While this is true, a turn loop left over from the previous game breaks out and
		// playerFinished returns at once; it is cleared again after the tokens are placed.
		gameOver = true;
		for (int player = 0; player < tokenCount; player++) {
			playerToken = token[player];
			
			// Clears isDealt on any amnesty cards a token still holds before dropping them from
			// the token.
			if (playerToken.policeAmnesty != null) {
				playerToken.policeAmnesty.isDealt = false;
			}
			if (playerToken.pressAmnesty != null) {
				playerToken.pressAmnesty.isDealt = false;
			}
			
			amnestyLabels[player][0].setBackground(Color.black);
			amnestyLabels[player][1].setBackground(Color.black);
			playerToken.policeAmnesty = null;
			playerToken.pressAmnesty = null;
			
			playerToken.finished = false;
			playerToken.place = -1;
			playerToken.score = 0;
			playerToken.skipTurns = 0;
			
			// Playing tokens stack in seat order on tile 0, heights 0, 1, 2 and so on, and each
			// level lifts the model by 2 units. Others get position -1, which matches no tile.
			if (playerToken.isPlaying) {
				playerToken.boardPosition = 0;
				playerToken.stackHeight = stackHeight++;
				playerToken.locationX = tile[0].locationX;
				playerToken.locationY = tile[0].locationY;
			} else {
				playerToken.boardPosition = -1;
			}
			
			// Unplaying tokens keep the off-board spot set in selectPlayers, x = 2 - seat and y =
			// 0, so seat 5 sits at x = -3.
			objectMove[player].rotY(Math.toRadians(tile[0].direction));
			objectMove[player].setTranslation(
				new Vector3d(
					playerToken.locationX,
					playerToken.locationZ + (2 * playerToken.stackHeight),
					playerToken.locationY
				)
			);
			
			objectMoveGroup[player].setTransform(objectMove[player]);	
		}
		gameOver = false;
		winningPlayer = -1;
		currentToken = 0;
		movingToken = false;
		iterations = 0;
		place = 0;
		
		for (int inc = 0; inc < tokenPlacement.length; inc++) {
			tokenPlacement[inc] = null;
		}
		
		// Scans seats from 0 for the first playing token; the loop has no upper bound, so at least
		// one token must be playing when this runs.
		currentToken = -1;
		for (int inc = 0; currentToken < 0;) {
			if (token[inc].isPlaying) {
				currentToken = inc;
			}
			inc++;
		}
		
		// updateScores needs a valid currentToken, so it comes after the scan.
		updateScores();
		// The turn thread starts only once every token is reset and gameOver is false again.
		play();
	}
		
	/**
	 * Adds a two-line notice with a WebLaunchLabel to the top bar; init calls it when the key is
	 * missing, invalid or expired.
	 */
	private void addLicensePanel() {
		JPanel licPanel = new JPanel(new GridLayout(2,1));
		JLabel licLabel = new JLabel("To license this software, go to:");
		WebLaunchLabel webLabel = new WebLaunchLabel();
		
		licPanel.setBackground(Color.black);
		licPanel.setForeground(Color.white);
		
		licLabel.setFont(new Font(null, Font.BOLD, 11));
		licLabel.setBackground(Color.black);
		licLabel.setForeground(Color.yellow);
		licPanel.add(licLabel);
		
		webLabel.setFont(new Font(null, Font.BOLD, 11));
		webLabel.setBackground(Color.black);
		webLabel.setForeground(Color.cyan);
		licPanel.add(webLabel);
		
		buttonPanel.add(licPanel);
		
		return;
	}
	
	/**
	 * Asks the toolkit for the image and waits on a MediaTracker until loading ends, so callers
	 * get a fully read image. An interrupt ends the wait early and returns the image as it stands.
	 * The tracker's error status is not read.
	 */
	private Image getImage(String fileName)	{
		MediaTracker tracker = new MediaTracker(this);
		Image image = null;
		
		image = toolkit.getImage(fileName);
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {}
	
		return(image);
	}
	
	/**
	 * Builds the window: it reads Board3D.ini, the licence key and the WINDOW_SIZE, MOVE_DELAY and
	 * PLAY_SOUNDS settings, loads event and trivia data, and lays out the token side bar, the
	 * score bar and the card panel holding the 3D canvas. It then builds the scene graph and
	 * attaches it to a ConfiguredUniverse. A failure in any one setting only prints a stack trace
	 * and leaves that field at its default.
	 */
	public void init() {
		Dimension scoreboardSize = new Dimension(640, 80);
		Dimension tokenPanelSize = new Dimension(70, 400);
		Dimension smallSize = new Dimension(640, 480);
		Dimension mediumSize = new Dimension(800, 600);
		Dimension largeSize = new Dimension(1024, 768);
		Dimension xLargeSize = new Dimension(1280, 1024);
		
		Image rolodexImage = getImage("images/Rolodex.jpg");
		ImageIcon rolodexIcon = new ImageIcon(rolodexImage);
		
		Dimension screenSize = null;
		Point where = null;
		// Stays 640 when WINDOW_SIZE cannot be read or parsed, which gives the 640 by 480 window.
		int screenSizePreference = 640;
		
		System.out.println(System.getProperty("java.version"));
		setIconImage(getImage("bin/BadCeleb.gif"));
		
		contentPane = getContentPane();
		addWindowListener(this);
		setBackground(Color.black);
		
		try {
			screenSize = toolkit.getScreenSize();
		}
		catch(Exception ex) {
			screenSize = new Dimension(640, 480);
		}
		
		try {
			ApplicationProperties.load("Board3D.ini");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			// The key and the Settings.licensed call share one try block, so if the key
			// constructor throws, licensed is not called and key stays null.
			key = new LicenseKey(ApplicationProperties.getProperty(new QuotableDecoder().decode("A>L%5X(5b65#")), null);
			Settings.licensed();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			screenSizePreference = Integer.parseInt(ApplicationProperties.getProperty("WINDOW_SIZE"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			moveDelay = Integer.parseInt(ApplicationProperties.getProperty("MOVE_DELAY"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// A negative MOVE_DELAY becomes 0, because Thread.sleep rejects negative times.
		if (moveDelay < 0) {
			moveDelay = 0;
		}
		
		try {
			// Any value other than yes, after lowercasing and trimming, turns sound off; if
			// reading the setting throws, soundOn keeps its true default.
			soundOn = ApplicationProperties.getProperty("PLAY_SOUNDS").toLowerCase().trim().equals("yes");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		tokenLayout.setHgap(0);
		tokenLayout.setVgap(0);
		tokenPanel = new JPanel(tokenLayout);
		tokenPanel.setBackground(Color.black);
		tokenPanel.setMinimumSize(tokenPanelSize);
		tokenPanel.setMaximumSize(tokenPanelSize);
		tokenPanel.setPreferredSize(tokenPanelSize);
		tokenPanel.setSize(tokenPanelSize);
		contentPane.add(tokenPanel, BorderLayout.WEST);
		
		scoreLayout.setHgap(0);
		scoreLayout.setVgap(0);
		splashBox.setText("Loading events...");
		
		try {
			EventCard.initialize();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		splashBox.setText("Loading trivia...");
		
		try {
			TriviaQuestion.initialize();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Centres the window on the screen; for example 800 on a 1920 by 1080 screen puts the
		// corner at (1920/2 - 400, 1080/2 - 300) = (560, 240).
		if (screenSizePreference == 640) {
			setSize(smallSize);
			where = new Point(screenSize.width / 2 - smallSize.width / 2, screenSize.height / 2 - smallSize.height / 2);
		} else if (screenSizePreference == 800) {
			setSize(mediumSize);
			where = new Point(screenSize.width / 2 - mediumSize.width / 2, screenSize.height / 2 - mediumSize.height / 2);
		} else if (screenSizePreference == 1024) {
			setSize(largeSize);
			where = new Point(screenSize.width / 2 - largeSize.width / 2, screenSize.height / 2 - largeSize.height / 2);
		} else if (screenSizePreference == 1280) {
			setSize(xLargeSize);
			where = new Point(screenSize.width / 2 - xLargeSize.width / 2, screenSize.height / 2 - xLargeSize.height / 2);
		} else {
			// Any other number fills the screen with no decorations. setUndecorated only works
			// before the frame becomes displayable, which holds here because setVisible runs after
			// init returns.
			fullScreen = true;
			setSize(screenSize);
			where = new Point(0, 0);
			setUndecorated(true);
		}
		
		setTitle(GAME_TITLE);
		setLocation(where);
		
		buttonPanel.setMinimumSize(scoreboardSize);
		buttonPanel.setPreferredSize(scoreboardSize);
		buttonPanel.setMaximumSize(scoreboardSize);
		buttonPanel.setSize(scoreboardSize);
		
		rolodexButton = new JButton(rolodexIcon);
		rolodexButton.setBorder(null);
		rolodexButton.addActionListener(this);
		rolodexButton.setBackground(Color.black);
		buttonPanel.add(rolodexButton);
		// Fills the side-bar parts of the six token seats; tokenLabels has eight slots, so the
		// last two stay null.
		for (int inc = 0; inc < tokenCount; inc++) {
			amnestyLabels[inc][0].setBackground(Color.black);
			amnestyLabels[inc][0].setOpaque(true);
			amnestyLabels[inc][1].setBackground(Color.black);
			amnestyLabels[inc][1].setOpaque(true);
			tokenLabels[inc] = new JLabel();
			tokenLabels[inc].setAlignmentX(JLabel.LEFT_ALIGNMENT);
			tokenLabels[inc].setAlignmentY(JLabel.TOP_ALIGNMENT);
			tokenLabels[inc].setBorder(null);
			tokenImageIcons[inc] = new ImageIcon(scoreTokens[inc]);
			tokenLabels[inc].setIcon(tokenImageIcons[inc]);
			
			tokenPanels[inc].add(amnestyLabels[inc][0], BorderLayout.WEST);
			tokenPanels[inc].add(amnestyLabels[inc][1], BorderLayout.EAST);
			tokenPanels[inc].add(tokenLabels[inc], BorderLayout.CENTER);
		}
		
		for (int inc = 0; inc < scorePanels.length; inc++) {
			scorePanels[inc].setBackground(Color.black);
			scorePanels[inc].setAlignmentX(JPanel.LEFT_ALIGNMENT);
			scorePanels[inc].setAlignmentY(JPanel.TOP_ALIGNMENT);
			scorePanels[inc].setBorder(null);
			buttonPanel.add(scorePanels[inc]);
		}

		scoreLabelValue = new JLabel(scoreImageIcons[0]);
		scorePanels[0].add(scoreLabelValue);
		
		buttonPanel.setBackground(Color.black);
		rollButton.setFont(new Font("Serif", Font.BOLD, 16));
		// The key shortcuts in keyPressed are heard only through this button, so it has to hold
		// focus.
		rollButton.addKeyListener(this);
		rollButton.setBackground(Color.black);
		rollButton.setForeground(Color.gray);
		rollButton.addActionListener(this);
		// A missing, invalid or expired key adds the licence notice to the top bar.
		if ((key == null) || (!key.isValid()) || (key.isExpired())) {
			addLicensePanel();
		}
		contentPane.setBackground(Color.black);
		contentPane.add(buttonPanel, BorderLayout.NORTH);
		
		config = SimpleUniverse.getPreferredConfiguration();
		
		Dimension mainSize = getSize();
		// The canvas leaves 30 pixels for the side bar and 80 for the score bar, for example 770
		// by 520 in an 800 by 600 window.
		Dimension panelSize = new Dimension(mainSize.width - 30, mainSize.height - 80);
		
		canvasPanel.setBackground(Color.black);
		canvas = new Canvas3D(config);
		canvas.setBackground(Color.black);
		canvas.setLocation(30, 80);
		canvas.setSize(panelSize);
		canvas.setDoubleBufferEnable(true);
		canvas.setVisible(true);
		canvasPanel.add(canvas, BorderLayout.CENTER);
		canvasPanel.add(rollButton, BorderLayout.SOUTH);
		cardPanel.setBackground(Color.black);
		cardPanel.add(canvasPanel, "Board");
		// The remaining pages are added from a separate thread while init goes on to build the
		// scene; until that thread finishes, the Rolodex cycles through fewer pages.
		new Thread() {
			public void run() {
				cardPanel.add(instructionsPanel, "Instructions");
				settingsPanel = new SettingsPanel(Board3D.this);
				cardPanel.add(settingsPanel, "Settings");
				cardPanel.add(faqPanel, "FAQ");
				cardPanel.add(disclaimersPanel, "Disclaimers");
				aboutPanel = new AboutPanel();
				cardPanel.add(aboutPanel, "About");
			}
		}.start();
		contentPane.add(cardPanel, BorderLayout.CENTER);
		
		// Must come before the universe is built, because it creates mainGroup, which is attached
		// just below.
		createSceneGraphs();
		
		universe = new ConfiguredUniverse(canvas);
		// Places the viewer where the whole tilted board fits in view before any rotation is
		// applied.
		universe.getViewingPlatform().setNominalViewingTransform();
		universe.addBranchGraph(mainGroup);
		getContentPane().doLayout();
	}
	
	/**
	 * Rebuilds the side bar with only the playing tokens' panels, in seat order, sleeping 100 ms
	 * between clearing and refilling, then forces a relayout through tweak.
	 */
	public void updateTokenPanel() {
		if (tokenPanel != null) {
			tokenPanel.removeAll();
		}
		
		try {
			Thread.sleep(100);
		} catch (Exception ex) {}
		
		for (int inc = 0; inc < tokenCount; inc++) {
			if (token[inc].isPlaying) {
				tokenPanels[inc].setBackground(Color.black);
				tokenPanels[inc].setAlignmentX(JPanel.LEFT_ALIGNMENT);
				tokenPanels[inc].setAlignmentY(JPanel.TOP_ALIGNMENT);
				tokenPanel.add(tokenPanels[inc]);
			}
		}
		
		tweak();
	}
	
	/**
	 * Forces a relayout by shrinking the frame one pixel and restoring it from a helper thread
	 * after 100 ms. frameSize is read before the thread starts, so both calls work from the size
	 * the frame had before the nudge.
	 */
	final private void tweak() {	
			
		frameSize = getSize();
		
		new Thread() {
			public void run() {
				try {
					Thread.sleep(100);
				} catch (Exception ex) {}
				
				Board3D.this.setSize(frameSize.width - 1, frameSize.height - 1);
				Board3D.this.setSize(frameSize);
			}
		}.start();
	}
	
	/**
	 * Clears firstTime the first time the frame gets its native peer.
	 */
	public void addNotify() {
		super.addNotify();
		if (firstTime) {
			firstTime = false;
		}
	}
	
	/**
	 * Closes the splash and then blocks, polling every 200 ms. First it shows the README box when
	 * the key is missing, invalid, expired or for another product code, and any answer but yes
	 * exits the program. Next it shows the hints box unless SHOW_HINTS is no, and finally it runs
	 * player selection.
	 */
	private void setUpGame() {	
		DisclaimerBox disclaimerBox = null;
		FirstRunBox firstRunBox = null;
		
		splashBox.setVisible(false);
		splashBox.dispose();
		
		if ((key == null) || (!key.isValid()) || (key.isExpired()) || (key.getProductCode() != Settings.productCode)) {
			disclaimerBox = new DisclaimerBox(this, "README.txt");
			
			while (!disclaimerBox.answered) {
				try {
					Thread.sleep(200);
				} catch (Exception ex) {}
			}
			
			if (!disclaimerBox.answeredYes) {
				// Declining the README box ends the program with status -1.
				System.exit(-1);
			}
		}
		
		// The literal comes first, so a missing setting that reads as null still shows the hints
		// instead of throwing.
		if (!"no".equals(ApplicationProperties.getProperty("SHOW_HINTS"))) {
			firstRunBox = new FirstRunBox(this, "file:doc/Helpful.htm");
			
			while (!firstRunBox.answered) {
				try {
					Thread.sleep(200);
				} catch (Exception ex) {}
			}
		}
		selectPlayers();
	}
	
	/**
	 * Polls the StartBox until a selection exists and marks only the selected tokens as playing;
	 * resetAll then starts the turn thread.
	 */
	private void selectPlayers() {
		StartBox startBox = new StartBox(this, token);
		Token[] tokensSelected = null;
		
		while (startBox.tokensSelected == null) {
			try {
				Thread.sleep(200);
			} catch (Exception ex) {}
		}
			
		// Clears every token first, so only the ones chosen this time end up playing.
		for (int inc = 0; inc < tokenCount; inc++) {
			token[inc].isPlaying = false;
		}
		
		tokensSelected = startBox.tokensSelected;
		playingCount = tokensSelected.length;
		dieValue[0] = 0;
		dieValue[1] = 0;
		for (int inc = 0; inc < tokensSelected.length; inc++) {
			tokensSelected[inc].isPlaying = true;
		}
		
		// Unchosen tokens go off the board at x = 2 - seat with position -1, for example seat 4 at
		// x = -2; chosen ones go to tile 0 and into the side bar.
		for (int inc = 0; inc < tokenCount; inc++) {
			if (!token[inc].isPlaying) {
				tokenPanels[inc].setSize(0, 0);
				token[inc].boardPosition = -1;
				token[inc].locationX = 2 - inc;
				token[inc].locationZ = viewHeightOffset;
				token[inc].locationY = 0;
			} else {
				tokenPanel.add(tokenPanels[inc]);
				token[inc].boardPosition = 0;
				token[inc].locationX = tile[0].locationX;
				token[inc].locationZ = viewHeightOffset;
				token[inc].locationY = tile[0].locationY;
			}
		}
		// updateTokenPanel clears the side bar and adds the playing panels again in seat order, so
		// the adds above are redone.
		updateTokenPanel();
		// Target score from the start dialog, checked by moveToken after each bus station arrival.
		FINISH_LINE = startBox.playTo;
		
		// Puts focus on Roll so the keyboard shortcuts work from the first turn.
		rollButton.grabFocus();
	}
	
	/**
	 * Builds the board centre as a Box with half-extents 13, so 26 units wide, which fits inside
	 * the tile ring whose inner edges lie at -13 and 13. It is turned 180 degrees about Y and set
	 * at height -1.007 + viewHeightOffset. It returns null if loading throws before the group is
	 * made.
	 */
	private Group createBoard(String boardImageFileName) {
		Image image = null;
		Appearance appearance = null;
		TransformGroup transformGroup = null;
		Box box = null;
		TextureLoader texLoader = null;
		Texture2D texture = null;
		TextureAttributes texAttributes = null;
		Transform3D transform3D = new Transform3D();

		try {
			image = getImage(boardImageFileName);
			texLoader = new TextureLoader(image, null);
			if (texLoader == null) {
				System.out.println("" + boardImageFileName + " did not load.");
			} else {
				texture = (Texture2D) texLoader.getTexture();
				appearance = new Appearance();
				texAttributes = new TextureAttributes();
				texture.setCapability(Texture.ALLOW_IMAGE_WRITE);
				// Clamping keeps the texture from repeating at the box edges.
				texture.setBoundaryModeS(Texture.CLAMP_TO_EDGE);
				texture.setBoundaryModeT(Texture.CLAMP_TO_EDGE);
				appearance.setTexture(texture);
				// MODULATE multiplies the texture by the lit surface colour, so lightsOut and
				// flash visibly darken and brighten the textures.
				texAttributes.setTextureMode(TextureAttributes.MODULATE);
				texAttributes.setCapability(TextureAttributes.ALLOW_TRANSFORM_READ);
				texAttributes.setCapability(TextureAttributes.ALLOW_TRANSFORM_WRITE);
				appearance.setTextureAttributes(texAttributes);
				box = new Box(6.5f + 6.5f, 0.00625f, 6.5f + 6.5f, 6, appearance);
				transformGroup = new TransformGroup(transform3D);
				// The group keeps its own copy of the matrix, so these edits to transform3D take
				// effect only through the setTransform call below.
				transform3D.rotY(Math.toRadians(180.0f));
				transform3D.setTranslation(new Vector3d(0.0f, -1.007 + viewHeightOffset, 0.0f));
				transformGroup.setTransform(transform3D);
				transformGroup.addChild(box);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
		return(transformGroup);
	}
	
	/**
	 * Builds one tile as a Box with half-extents 1, which is 2 units wide and equal to tileSize so
	 * neighbours touch. It is turned by the tile's rotation and placed at its location plus
	 * viewHeightOffset. The image is stored on the tile so later tiles with the same file reuse
	 * it; StarKnife.gif, for example, appears on eight tiles and only the first one reads the
	 * file.
	 */
	private Group createTile(Tile newTile) {
		Image image = null;
		Appearance appearance = null;
		TransformGroup transformGroup = null;
		Box box = null;
		TextureLoader texLoader = null;
		Texture2D texture = null;
		TextureAttributes texAttributes = null;
		Transform3D transform3D = new Transform3D();
		
		try {
			// Reuse an image already loaded by a tile with the same file.
			for (int inc = 0; inc < tile.length; inc++) {
				if (tile[inc].imageFileName.equals(newTile.imageFileName)) {
					if (tile[inc].image != null) {
						image = tile[inc].image;
					}
				}
			}
			
			if (image == null) {
				image = getImage(newTile.imageFileName);
			}
			texLoader = new TextureLoader(image, null);
			if (texLoader == null) {
				System.out.println("" + newTile.imageFileName + " did not load.");
			} else {
				newTile.image = image;
				texture = (Texture2D) texLoader.getTexture();
				appearance = new Appearance();
				texAttributes = new TextureAttributes();
				texture.setCapability(Texture.ALLOW_IMAGE_WRITE);
				texture.setBoundaryModeS(Texture.CLAMP_TO_EDGE);
				texture.setBoundaryModeT(Texture.CLAMP_TO_EDGE);
				appearance.setTexture(texture);
				texAttributes.setTextureMode(TextureAttributes.MODULATE);
				texAttributes.setCapability(TextureAttributes.ALLOW_TRANSFORM_READ);
				texAttributes.setCapability(TextureAttributes.ALLOW_TRANSFORM_WRITE);
				appearance.setTextureAttributes(texAttributes);
				// Half-extents give a 2 by 2 tile, 0.025 thick.
				box = new Box(0.5f + 0.5f, 0.0125f, 0.5f + 0.5f, 6, appearance);
				transformGroup = new TransformGroup(transform3D);
				transform3D.rotY(Math.toRadians(newTile.rotation));
				transform3D.setTranslation(new Vector3d(newTile.locationX, newTile.locationZ + viewHeightOffset, newTile.locationY));
				transformGroup.setTransform(transform3D);
				transformGroup.addChild(box);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
		return(transformGroup);
	}
	
	/**
	 * Loads one token model from its OBJ file, resized, with a 60 degree crease angle, under a
	 * movable TransformGroup at the token's start spot. It stores both in slot currentToken and
	 * then increments currentToken, so createSceneGraphs must call it in seat order starting from
	 * 0, and it resets the counter afterwards.
	 */
	private void createToken(Token newToken) {
		int flags = ObjectFile.RESIZE;
		double creaseAngle = 60.0;
		ObjectFile tokenFile = new ObjectFile(flags, (float) (creaseAngle * Math.PI / 180.0));
		
		objectMove[currentToken] = new Transform3D();
		objectMoveGroup[currentToken] = new TransformGroup(objectMove[currentToken]);
		// Transform write and read must be allowed before the graph goes live, because resetAll,
		// moveToken and dropOtherPlayers reposition tokens afterwards.
		objectMoveGroup[currentToken].setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		objectMoveGroup[currentToken].setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		
		objectMoveGroup[currentToken].setCapability(TransformGroup.ALLOW_LOCAL_TO_VWORLD_READ);
		objectMoveGroup[currentToken].clearCapability(TransformGroup.ALLOW_AUTO_COMPUTE_BOUNDS_READ);
		objectMoveGroup[currentToken].clearCapability(TransformGroup.ALLOW_AUTO_COMPUTE_BOUNDS_WRITE);
		
		// Board coordinates map to 3D as x = locationX, height = locationZ and depth = locationY;
		// every token placement in this class uses that order.
		objectMove[currentToken].set(
			new Vector3d(
				newToken.locationX,
				newToken.locationZ,
				newToken.locationY
			)
		);
		
		objectMoveGroup[currentToken].setTransform(objectMove[currentToken]);
		try {
			tokenScene[currentToken] = tokenFile.load(newToken.objectFileName);
			tokenBranch[currentToken] = tokenScene[currentToken].getSceneGroup();
			tokenBranch[currentToken].setCapability(BranchGroup.ALLOW_BOUNDS_READ);
			tokenBranch[currentToken].setCapability(BranchGroup.ALLOW_BOUNDS_WRITE);
			
			objectMoveGroup[currentToken].addChild(tokenBranch[currentToken]);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		currentToken++;
	}
	
	/**
	 * Loads the intersection deck model turned -45 degrees about Y, inside a parent that scales it
	 * by 2.5 and puts it at (-9, viewHeightOffset, 9), the corner diagonally opposite the event
	 * deck. It returns the outer group even when loading fails.
	 */
	private TransformGroup createTriviaDeck() {
		Scene triviaDeckScene = null;
		Transform3D triviaDeckAxis = new Transform3D();
		Transform3D triviaDeckScale = new Transform3D();
		TransformGroup triviaDeckGroup = new TransformGroup(triviaDeckAxis);
		TransformGroup triviaDeckScaleGroup = new TransformGroup(triviaDeckScale);
		
		BranchGroup triviaDeckBranch = new BranchGroup();
		
		int flags = ObjectFile.RESIZE;
		double creaseAngle = 60.0;
		ObjectFile tokenFile = new ObjectFile(flags, (float) (creaseAngle * Math.PI / 180.0));
		
		splashBox.setText("Creating Trivia Deck.");
		triviaDeckGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		triviaDeckGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		
		triviaDeckGroup.setCapability(TransformGroup.ALLOW_LOCAL_TO_VWORLD_READ);
		triviaDeckGroup.clearCapability(TransformGroup.ALLOW_AUTO_COMPUTE_BOUNDS_READ);
		triviaDeckGroup.clearCapability(TransformGroup.ALLOW_AUTO_COMPUTE_BOUNDS_WRITE);
		
		triviaDeckAxis.rotY(Math.toRadians(-45.0));
		// set makes a pure translation, and setScale afterwards keeps that translation while
		// adding the 2.5 scale.
		triviaDeckScale.set(new Vector3d(-9.0, viewHeightOffset, 9.0));
		triviaDeckScale.setScale(2.5);
		triviaDeckScaleGroup.setTransform(triviaDeckScale);
		try {
			triviaDeckScene = tokenFile.load("images/IntersectionDeck.obj");
			triviaDeckBranch = triviaDeckScene.getSceneGroup();
			
			triviaDeckBranch.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
			triviaDeckBranch.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
			triviaDeckBranch.setCapability(BranchGroup.ALLOW_LOCAL_TO_VWORLD_READ);
			triviaDeckBranch.clearCapability(BranchGroup.ALLOW_AUTO_COMPUTE_BOUNDS_READ);
			triviaDeckBranch.clearCapability(BranchGroup.ALLOW_AUTO_COMPUTE_BOUNDS_WRITE);
			
			triviaDeckGroup.addChild(triviaDeckBranch);

			triviaDeckBranch.compile();
			
			triviaDeckAxis.rotY(Math.toRadians(-45.0));
			triviaDeckGroup.setTransform(triviaDeckAxis);
			triviaDeckScaleGroup.addChild(triviaDeckGroup);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return(triviaDeckScaleGroup);
	}
	
	/**
	 * Builds the event deck the same way as the trivia deck, but at (9, viewHeightOffset, -9).
	 */
	private TransformGroup createEventDeck() {
		Scene eventDeckScene = null;
		Transform3D eventDeckAxis = new Transform3D();
		Transform3D eventDeckScale = new Transform3D();
		TransformGroup eventDeckGroup = new TransformGroup(eventDeckAxis);
		TransformGroup eventDeckScaleGroup = new TransformGroup(eventDeckScale);
		
		BranchGroup eventDeckBranch = new BranchGroup();
		
		int flags = ObjectFile.RESIZE;
		double creaseAngle = 60.0;
		ObjectFile tokenFile = new ObjectFile(flags, (float) (creaseAngle * Math.PI / 180.0));
		
		splashBox.setText("Creating Event! Deck.");
		eventDeckGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		eventDeckGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		
		eventDeckGroup.setCapability(TransformGroup.ALLOW_LOCAL_TO_VWORLD_READ);
		eventDeckGroup.clearCapability(TransformGroup.ALLOW_AUTO_COMPUTE_BOUNDS_READ);
		eventDeckGroup.clearCapability(TransformGroup.ALLOW_AUTO_COMPUTE_BOUNDS_WRITE);
		
		eventDeckAxis.rotY(Math.toRadians(-45.0));
		eventDeckScale.set(new Vector3d(9.0, viewHeightOffset, -9.0));
		eventDeckScale.setScale(2.5);
		eventDeckScaleGroup.setTransform(eventDeckScale);
		try {
			eventDeckScene = tokenFile.load("images/EventDeck.obj");
			eventDeckBranch = eventDeckScene.getSceneGroup();
			
			eventDeckBranch.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
			eventDeckBranch.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
			eventDeckBranch.setCapability(BranchGroup.ALLOW_LOCAL_TO_VWORLD_READ);
			eventDeckBranch.clearCapability(BranchGroup.ALLOW_AUTO_COMPUTE_BOUNDS_READ);
			eventDeckBranch.clearCapability(BranchGroup.ALLOW_AUTO_COMPUTE_BOUNDS_WRITE);
			
			eventDeckGroup.addChild(eventDeckBranch);

			eventDeckBranch.compile();
			
			eventDeckAxis.rotY(Math.toRadians(-45.0));
			eventDeckGroup.setTransform(eventDeckAxis);
			eventDeckScaleGroup.addChild(eventDeckGroup);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return(eventDeckScaleGroup);
	}
	
	/**
	 * Builds both dice under diceMoveGroup and adds them to boardGroup, so boardGroup must already
	 * exist and the dice turn with the board. Each die starts at 2 * (die + 2) - 2 on both axes,
	 * giving (2, h, 2) and (4, h, 4).
	 */
	private void createDice() {
		int flags = ObjectFile.RESIZE;
		double creaseAngle = 60.0;
		ObjectFile tokenFile = new ObjectFile(flags, (float) (creaseAngle * Math.PI / 180.0));
		
		dicePosition = new Transform3D();
		diceMoveGroup = new TransformGroup(dicePosition);
		
		diceMoveGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		diceMoveGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		
		diceMoveGroup.setCapability(TransformGroup.ALLOW_LOCAL_TO_VWORLD_READ);
		diceMoveGroup.clearCapability(TransformGroup.ALLOW_AUTO_COMPUTE_BOUNDS_READ);
		diceMoveGroup.clearCapability(TransformGroup.ALLOW_AUTO_COMPUTE_BOUNDS_WRITE);
		
		dicePosition.set(new Vector3d(0.0f, 0.0f, 0.0f));
	
		diceMoveGroup.setTransform(dicePosition);
		for (int die = 0; die < 2; die++) {
			diePosition[die] = new Transform3D();
			dieMoveGroup[die] = new TransformGroup(diePosition[die]);
			
			dieMoveGroup[die].setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
			dieMoveGroup[die].setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
			
			dieMoveGroup[die].setCapability(TransformGroup.ALLOW_LOCAL_TO_VWORLD_READ);
			dieMoveGroup[die].clearCapability(TransformGroup.ALLOW_AUTO_COMPUTE_BOUNDS_READ);
			dieMoveGroup[die].clearCapability(TransformGroup.ALLOW_AUTO_COMPUTE_BOUNDS_WRITE);
			
			diePosition[die].set(
				new Vector3d(
					2.0 * (die + 2.0) - 2.0,
					viewHeightOffset,
					2.0 * (die + 2.0) - 2.0
				)
			);
			dieMoveGroup[die].setTransform(diePosition[die]);
			
			dieRotateX[die] = new Transform3D();
			dieRotateXGroup[die] = new TransformGroup(dieRotateX[die]);
			
			dieRotateXGroup[die].setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
			dieRotateXGroup[die].setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

			dieRotateXGroup[die].setCapability(TransformGroup.ALLOW_LOCAL_TO_VWORLD_READ);
			dieRotateXGroup[die].clearCapability(TransformGroup.ALLOW_AUTO_COMPUTE_BOUNDS_READ);
			dieRotateXGroup[die].clearCapability(TransformGroup.ALLOW_AUTO_COMPUTE_BOUNDS_WRITE);
			
			// Die 1 starts turned 45 degrees about Y in both its X and Y groups and 90 degrees
			// about Z; die 0 starts unturned. rollDie overwrites all three.
			dieRotateX[die].rotY(Math.toRadians(45 * die));
			dieRotateXGroup[die].setTransform(dieRotateX[die]);
			
			dieRotateY[die] = new Transform3D();
			dieRotateYGroup[die] = new TransformGroup(dieRotateY[die]);
			
			dieRotateYGroup[die].setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
			dieRotateYGroup[die].setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

			dieRotateYGroup[die].setCapability(TransformGroup.ALLOW_LOCAL_TO_VWORLD_READ);
			dieRotateYGroup[die].clearCapability(TransformGroup.ALLOW_AUTO_COMPUTE_BOUNDS_READ);
			dieRotateYGroup[die].clearCapability(TransformGroup.ALLOW_AUTO_COMPUTE_BOUNDS_WRITE);
			
			dieRotateY[die].rotY(Math.toRadians(45 * die));
			dieRotateYGroup[die].setTransform(dieRotateY[die]);
			
			dieRotateZ[die] = new Transform3D();
			dieRotateZGroup[die] = new TransformGroup(dieRotateZ[die]);
			
			dieRotateZGroup[die].setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
			dieRotateZGroup[die].setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
			
			dieRotateZGroup[die].setCapability(TransformGroup.ALLOW_LOCAL_TO_VWORLD_READ);
			dieRotateZGroup[die].clearCapability(TransformGroup.ALLOW_AUTO_COMPUTE_BOUNDS_READ);
			dieRotateZGroup[die].clearCapability(TransformGroup.ALLOW_AUTO_COMPUTE_BOUNDS_WRITE);

			dieRotateZ[die].rotZ(Math.toRadians(90 * die));
			dieRotateZGroup[die].setTransform(dieRotateZ[die]);
		
			try {
				Transform3D scale3D = new Transform3D();
				TransformGroup scaleGroup = new TransformGroup(scale3D);
				
				// Each die loads its own copies of both models, since a scene-graph node can have
				// only one parent.
				dieGutsScene[die] = tokenFile.load("images/dieGuts.obj");
				dieScene[die] = tokenFile.load("images/die.obj");
				dieBranch[die] = dieScene[die].getSceneGroup();
				dieGutsBranch[die] = dieGutsScene[die].getSceneGroup();
				dieBranch[die].addChild(dieGutsBranch[die]);
				dieBranch[die].setCapability(BranchGroup.ALLOW_BOUNDS_READ);
				dieBranch[die].setCapability(BranchGroup.ALLOW_BOUNDS_WRITE);
				
				scale3D.setScale(0.6);
				scaleGroup.setTransform(scale3D);
				
				// Nesting order fixes how transforms compose: the model is turned about Z first,
				// then X, then Y, then scaled by 0.6 and moved.
				scaleGroup.addChild(dieRotateYGroup[die]);
				dieRotateYGroup[die].addChild(dieRotateXGroup[die]);
				dieRotateXGroup[die].addChild(dieRotateZGroup[die]);
				dieRotateZGroup[die].addChild(dieBranch[die]);
				dieMoveGroup[die].addChild(scaleGroup);
				
				dieBranch[die].compile();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			diceMoveGroup.addChild(dieMoveGroup[die]);
		}
		
		// Attached under boardGroup, so the dice spin and zoom with the board.
		boardGroup.addChild(diceMoveGroup);
	}
	
	/**
	 * Rolls both dice, places them near the side of the board being viewed, waits one second and
	 * returns the sum, 2 to 12. position is random in [1.0, 3.3): die 0 goes to 2*position - 1
	 * plus the side offset, and die 1 goes one unit less on both axes. For example, position 2
	 * with rotatedSquare 5 uses offsets x 6 and y -2, giving die 0 at (9, h-0.4, 1) and die 1 at
	 * (8, h-0.4, 0).
	 */
	private int rollDice() {
		double position = Math.random() * 2.3 + 1.0;
		double yOff = 0.0;
		double xOff = 0.0;
		
		// Place the dice according to the side of the board being viewed.
		if ((rotatedSquare > 13) && (rotatedSquare < 29)) {
			yOff = 6.0;
			xOff = -2.0;
		} else if (rotatedSquare > 41) {
			yOff = -12.0;
			xOff = -3.0;
		} else if (rotatedSquare < 14) {
			yOff = -2.0;
			xOff = 6.0;
		} else if ((rotatedSquare > 28) && (rotatedSquare < 42)) {
			xOff = -12.0;
			yOff = -2.0;
		}
		
		// SoundPlayer.play is called statically with a file name; the SoundPlayer fields in this
		// class are not used for this.
		if (soundOn) {
			SoundPlayer.play("Roll.snd");
		}
		rollDie(0);
		rollDie(1);
		diePosition[0].set(
			new Vector3d(
				(2.0 * position - 1.0) + xOff,
				viewHeightOffset - 0.4,
				(2.0 * position - 1.0) + yOff
			)
		);
		dieMoveGroup[0].setTransform(diePosition[0]);
		diePosition[1].set(
			new Vector3d(
				(2.0 * position - 2.0) + xOff,
				viewHeightOffset - 0.4,
				(2.0 * position - 2.0) + yOff
			)
		);
		dieMoveGroup[1].setTransform(diePosition[1]);
		
		// Holds the dice in view for a second before the caller starts moving the token.
		try {
			Thread.sleep(1000);
		} catch (Exception ex) {}
		
		return(dieValue[0] + dieValue[1]);
	}

	/**
	 * Draws 1 to 6; Math.random() is below 1, so the cast cannot reach 7. It stores the value and
	 * sets the three rotation groups to a fixed pose for that value, adding a spin about Y of 15
	 * degrees per point, for example 60 degrees for a 4.
	 */
	private void rollDie(int die) {
		int roll = (int) (Math.random() * 6.0 + 1.0);
		
		dieValue[die] = roll;
		switch (roll) {
			case 1:
				dieRotateX[die].rotX(Math.toRadians(0.0));
				dieRotateXGroup[die].setTransform(dieRotateX[die]);
				
				dieRotateY[die].rotY(Math.toRadians(15 * roll));
				dieRotateYGroup[die].setTransform(dieRotateY[die]);
				
				dieRotateZ[die].rotZ(Math.toRadians(0.0));
				dieRotateZGroup[die].setTransform(dieRotateZ[die]);
				break;
			case 2:
				dieRotateX[die].rotX(Math.toRadians(90.0));
				dieRotateXGroup[die].setTransform(dieRotateX[die]);
				
				dieRotateY[die].rotY(Math.toRadians(15 * roll));
				dieRotateYGroup[die].setTransform(dieRotateY[die]);
				
				dieRotateZ[die].rotZ(Math.toRadians(90.0));
				dieRotateZGroup[die].setTransform(dieRotateZ[die]);
				break;
			case 3:
				dieRotateX[die].rotX(Math.toRadians(180.0));
				dieRotateXGroup[die].setTransform(dieRotateX[die]);
				
				dieRotateY[die].rotY(Math.toRadians(15 * roll));
				dieRotateYGroup[die].setTransform(dieRotateY[die]);
				
				dieRotateZ[die].rotZ(Math.toRadians(90.0));
				dieRotateZGroup[die].setTransform(dieRotateZ[die]);
				break;
			case 4:
				dieRotateX[die].rotX(Math.toRadians(180.0));
				dieRotateXGroup[die].setTransform(dieRotateX[die]);
				
				dieRotateY[die].rotY(Math.toRadians(15 * roll));
				dieRotateYGroup[die].setTransform(dieRotateY[die]);
				
				dieRotateZ[die].rotZ(Math.toRadians(-90.0));
				dieRotateZGroup[die].setTransform(dieRotateZ[die]);
				break;
			case 5:
				dieRotateX[die].rotX(Math.toRadians(-90.0));
				dieRotateXGroup[die].setTransform(dieRotateX[die]);
				
				dieRotateY[die].rotY(Math.toRadians(15 * roll));
				dieRotateYGroup[die].setTransform(dieRotateY[die]);
				
				dieRotateZ[die].rotZ(Math.toRadians(0.0));
				dieRotateZGroup[die].setTransform(dieRotateZ[die]);
				break;
			case 6:
				dieRotateX[die].rotX(Math.toRadians(-180.0));
				dieRotateXGroup[die].setTransform(dieRotateX[die]);
				
				dieRotateY[die].rotY(Math.toRadians(15 * roll));
				dieRotateYGroup[die].setTransform(dieRotateY[die]);
				
				dieRotateZ[die].rotZ(Math.toRadians(0.0));
				dieRotateZGroup[die].setTransform(dieRotateZ[die]);
				break;
		}
	}

	/**
	 * Dims the scene for trivia and events by switching the ambient light off and the overhead
	 * light to its dim colour; lightsIn restores both. Both need light() to have run first.
	 */
	private void lightsOut() {
		ambientLight.setEnable(false);
		overheadLight.setColor(overheadDimColor);
	}
	
	public void lightsIn() {
		overheadLight.setColor(overheadLightColor);
		ambientLight.setEnable(true);
	}

	/**
	 * Strobes six flash lights one after another: after the random gap, the light comes on, the
	 * ambient turns near black 125 ms later for 135 ms, and the light goes off 45 ms after the
	 * ambient returns. One cycle takes 355 to 604 ms, so the whole strobe lasts about 2.1 to 3.6
	 * seconds on the calling thread.
	 */
	private void flash() {
		for (int inc = 0; inc < 6; inc++) {
			// Random delay from 50 to 299 ms.
			try {
				Thread.sleep((int) (Math.random() * 250 + 50));
			} catch (Exception ex) {}
			
			flashLight[inc].setEnable(true);
			try {
				Thread.sleep(125);
			} catch (Exception ex) {}
			
			ambientLight.setColor(ambientFlashColor);
			try {
				Thread.sleep(135);
			} catch (Exception ex) {}
			
			ambientLight.setColor(ambientLightColor);
			try {
				Thread.sleep(45);
			} catch (Exception ex) {}
			
			flashLight[inc].setEnable(false);
		}
	}
	
	/**
	 * Adds the ambient light, one overhead directional light and eight flash lights to mainGroup,
	 * all limited to a 100 unit sphere round the origin. The colour and state capabilities are set
	 * before mainGroup is compiled and made live, which is what lets lightsOut, lightsIn and flash
	 * change them later.
	 */
	public void light() {
		Vector3f overheadDirection = new Vector3f(-4.1f, -5.3f, -3.2f);
		
		Vector3f[] flashDirection = new Vector3f[] {
			new Vector3f(-5.1f, -25.3f, -25.2f),
			new Vector3f(-24.1f, -5.3f, -24.2f),
			new Vector3f(-23.1f, -25.3f, -3.2f),
			new Vector3f(-25.1f, -5.3f, -24.2f),
			new Vector3f(-4.1f, -25.3f, -25.2f),
			new Vector3f(-23.1f, -5.3f, -23.2f),
			new Vector3f(-4.1f, -25.3f, -25.2f),
			new Vector3f(-25.1f, -25.3f, -4.2f)
		};
		
		// A radius of 100 covers the whole board, whose tiles reach 15 units from the centre
		// before scaling.
		BoundingSphere bounds = new BoundingSphere(new Point3d(0.0, 0.0, 0.0), 100.0);
		
		ambientLight = new AmbientLight(ambientLightColor);
		ambientLight.setInfluencingBounds(bounds);
		ambientLight.setCapability(AmbientLight.ALLOW_COLOR_READ);
		ambientLight.setCapability(AmbientLight.ALLOW_COLOR_WRITE);
		
		ambientLight.setCapability(AmbientLight.ALLOW_STATE_READ);
		ambientLight.setCapability(AmbientLight.ALLOW_STATE_WRITE);
		mainGroup.addChild(ambientLight);
		
		overheadLight = new DirectionalLight(overheadLightColor, overheadDirection);
		overheadLight.setInfluencingBounds(bounds);
		overheadLight.setCapability(DirectionalLight.ALLOW_COLOR_READ);
		overheadLight.setCapability(DirectionalLight.ALLOW_COLOR_WRITE);
		
		overheadLight.setCapability(DirectionalLight.ALLOW_STATE_READ);
		overheadLight.setCapability(DirectionalLight.ALLOW_STATE_WRITE);
		mainGroup.addChild(overheadLight);
		
		for (int inc = 0; inc < flashLight.length; inc++) {
			flashLight[inc] = new DirectionalLight(flashColor, flashDirection[inc]);
			flashLight[inc].setInfluencingBounds(bounds);
			flashLight[inc].setCapability(DirectionalLight.ALLOW_COLOR_READ);
			flashLight[inc].setCapability(DirectionalLight.ALLOW_COLOR_WRITE);
			
			flashLight[inc].setCapability(DirectionalLight.ALLOW_STATE_READ);
			flashLight[inc].setCapability(DirectionalLight.ALLOW_STATE_WRITE);
			flashLight[inc].setEnable(false);
			mainGroup.addChild(flashLight[inc]);
		}
	}
	
	/**
	 * Builds the whole scene under mainGroup in the order later steps rely on: background, the
	 * tilted boardXGroup holding boardGroup, the board centre, dice, tiles, tokens, both decks and
	 * lights, and then compiles it. A helper thread then waits a second, applies the starting view
	 * and runs resetAll, which leads into the setup dialogs and the first game.
	 */
	public void createSceneGraphs() {
		splashBox.setText("Creating universe...");
		
		BoundingBox bounds = null;
		Color3f bgColor = null;
		Background bgNode = null;

		bounds = new BoundingBox();
		mainGroup = new BranchGroup();

		bgColor = new Color3f(0.65f, 0.70f, 0.87f);
		bgNode = new Background(bgColor);
		bgNode.setApplicationBounds(bounds);
		mainGroup.addChild(bgNode);
		
		boardYAxis = new Transform3D();
		boardXAxis = new Transform3D();
		// Fixed 17 degree forward tilt so the board is seen from above at an angle.
		boardXAxis.rotX(Math.toRadians(17.0f));

		boardGroup = new TransformGroup();
		// Needed so modifyView can rewrite the spin and zoom after the graph is live and compiled.
		boardGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		boardGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		boardGroup.setCapability(TransformGroup.ALLOW_LOCAL_TO_VWORLD_READ);
		boardGroup.clearCapability(TransformGroup.ALLOW_AUTO_COMPUTE_BOUNDS_READ);
		boardGroup.clearCapability(TransformGroup.ALLOW_AUTO_COMPUTE_BOUNDS_WRITE);

		boardGroup.setTransform(boardYAxis);
		
		boardXGroup = new TransformGroup();
		boardXGroup.addChild(boardGroup);

		boardXGroup.setTransform(boardXAxis);
		mainGroup.addChild(boardXGroup);
		splashBox.setText("Creating board...");
		boardGroup.addChild(createBoard("images/BoardCenter.jpg"));
		splashBox.setText("Creating dice...");
		createDice();
		splashBox.setText("Creating tiles...");
		for (int tileOffset = 0; tileOffset < tile.length; tileOffset++) {
			splashBox.appendText(".");
			boardGroup.addChild(createTile(tile[tileOffset]));
		}

		splashBox.setText("Creating tokens...");
		for (int tokenOffset = 0; tokenOffset < tokenCount; tokenOffset++) {
			splashBox.appendText(".");
			createToken(token[tokenOffset]);
			
			// Compile to improve performance.
			tokenBranch[tokenOffset].compile();
			boardGroup.addChild(objectMoveGroup[tokenOffset]);
		}
		splashBox.setText("Creating Event! deck");
		boardGroup.addChild(createEventDeck());
		splashBox.setText("Creating trivia deck");
		boardGroup.addChild(createTriviaDeck());
		splashBox.setText("Turning on the lights...");
		light();

		mainGroup.compile();
		// createToken advanced currentToken once per token, so it is put back to seat 0 here.
		currentToken = 0;
		
		// The one-second sleep lets init attach mainGroup to the universe and the constructor show
		// the frame before the first view change; resetAll then blocks in dialogs on this thread,
		// not on the caller's.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (Exception ex) {}
				
				
				modifyView();
				
				resetAll();
			}
		}.start();
	}
	
	/**
	 * Releases the universe and hides the frame; a failure during cleanup is ignored so the frame
	 * still hides.
	 */
	public synchronized void destroy() {
		try {
			universe.cleanup();
		} catch (Exception ex) {}
		
		setVisible(false);
	}
	
	/**
	 * Starts the game only when the first argument matches the expected launch string; otherwise
	 * it returns without opening a window. Any Throwable during construction is printed and the
	 * program exits with status 1.
	 */
	public static void main(String[] args) {
		if (args.length > 0 && args[0].equals("BadCelebrity")) {
			try {
				try {
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				if (args.length > 0) {
					new Board3D();
				}
			} catch (Throwable t) {
				t.printStackTrace();
				System.exit(1);
			}
		}
	}
	
	/**
	 * Turns the board to face a tile: it records the previous target, copies that tile's angle
	 * into angle, applies it at once through modifyView, and then marks the tile as rotatedSquare
	 * and clears rotatingBoard. The turn is immediate, so a caller's wait on rotatingBoard in the
	 * same thread finishes without sleeping.
	 */
	private void rotateToSquare(int square) {
		rotatingBoard = true;
		rotatedSquare = rotatingSquare;
		rotatingSquare = square;
		
		try {
			Thread.yield();
		} catch (Exception ex) {}
		
		angle = tile[rotatingSquare].angle;
		modifyView();
		rotatedSquare = rotatingSquare;
		rotatingBoard = false;
	}
	
	/**
	 * Rolls and steps currentToken one tile per point, waiting on movingToken around each step,
	 * then evaluates the landing tile.
	 */
	private void roll() {
		int spaces = rollDice();
		
		for (int inc = 0; inc < spaces; inc++) {
			while (movingToken) {
				try {
					Thread.sleep(200);
				} catch (Exception ex) {}
			}			
			moveToken(1);
			while (movingToken) {
				try {
					Thread.sleep(200);
				} catch (Exception ex) {}
			}
		}
		
		// The turn passes to the next seat, wrapping from tokenCount back to 0, unless trivia
		// granted an extra turn, which is used up here.
		extraTurn = false;
		evaluatePosition();
		if (!extraTurn) {
			// Setup next turn.
			currentToken++;
			if (currentToken == tokenCount) {
				currentToken = 0;
			}
		} else {
			extraTurn = false;
		}
	}
	
	/**
	 * Shows a TriviaBox and polls every 100 ms until it is hidden, then returns whether it was
	 * answered correctly; the calling thread is blocked meanwhile.
	 */
	private boolean askTriviaQuestion() {
		TriviaBox triviaBox = null;
		
		triviaBox = new TriviaBox(this);
		
		while (triviaBox.isVisible()) {
			try {
				Thread.sleep(100);
			} catch (Exception ex) {}
		}
		
		return(triviaBox.answeredCorrectly);
	}
	
	/**
	 * Called before the current token leaves a shared tile. Every other token stacked above it
	 * drops one level, and each other token on that tile is redrawn at its stack height. It
	 * returns how many others were there; for example, with heights 0, 1 and 2 and the mover at 1,
	 * the token at 2 drops to 1, the one at 0 stays, and the result is 2.
	 */
	private int dropOtherPlayers(int square, int player) {
		int playersBefore = 0;
		for (int players = 0; players < tokenCount; players++) {
			if (players == player) {
				continue;
			} else if (token[players].boardPosition == square) {
				if (token[players].stackHeight > token[player].stackHeight) {
					token[players].stackHeight--;
				}
				objectMove[players].rotY(Math.toRadians(tile[square].direction));
				objectMove[players].setTranslation(
					new Vector3d(
						token[players].locationX,
						token[players].locationZ + (2 * token[players].stackHeight),
						token[players].locationY
					)
				);
				objectMoveGroup[players].setTransform(objectMove[players]);
				
				playersBefore++;
			}
		}
		
		return(playersBefore);
	}
	
	/**
	 * Counts tokens on the square other than player; moveToken uses it as the stack height of an
	 * arriving token.
	 */
	private int playersOnSquare(int square, int player) {
		int playersOnSquare = 0;
		for (int players = 0; players < tokenCount; players++) {
			if (players == player) {
				continue;
			} else if (token[players].boardPosition == square) {
				playersOnSquare++;
			}
		}
		
		return(playersOnSquare);
	}
	
	/**
	 * Returns every token on the square, the current one included, in seat order, or an empty
	 * array when there are none.
	 */
	public Token[] tokensOnSquare(int square) {
		Vector tokenVector = new Vector();
		Token[] tokensOnSquare = null;
		
		for (int players = 0; players < tokenCount; players++) {
			if (token[players].boardPosition == square) {
				tokenVector.add(token[players]);
			}
		}
		
		tokensOnSquare = new Token[tokenVector.size()];
		tokenVector.toArray(tokensOnSquare);
		
		return(tokensOnSquare);
	}
	
	/**
	 * Shows an EventBox for the tokens on the tile and marks a drawn amnesty card on the side bar.
	 * If amnesty is offered it waits for the answer, then applies the card: go home, bus station,
	 * rehab, or a plain move, doubled when doubleMove is set. The token that played amnesty is
	 * left out of the move and gives up the card. Finally it waits 1 s plus 35 ms per character of
	 * card text, for example 2.4 s for 40 characters, before hiding the box.
	 */
	private void processEvent(int position) {
		EventBox box = new EventBox(this, tokensOnSquare(position), token[currentToken], (position == NIGHT_CLUB));
		EventCard card = box.eventCard;
		Token amnestyToken = null;
		int skipTurns = 0;
		
		// While this is set, moveToken skips its per-step delay and its wait on rotatingBoard, so
		// card moves run quickly.
		processingEvent = true;
		
		if (card.isAmnesty) {
			if (card.amnestyType == EventCard.POLICE) {
				amnestyLabels[currentToken][0].setBackground(Color.red.darker());
			} else {
				amnestyLabels[currentToken][1].setBackground(Color.red.darker());
			}
		}
		
		// With an amnesty offer it waits for the player's answer; otherwise there is a fixed 2 s
		// pause to read the card.
		if (box.amnestyToken != null) {
			while (!box.answered) {
				try {
					Thread.sleep(100);
				} catch (Exception ex) {}
			}
			amnestyToken = box.amnestyToken;
		} else {
			try {
				Thread.sleep(2000);
			} catch (Exception ex) {}
		}
		
		// Home and rehab cards also cost a skipped turn, or two with doubleMove. The move is the
		// signed distance to that corner: forward when before it, backward when past it, none when
		// already on it, where cardMovesTokens still adds the skipped turns.
		if (card.goHome) {
			skipTurns++;
			if (box.doubleMove) {
				skipTurns++;
			}
			// For example, from tile 35 the move is -(35 - 28) = -7, seven tiles back to home;
			// from tile 20 it is 28 - 20 = 8 forward.
			if (position <= HOME) {
				cardMovesTokens(position, HOME - position, skipTurns, amnestyToken);
			} else if (position > HOME) {
				cardMovesTokens(position, 0 - (position - HOME), skipTurns, amnestyToken);
			}
			
			if (soundOn) {
				SoundPlayer.play("Home.snd");
			}			
			try {
				Thread.sleep(500);
			} catch (Exception ex) {}			
		} else if (card.goToBusStation) {
			// Forward distance to wrap to tile 0: from tile 50 it is 6 steps, landing on 0.
			// Arriving forward there goes through moveToken's scoring. From tile 0 itself the move
			// is 56 steps, a full lap.
			cardMovesTokens(position, tileCount - position, skipTurns, amnestyToken);
			
			if (soundOn) {
				SoundPlayer.play("BusStation.snd");
			}			
			try {
				Thread.sleep(500);
			} catch (Exception ex) {}
		} else if (card.goToRehab) {
			skipTurns++;
			if (box.doubleMove) {
				skipTurns++;
			}
			// For example, from tile 5 the move is 14 - 5 = 9 forward; from tile 40 it is -(40 -
			// 14) = -26, back to rehab.
			if (position <= REHAB) {
				cardMovesTokens(position, REHAB - position, skipTurns, amnestyToken);
			} else if (position > REHAB) {
				cardMovesTokens(position, 0 - (position - REHAB), skipTurns, amnestyToken);
			}
			
			if (soundOn) {
				SoundPlayer.play("Rehab.snd");
			}
			try {
				Thread.sleep(500);
			} catch (Exception ex) {}
		} else {
			// A doubled card moves twice its value, for example 3 becomes 6, and a negative value
			// moves backward.
			if (box.doubleMove) {
				cardMovesTokens(position, card.move * 2, skipTurns, amnestyToken);
			} else {
				cardMovesTokens(position, card.move, skipTurns, amnestyToken);
			}
			try {
				Thread.sleep(500);
			} catch (Exception ex) {}
		}
		
		// The amnesty token gives up the card matching the drawn card's type, and that card's
		// isDealt is cleared.
		if (amnestyToken != null) {
			if (card.amnestyType == EventCard.POLICE) {
				amnestyToken.policeAmnesty.isDealt = false;
				amnestyToken.policeAmnesty = null;
				amnestyLabels[currentToken][0].setBackground(Color.black);
			} else if (card.amnestyType == EventCard.PRESS) {
				amnestyToken.pressAmnesty.isDealt = false;
				amnestyToken.pressAmnesty = null;
				amnestyLabels[currentToken][1].setBackground(Color.black);				
			}
		}

		// Reading time grows with the card text: 1000 ms plus 35 ms per character.
		try {
			int extraDelay = card.eventText.length() * 35;
			Thread.sleep(1000 + extraDelay);
		} catch (Exception ex) {}
		
		box.setVisible(false);
		processingEvent = false;
	}
	
	/**
	 * Moves every token on the tile except amnestyToken by a signed number of tiles, and each of
	 * them also gains skipTurns. Each tile step is applied to every one of them through moveToken,
	 * borrowing currentToken, which is restored at the end. A move of zero moves no one, but the
	 * skipped turns still apply.
	 */
	private void cardMovesTokens(int position, int moves, int skipTurns, Token amnestyToken) {
		int currentTokenSave = currentToken;
		Token[] tokens = new Token[tokenCount];
		int numPlayers = 0;

		for (int player = 0; player < tokenCount; player++) {
			if ((token[player].boardPosition == position) && (token[player] != amnestyToken)) {
				tokens[numPlayers] = token[player];
				tokens[numPlayers].skipTurns += skipTurns;
				numPlayers++;
			}
		}
		
		// Forward steps wrap from 55 to 0.
		if (moves > 0) {
			while (moves > 0) {
				moves--;
				position++;
				if (position == tileCount) {
					position = 0;
				}
				
				try {
					Thread.sleep(30);
				} catch (Exception ex) {}
				
				for (int player = 0; player < numPlayers; player++) {
					currentToken = tokens[player].tokenNumber;
					moveToken(1);						
				}
			}
		} else {
			// A backward step below tile 0 wraps to 55 only when at least five steps would still
			// remain; otherwise the move stops at tile 0. For example, from tile 2 a move of -4
			// stops on 0 with one step unused, while -10 wraps and ends on 48.
			while (moves < 0) {
				moves++;
				position--;
				if (position < 0) {
					if (moves > -5) {
						break;
					} else {
						position = tileCount - 1;
					}
				}
				try {
					Thread.sleep(30);
				} catch (Exception ex) {}
				
				for (int player = 0; player < numPlayers; player++) {
					currentToken = tokens[player].tokenNumber;
					moveToken(-1);
				}
			}
		}
		currentToken = currentTokenSave;
	}
	
	/**
	 * Handles the tile currentToken landed on. On an intersection it dims the lights and asks
	 * trivia, and a right answer sets extraTurn and skips the event check. Otherwise, if any other
	 * token shares the tile, it dims the lights, strobes, runs a single event for the tile and
	 * restores the lights. The token must be on the board; play skips finished tokens before
	 * calling it.
	 */
	private void evaluatePosition() {
		int position = token[currentToken].boardPosition;
		
		if (tile[position].isIntersection) {
			if (soundOn) {
				SoundPlayer.play("Intersection.snd");
			}
			lightsOut();
			try {
				Thread.sleep(200);
			} catch (Exception ex) {}
			
			extraTurn = askTriviaQuestion();
			
			lightsIn();
			if (extraTurn) {
				return;
			}
		}
		
		// The loop stops after the first other token found, so one event is run however many
		// tokens share the tile.
		for (int player = 0; player < tokenCount; player++) {
			if ((player != currentToken) && (token[player].boardPosition == position)) {
				// This is an event square, aargh!
				lightsOut();
				if (soundOn) {
					SoundPlayer.play("Event.snd");
				}
				flash();
				try {
					Thread.sleep(200);
				} catch (Exception ex) {}
				
				processEvent(position);
				
				lightsIn();
				try {
					Thread.sleep(200);
				} catch (Exception ex) {}
				
				break;
			}
		}
	}
	
	/**
	 * Animates currentToken one tile forward or backward, as two half-steps of 1 unit along the
	 * current side. After the first half-step the model is lifted to stack on tokens already on
	 * the next tile. boardPosition is set only after the steps, and a forward arrival at the bus
	 * station scores a point and may finish the token. A finished token does not move.
	 */
	private void moveToken(int squares) {
		boolean backward = false;
		int nextPosition = 0;
		int direction = 0;
		int otherTokens = 0;
		
		if (token[currentToken].finished) {
			return;
		}
		
		// Faces the board toward the token's starting tile before the move begins.
		if (rotatedSquare != token[currentToken].boardPosition) {
			rotateToSquare(token[currentToken].boardPosition);
		}
		while (rotatingBoard && (!processingEvent)) {
			try {
				Thread.sleep(50);
			} catch (Exception ex) {}
		}
		
		movingToken = true;
		
		iterations = squares;
		
		if (iterations < 0) {
			backward = true;
			iterations = 0 - iterations;
		}
		
		// Tokens left behind on the starting tile are lowered before the mover leaves.
		if (playersOnSquare(token[currentToken].boardPosition, currentToken) > 0) {
			dropOtherPlayers(token[currentToken].boardPosition, currentToken);
		}
		
		while (iterations > 0) {
			iterations--;
			// Each pass starts from the tile centre, so half-steps cannot drift. boardPosition
			// advances only after the loop, so each call covers one tile, and every caller here
			// passes 1 or -1.
			token[currentToken].locationX = tile[token[currentToken].boardPosition].locationX;
			token[currentToken].locationY = tile[token[currentToken].boardPosition].locationY;
			nextPosition = token[currentToken].boardPosition;
			if (backward) {
				nextPosition--;
				if (nextPosition < 0) {
					nextPosition = tileCount - 1;
				}
				// Backward moves use the side of the destination tile. For example, 1 to 0 is side
				// 0 with y going down from -12 to -14, and 0 to 55 is side 3 with x going down
				// from 14 to 12.
				if (nextPosition <= 13) {
					direction = 0;
				} else if (nextPosition <= 27) {
					direction = 1;
				} else if (nextPosition <= 41) {
					direction = 2;
				} else {
					direction = 3;
				}
			} else {
				// Forward moves count a corner with the side that leads into it: 13 to 14 is side
				// 0 with y going from 12 to 14, 14 to 15 is side 1 with x going from 14 to 12, and
				// 55 to 0 is side 3 with x going from 12 to 14.
				nextPosition++;
				if (nextPosition == tileCount) {
					nextPosition = 0;
				}
				if (nextPosition >= 43 || nextPosition == 0) {
					direction = 3;
				} else {
					if (nextPosition >= 29) {
						direction = 2;
					} else if (nextPosition >= 15) {
						direction = 1;
					} else {
						direction = 0;
					}
				}
			}
			if (rotatedSquare != token[currentToken].boardPosition) {
				rotateToSquare(nextPosition);
				while (rotatingBoard && (!processingEvent)) {
					try {
						Thread.sleep(50);
					} catch (Exception ex) {}
				}	
				try {
					Thread.yield();
				} catch (Exception ex) {}
			}
			// Two unit half-steps cover one tile of size 2.
			for (int inc = 0; inc < 2; inc++) {
				if (!processingEvent) {
					try {
						Thread.sleep(moveDelay);
					} catch (Exception ex) {}
				}
				
				switch (direction) {
					case 0: {
						if (backward) {
							token[currentToken].locationY--;
						} else {
							token[currentToken].locationY++;
						}
						break;
					}
					case 1: {
						if (backward) {
							token[currentToken].locationX++;
						} else {
							token[currentToken].locationX--;
						}
						break;
					}
					case 2: {
						if (backward) {
							token[currentToken].locationY++;
						} else {
							token[currentToken].locationY--;
						}
						break;
					}
					case 3: {
						if (backward) {
							token[currentToken].locationX--;
						} else {
							token[currentToken].locationX++;
						}
						break;
					}
				}
				// After the first half-step the height is 0.5 when the next tile is empty and 2
				// per token already there otherwise, for example locationZ + 4 with two others.
				// The second half-step recounts the tile and uses 2 per token with no 0.5 lift.
				if (inc < 1) {
					otherTokens = playersOnSquare(nextPosition, currentToken);
					token[currentToken].stackHeight = otherTokens;
					objectMove[currentToken].rotY(Math.toRadians(tile[nextPosition].direction));
					if (otherTokens == 0) {
						objectMove[currentToken].setTranslation(
							new Vector3d(
								token[currentToken].locationX,
								token[currentToken].locationZ + 0.5,
								token[currentToken].locationY
							)
						);
					} else {
						objectMove[currentToken].setTranslation(
							new Vector3d(
								token[currentToken].locationX,
								token[currentToken].locationZ + (2 * otherTokens),
								token[currentToken].locationY
							)
						);
					}
				} else {
					objectMove[currentToken].rotY(Math.toRadians(tile[nextPosition].direction));
					objectMove[currentToken].setTranslation(
						new Vector3d(
							token[currentToken].locationX,
							token[currentToken].locationZ + (2 * playersOnSquare(nextPosition, currentToken)),
							token[currentToken].locationY
						)
					);
				}
				objectMoveGroup[currentToken].setTransform(objectMove[currentToken]);
			}
		}
		
		if (soundOn) {
			SoundPlayer.play("Land.snd");
		}
		
		try {
			Thread.yield();
		} catch (Exception ex) {}
		
		// The position is committed only now, so the stacking counts above did not include this
		// token on its own destination.
		token[currentToken].boardPosition = nextPosition;
		movingToken = false;
		// Only forward arrivals score, so a card that sends a token backward onto tile 0 gives no
		// point. For example, with FINISH_LINE 3 the third forward arrival calls playerFinished.
		if (!backward) {
			if (token[currentToken].boardPosition == BUS_STATION) {
				if (soundOn) {
					SoundPlayer.play("BusStation.snd");
				}
				token[currentToken].score++;
				updateScores();
				if (token[currentToken].score == FINISH_LINE) {
					playerFinished(currentToken);
				}
			} 
		} 
	}
	
	/**
	 * Shows the bright picture for currentToken and the plain picture for the other playing
	 * tokens, then shows the current token's score digit.
	 */
	private void updateScores() {
		for (int player = 0; player < tokenCount; player++) {
			if (player == currentToken) {
				tokenLabels[player].setIcon(new ImageIcon(turnTokens[player]));
			} else if (token[player].isPlaying) {
				tokenLabels[player].setIcon(new ImageIcon(scoreTokens[player]));
			}
		}
		scoreLabelValue.setIcon(scoreImageIcons[token[currentToken].score]);
	}
	
	/**
	 * Takes a token off the board in finishing order. When all but one have finished, the last
	 * token is stepped forward automatically; when everyone has, the final WinnerBanner is shown
	 * and the game restarts on a new thread or the program exits. Nothing happens once gameOver is
	 * set.
	 */
	private void playerFinished(int player) {
		Token thisToken = token[player];
		WinnerBanner banner = null;
		
		if (gameOver) {
			return;
		}
		if (place == 0) {
			winningPlayer = player;
		}
		
		thisToken.finished = true;
		// Position -1 matches no tile, so the token no longer counts in stacking or event checks.
		thisToken.boardPosition = -1;
		tokenPlacement[place] = thisToken;
		thisToken.place = place++;
		if (soundOn) {
			SoundPlayer.play("BusLeaving.snd");
			
			try {
				Thread.yield();
			} catch (Exception ex) {}
		}
		
		// Everyone has finished; the calling thread waits until the final banner is closed.
		if (place == playingCount) {
			if (!gameOver) {
				gameOver = true;
				banner = new WinnerBanner(this, tokenPlacement, true);
				while (banner.isVisible()) {
					try {
						Thread.sleep(250);
					} catch (Exception ex) {}
				}
				
				if (banner.playAgain) {
					// resetAll blocks in dialogs and starts a new turn thread, so it runs on its
					// own thread while the calling thread unwinds out of its loops.
					new Thread() {
						public void run() {
							resetAll();
						}
					}.start();
				} else {
					System.exit(0);
				}
			}
		} else if (place == playingCount - 1) {
			// Shows the standings without the final flag and pauses a second before moving the
			// last token home.
			banner = new WinnerBanner(this, tokenPlacement, false);
			
			try {
				Thread.sleep(1000);
			} catch (Exception ex) {}			
			
			// Auto-finish the rest. currentToken is borrowed to drive moveToken and restored, so
			// the rest of this roll stays with the token that just finished.
			int currentTokenSave = currentToken;
			for (int inc = 0; inc < tokenCount; inc++) {
				if (token[inc].isPlaying && !token[inc].finished) {
					token[inc].place = place;
					tokenPlacement[place] = token[inc];
					
					currentToken = inc;
					// Steps 57 - boardPosition times; from tile 10 that is 47 steps, reaching the
					// bus station after 46. That arrival goes through moveToken's scoring and can
					// call playerFinished again, which ends the game.
					for (int position = token[inc].boardPosition; position < 57; position++) {
						moveToken(1);
					}
				}
			}			
			currentToken = currentTokenSave;
		} else {
			banner = new WinnerBanner(this, tokenPlacement, false);
		}
		
	}
	
	/**
	 * Applies angle and scale to boardGroup. rotY resets the whole matrix, so setScale must follow
	 * it. The method is synchronized because the turn thread, the startup thread and key events
	 * all call it.
	 */
	private synchronized void modifyView() {
		boardYAxis.rotY(Math.toRadians(angle));
		boardYAxis.setScale(scale);
		
		boardGroup.setTransform(boardYAxis);
	}
	
	/**
	 * Each press turns the board 5 degrees; the next rotateToSquare replaces the angle with the
	 * facing tile's.
	 */
	private void turnLeft() {
		angle += 5.0;
		modifyView();
	}
	
	private void turnRight() {
		angle -= 5.0;
		modifyView();
	}
	
	/**
	 * Each press changes the zoom by 0.01, so three presses from the starting 0.08 give 0.11.
	 */
	private void zoomIn() {
		scale += 0.01;
		modifyView();
	}
	
	private void zoomOut() {
		scale -= 0.01;
		modifyView();
	}
	
	/**
	 * Releases the universe, then exits with status -1.
	 */
	private void leave() {
		destroy();
		System.exit(-1);
	}
	
	/**
	 * The Rolodex shows the next page and gives focus back to Roll so the keys keep working; Roll
	 * ends the turn thread's wait by clearing waitingForDiceRoll.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		
		if (source == rolodexButton) {
			cardLayout.next(cardPanel);
			rollButton.grabFocus();
		}
		if (source == rollButton) {
			waitingForDiceRoll = false;
		}
	}
	
	/**
	 * Blinks the Roll button on a thread of its own, 0.5 s highlighted and 1 s plain, until the
	 * roll is taken or demo mode starts. A new thread is started each turn, and it ends within
	 * about 1.5 s of the wait ending.
	 */
	private void flashPlay() {
		new Thread() {
			public void run() {
				while ((!demo) && (waitingForDiceRoll)) {
					rollButton.setForeground(Color.yellow);
					rollButton.setBackground(Color.darkGray);
					try {
						Thread.sleep(500);
					} catch (Exception ex) {}
					
					rollButton.setForeground(Color.gray);
					rollButton.setBackground(Color.black);
					try {
						Thread.sleep(1000);
					} catch (Exception ex) {}
				}
			}
		}.start();
	}
	
	/**
	 * Starts the turn thread, which goes round the seats in order while playing is set and the
	 * game is not over, skipping unplaying and finished tokens. Each turn waits for any move to
	 * end, highlights and faces the token, and spends the turn if skipTurns is set. Otherwise it
	 * waits for the roll, steps one tile per point, plays a corner sound and evaluates the landing
	 * tile.
	 */
	private void play() {
		playing = true;
		
		new Thread() {
			public void run() {
				int dice = 0;
				
				while (playing && !gameOver) {
					for (int player = 0; (player < tokenCount) && !gameOver; player++) {
						if (!token[player].isPlaying) {
							continue;
						}
						if (token[player].finished) {
							continue;
						}
						
						// Waits for any card or auto-finish move still stepping before the next
						// seat takes its turn.
						while (movingToken) {
							try {
								Thread.sleep(100);
							} catch (Exception ex) {}
						}
						
						currentToken = player;
						updateScores();
						rotateToSquare(token[player].boardPosition);
						while (rotatingBoard) {
							try {
								Thread.sleep(50);
							} catch (Exception ex) {}
						}
						// A skipped turn costs 2 s and one count; for example, a go-home card with
						// doubleMove gives 2, so the token sits out two rounds.
						if (token[player].skipTurns > 0) {
							if (soundOn) {
								try {
									SoundPlayer.play("Creature.snd");
								} catch (Exception ex) {}
							}
							token[player].skipTurns--;
							currentToken = player;
							try {
								Thread.sleep(2000);
							} catch (Exception ex) {}
							continue;
						}
						try {
							Thread.sleep(500);
						} catch (Exception ex) {}
						
						// Demo mode rolls after 100 ms without waiting for input.
						if (demo) {
							waitingForDiceRoll = false;
							try {
								Thread.sleep(100);
							} catch (Exception ex) {}
						} else {						
							waitingForDiceRoll = true;
							flashPlay();
							while ((!demo) && (waitingForDiceRoll)) {
								try {
									Thread.sleep(50);
								} catch (Exception ex) {}
							}
						}
						// One moveToken(1) per point; a finish inside moveToken that ends the game
						// stops the remaining steps.
						for (dice = rollDice(); dice > 0; dice--) {
							while (movingToken) {
								try {
									Thread.sleep(50);
								} catch (Exception ex) {}
							}
							if (gameOver) {
								break;
							}
							moveToken(1);
						}
						if (gameOver) {
							break;
						}
						while (movingToken) {
							try {
								Thread.sleep(50);
							} catch (Exception ex) {}
						}
						// A token that finished during this roll is off the board at -1, so the
						// landing sound and evaluatePosition are skipped for it.
						if (token[currentToken].finished) {
							continue;
						}
						if (soundOn) {
							if (token[currentToken].boardPosition == REHAB) {
								SoundPlayer.play("Rehab.snd");
							} else if (token[currentToken].boardPosition == HOME) {
								SoundPlayer.play("Home.snd");
							} else if (token[currentToken].boardPosition == NIGHT_CLUB) {
								SoundPlayer.play("NightClub.snd");
							}
						}						
						try {
							Thread.sleep(500);
						} catch (Exception ex) {}
						
						if (gameOver) {
							break;
						}
						evaluatePosition();
						// The for loop's player++ cancels this decrement, so the same seat plays
						// again.
						if (extraTurn) {
							player--;
							extraTurn = false;
						}
					}
					if (gameOver) {
						break;
					}
				}
				playing = false;
			}
		}.start();
	}
	
	/**
	 * Shift with the arrows zooms and turns the board, D starts demo mode and a turn thread if
	 * none is running, S toggles sound, space rolls like the button and Escape quits.
	 */
	public void keyPressed(KeyEvent event) {
		boolean isShift = event.isShiftDown();
		int keyCode = event.getKeyCode();

		if (keyCode == KeyEvent.VK_UP) {
			if (isShift) {
				zoomIn();
			}
		} else if (keyCode == KeyEvent.VK_DOWN) {
			if (isShift) {
				zoomOut();
			}
		} else if (keyCode == KeyEvent.VK_LEFT) {
			if (isShift) {
				turnLeft();
			}
		} else if (keyCode == KeyEvent.VK_RIGHT) {
			if (isShift) {
				turnRight();
			}
		} else if (keyCode == KeyEvent.VK_D) {
			demo = true;
			if (!playing) {
				play();
			}
		} else if (keyCode == KeyEvent.VK_S) {
			if (soundOn) {
				soundOn = false;
			} else {
				soundOn = true;
			}
		} else if (keyCode == KeyEvent.VK_SPACE) {
			waitingForDiceRoll = false;
		} else if (keyCode == KeyEvent.VK_ESCAPE) {
			leave();
		}
	}
	
	public void keyReleased(KeyEvent event) {}
	
	public void keyTyped(KeyEvent event) {
	}
	
	public void windowActivated(WindowEvent e) {}
	
	public void windowClosed(WindowEvent e) {}
	
	/**
	 * Sets the flags the turn loop checks, then exits at once with status 0.
	 */
	public void windowClosing(WindowEvent e) {
		gameOver = true;
		playing = false;
		System.exit(0);
	}
	
	public void windowDeactivated(WindowEvent e) {}
	
	public void windowDeiconified(WindowEvent e) {}
	
	public void windowIconified(WindowEvent e) {}
	
	public void windowOpened(WindowEvent e) {}
}
