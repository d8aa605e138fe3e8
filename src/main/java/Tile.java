import java.awt.Image;

public final class Tile {

  private static int tileCount = 0;
  /**
   * 56 steps cover a full circle, about 6.43 degrees each.
   */
  private static final double angleIncrement = 360.0 / 56.0;

  public double locationX = 0.0;               // x location in 3D space
  public double locationY = 0.0;               // y location in 3D space
  public double locationZ = 0.0;               // z location in 3D space
  public int rotation = 0;                     // rotation about axis in 3D object
  public String imageFileName = null;          // image file name
  public Image image = null;
  public double direction = 0.0;
  public double angle = 0.0;                   // derived from the tile's creation order
  public boolean isIntersection = false;

  private int position = 0;                    // sequential position on board

  /**
   * Location arguments come in X, Z, Y order.
   */
  public Tile(double locationX, double locationZ, double locationY,
              String imageFileName, int rotation, int direction,
              boolean isIntersection) {
    this.locationX = locationX;
    this.locationY = locationY;
    this.locationZ = locationZ;
    this.imageFileName = imageFileName;
    this.rotation = rotation;
    this.direction = direction;
    this.isIntersection = isIntersection;

    // tileCount is shared and never reset, so angle depends on how many tiles were built earlier.
    // The first tile gets -135 and the 29th gets 45.
    angle = (tileCount * angleIncrement) - 135;
    tileCount++;
  }

}
