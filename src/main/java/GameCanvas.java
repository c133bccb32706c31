import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is the graphical component to the game.  This class handles drawing, key input and
 * switching between the main menu and the levels.
 */
final class GameCanvas extends Canvas implements Runnable
{
	private game midlet;

	private MainMenu mainMenu = null;

	/*
	**	GAME VARIABLES
	*/
	private BitmapFont bitmapFont=new BitmapFont(176,208);
	private KeyState keys=new KeyState();
	private int frameCount=0;
	
	private GameScreen levelScreen = null;
	
	private boolean soundOn = true;

	/*
	**	VARIABLES TO COORDINATE THREADS
	*/
	private boolean ready=false;

	/*
	**	CONST. VALUES
	*/
	private static int levelSlot=1;
	/**
	 * Indexes into SaveData.si: slot 1 holds level progress and slot 2 the sound flag, stored in
	 * records 4 and 5.
	 */
	private static int soundSlot=2;

	private int currentLevel = 0;
		
	/**
	*	Image buffers handed to the level screen
	*/
	private Image[] frontImages = new Image[9];
	private Image[] backImages = new Image[9];

	/**
	 * paint counts this down from 10; run waits for 0 before loading anything.
	 */
	private int countdown=10;
	private boolean painting = false;

	/*
	**	CONSTRUCTOR
	*/
	public GameCanvas(game parentMidlet)
	{
		setFullScreenMode(true);

		/*
		**	LOAD DATA
		*/
		midlet=parentMidlet;

		Thread thread=new Thread(this);
		thread.start();
	}

	/**
	* 	Translates the key pressed event into a change on the keystate object
	* 	@param	code	Literal keycode of the pressed key
	*/
	public final void keyPressed(int code) {
		// Arrow codes and keypad digits 2, 8, 4 and 6 both set the direction flag and the matching
		// digit flag.
		if (code==-1||code==50) {
			keys.upKey=true;
			keys.digitKeys[2]=true;
		}

		if (code==-2||code==56) {
			keys.downKey=true;
			keys.digitKeys[8]=true;
		}

		if (code==-3||code==52) {
			keys.leftKey=true;
			keys.digitKeys[4]=true;
		}
		if (code==-4||code==54) {
			keys.rightKey=true;
			keys.digitKeys[6]=true;
		}

		if (code==-6) {
			keys.softKeyLeft=true;
		}
		if (code==-7) {
			keys.softKeyRight=true;
		}

		if (code==-5) {
			keys.fireKey=true;
		}

		// Codes 48 to 57 are keypad digits 0 to 9 and index digitKeys directly.
		if (code>=48 && code<=57) {
			keys.digitKeys[code-48]=true;
		}
	}

	/**
	* 	Translates the key released event into a change on the keystate object
	* 	@param	code	Literal keycode of the released key
	*/	
	public final void keyReleased(int code) {
		if (code==-1||code==50) {
			keys.upKey=false;
			keys.digitKeys[2]=false;
		}

		if (code==-2||code==56) {
			keys.downKey=false;
			keys.digitKeys[8]=false;
		}

		if (code==-3||code==52) {
			keys.leftKey=false;
			keys.digitKeys[4]=false;
		}
		if (code==-4||code==54) {
			keys.rightKey=false;
			keys.digitKeys[6]=false;
		}

		if (code==-6) {
			keys.softKeyLeft=false;
		}
		if (code==-7) {
			keys.softKeyRight=false;
		}

		if (code==-5) {
			keys.fireKey=false;
		}

		if (code>=48 && code<=57) {
			keys.digitKeys[code-48]=false;
		}
	}

	/**
	 * Loops and sleeps and uses up processor time and... loops.
	 */
	public final void run() {
		int selectedLevel;

		/*
		**	WAIT FOR THE STARTUP COUNTDOWN
		*/
		while (countdown!=0)
		{
			repaint();
			frameDelay(50);
		}
		
		//no sound is a 'soundSlot' integer of 13
		soundOn = readSlot(soundSlot) != 13;
		MusicPlayer.setEnabled(soundOn);
		
		/**
		 * Create the image buffers
		 */
		for (int i=0;i<9;i++)
		{
			// The buffers are made once and handed to every level screen.
			frontImages[i] = Image.createImage(24,144);
			backImages[i] = Image.createImage(24,48);
		}

		int currentProgress = readSlot(levelSlot);
				
		int loop = 1;
		boolean mainMenuScreen = true;
		boolean levelScreenVisible = false;
		
		/*
		 * Create the main menu object
		 */
		mainMenu = new MainMenu(keys, currentProgress);
		mainMenu.soundOn = soundOn;
		
		ready=true;
		
		while (loop != 0) {
		
			/**
			 * While the main menu is displayed...
			 */
			while (mainMenuScreen) {
				
				// The sound flag is written to the store only when the menu's value differs.
				if (soundOn != mainMenu.soundOn)
				{
					soundOn = mainMenu.soundOn;
					if (soundOn)
						writeSlot(1,soundSlot);
					else
						writeSlot(13,soundSlot);
				}
				/**
				 * If the main menu is telling the game to exit, exit the game
				 */
				if (!mainMenu.update())
				{
					if (mainMenu.quitRequested)
					{
						/*
						 * If the game is exiting, break out of all loops!
						 */
						mainMenuScreen = false;
						loop = 0;
					} else {
						/*
						 * Drop the main menu and let the GC reclaim it
						 */
						ready=false;
						mainMenuScreen = false;
						
						selectedLevel = mainMenu.selectedLevel;
						
						/**
						 * Load the options - Sound !!!
						 */
						soundOn = mainMenu.soundOn;
						
						mainMenu = null;
						System.gc();						
						
						/*
						 * Load the level screen
						 */
						levelScreen = new GameScreen(selectedLevel, 2, 176, 208, keys, bitmapFont, soundOn, frontImages, backImages, this);
						currentLevel = selectedLevel;
						levelScreenVisible = true;
						MusicPlayer.play(MusicPlayer.bgMusic1,true);
						ready = true;
					}
				}
				
				repaint();
				frameDelay(50);
			}
			
			while (levelScreenVisible)
			{
				if (levelScreen != null)
				{
					/*
					**	CHECK FOR LEVEL CHANGES
					*/
					if (levelScreen.level-1 > currentProgress) { writeSlot(currentProgress=levelScreen.level-1,levelSlot); }
				
					if (!levelScreen.update())
					{
						// A completed level keeps its screen object and drops only the two
						// sprites; the loop keeps updating it.
						if (levelScreen.levelComplete)
						{
							levelScreen.ownSprite = null;
							levelScreen.otherSprite = null;
							System.gc();
						}
						else 
						{
							levelScreen = null;
							System.gc();
							
							levelScreenVisible = false;
							mainMenuScreen = true;
			
							/*
							 * Begin the main menu activity!
							 */
							mainMenu = new MainMenu(keys, currentProgress);
							mainMenu.soundOn = soundOn;
						}
					}
					
					if (levelScreen!=null)
					{
						// At level 6 the game returns to the menu once the camera passes 2200.
						if (levelScreen.level==6 && levelScreen.cameraX>1971) {
							if (levelScreen.cameraX>2200) {
								levelScreen = null;
								System.gc();
								
								levelScreenVisible = false;
								mainMenuScreen = true;
								
								/*
								 * Begin the main menu activity!
								 */
								mainMenu = new MainMenu(keys, currentProgress);
								mainMenu.soundOn = soundOn;
							}
						}	
					}
				}

				repaint();
				frameDelay(50);
			}
		}
		// Reached only after the menu's quit entry ends the outer loop.
		midlet.exitGame();		
	}

	/**
	 * Sleeps for one frame (50 milliseconds).
	 * @param delay	requested delay, not used
	 */
	public static void frameDelay(int delay)
	{
		// Always sleeps 50 ms, capping the loop at about 20 updates per second.
		try {
		// Sleep until the next frame
		Thread.sleep(50);
		} catch(InterruptedException ex) {
		}
	}
	
	private static void writeSlot(int data, int slot)
	{
		// Each call opens the store through a new SaveData, so a later readSlot sees this write.
		SaveData s = new SaveData();
		s.setValue(slot,data);
		s.saveDirty();
		
		s = null;
		System.gc();
	}
	
	private static int readSlot(int slot)
	{
		SaveData s = new SaveData();
		int i = s.si[slot];	
		
		s = null;
		System.gc();

		return i;
	}
	
	/**
	 * Draws the game's canvas to the screen.
	 * @param g Screen graphics object to draw to.
	 */
	public final void paint(Graphics g)
	{
		painting = true;

		/*
		**	COUNTDOWN
		*/
		if (countdown==10) {
			g.setColor(0x00FFFFFF);			// reset background to white
			g.fillRect(0,0,176,208);
		}

		if (countdown!=0) {
			countdown-=1;
			painting = false;
			return;
		}

		/*
		**	EXIT IF LOADING HAS NOT COMPLETED
		*/
		if (!ready) return;

		/*
		**	TELL SCREEN WHAT TO DO
		*/
		// Each screen is read once, so the game thread can drop it while this paint runs.
		// draw the main menu of it is current
		MainMenu menu = mainMenu;
		if (menu != null) menu.render(g);

		// draw the level screen if loaded
		GameScreen screen = levelScreen;
		if (screen != null) screen.paint(g);

		frameCount+=1;
		painting = false;
	}
}
