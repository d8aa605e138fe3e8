public final class Token {

  /**
   * Shared counter. Each new Token takes the next tokenNumber, starting at 0.
   */
  public static int tokenCount = 0;

  public int boardPosition = 0;
  public double locationX = 0.0;         // x location in 3D space
  public double locationY = 0.0;         // y location in 3D space
  public double locationZ = 0.0;         // z location in 3D space
  public String objectFileName = null;   // 3D object file name
  public String fullImageFileName = null;// full image file name
  public String name = null;             // object file name without extension
  public int stackHeight = 0;
  /**
   * Field initializers run before the constructor body, so a number is used up even if the
   * constructor then throws.
   */
  public int tokenNumber = tokenCount++; // identifier
  public int skipTurns = 0;              // number of times to skip turn

  public EventCard policeAmnesty = null;
  public EventCard pressAmnesty = null;

  public int score = 0;
  public boolean finished = false;
  public int place = 0;                  // place finished in
  public boolean isPlaying = true;

  /**
   * Location arguments come in X, Z, Y order.
   */
  public Token(int boardPosition, double locationX, double locationZ,
               double locationY, String objectFileName,
               String fullImageFileName) {
    this.boardPosition = boardPosition;
    this.locationX = locationX;
    this.locationY = locationY;
    this.locationZ = locationZ;
    this.objectFileName = objectFileName;
    this.fullImageFileName = fullImageFileName;
    // objectFileName must contain a dot, or substring throws StringIndexOutOfBoundsException. The
    // name ends at the first dot, so "car.big.obj" gives "car".
    name = objectFileName.substring(0, objectFileName.indexOf('.'));
  }

}
