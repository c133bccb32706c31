import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into a grid of equal frames, numbered row by row from the top-left.
 */
public final class SpriteSheet
{
	private int screenHeight;						// Height of the LCD screen, for measuring
	private int screenWidth;							// Width of the LCD screen, for measuring

	private Image image;				// Image data
	private String path;				// path where the image can be found
	private boolean loaded;			// has this been successfully loaded?

	public int columns=1;					// number of horizontal frames
	private int rows=1;					// number of vertical frames
	private int imageWidth=0;			// width of the whole image
	private int imageHeight=0;			// height of the whole image

	public int frameWidth=1;			// width of a single sprite frame
	public int frameHeight=1;			// height of a single sprite frame

	private int frameOffset=0;		// where to start
		
	public SpriteSheet(String path, int columns, int rows, boolean trans)
	{
		screenHeight = 208;
		screenWidth = 176;
		
		this.path = path;
		this.columns = columns;
		this.rows = rows;
		image = null;
		loaded = false;

		load();
	}

	/**
	 * Loads the image into memory.
	 */
	private boolean load()
	{
		try
		{
			image = Image.createImage(path);
			imageWidth = image.getWidth();
			imageHeight = image.getHeight();
			// Integer division: a 50-pixel-wide image with 3 columns gives 16-pixel frames. Zero
			// columns or rows throws here, and the catch leaves loaded false.
			frameWidth = imageWidth / columns;
			frameHeight = imageHeight / rows;
			loaded = true;
		}
		catch (Exception e)
		{
			loaded = false;
		}

		return loaded;
	}

	
	/**
	 * Draws the first frame aligned to the right edge of the screen, shifted by
	 * the given x offset, and vertically centered on the screen.
	 */
	public final void drawRightAligned(Graphics g, int x, int y, int frame) {
		// A failed load is retried on every draw call, so a missing file costs one load attempt
		// per frame.
		if (!loaded) load();
		if (!loaded) return;
		int cX;
		int cY;

		cX=0;
		cY=0;

		// move the frame to the right edge and center it vertically on the screen
		x+=-cX-frameWidth;
		// The y argument is replaced, centering the frame in the 208-pixel screen height. A
		// 48-pixel frame gets y 80.
		y=-cY+((screenHeight-frameHeight)/2);

		// x ends as x + screenWidth - frameWidth; with a 40-pixel frame and x 0 that is 136.
		x+=screenWidth;

		drawAt(g, x, y);
	}

	
	/**
	 * Draws the first frame to the x,y origin (top-left corner).
	 * @param g Screen device
	 * @param x Screen X-location of upper-left corner of frame
	 * @param y Screen Y-location of upper-left corner of frame
	 */
	public final void drawAt(Graphics g, int x, int y) {
		if (!loaded) load();
		if (!loaded) return;
		
		// set up the clipping region
		g.setClip(x, y, frameWidth, frameHeight);
		
		// find top-left corner of sprite, based on image
		int cX;
		// The frame is always 0 here, so the source offset is 0,0 and the top-left frame is drawn.
		if ((cX = 0%columns) < 0) cX=-cX;
		cX*=frameWidth;							// horizontal
		int cY = (0/columns)*frameHeight;		// vertical

		// put the frame in position on the screen
		g.drawImage(image, x-cX, y-cY, 0);
	}
	
	final void drawCentered(Graphics g, int x, int y, int frame)
	{
		// Halves round down: a 15-pixel frame is shifted by 7.
		int width = frameWidth >> 1;
		int height = frameHeight >> 1;
		drawFrame(g, x - width, y - height, frame);
	}

	/**
	 * Draws frame #<frame> to x,y origin (top-left corner).
	 * @param g Screen device
	 * @param x Screen x-location of upper-left corner of frame
	 * @param y Screen y-location of upper-left corner of frame
	 * @param frame The frame to display
	 */
	public final void drawFrame(Graphics g, int x, int y, int frame)
	{
		if (!loaded) load();
		if (!loaded) return;
		
		// set up the clipping region
		g.setClip(x, y, frameWidth, frameHeight);
		
		// find top-left corner of sprite, based on image
		int cX;
		// A negative frame gives a positive column but row 0 or below: frame -1 with 4 columns
		// maps to column 1, row 0.
		if ((cX = frame%columns) < 0) cX=-cX;
		cX*=frameWidth;									// horizontal
		// Frame 5 in a 4-column sheet is column 1, row 1.
		int cY = (frame/columns)*frameHeight;		// vertical

		// put the frame in position on the screen
		g.drawImage(image, x-cX, y-cY, Graphics.TOP|Graphics.LEFT);
	}

}
