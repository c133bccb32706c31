import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MainMenu
{
	public boolean soundOn;

	public int selectedLevel;
	
	private SpriteSheet background;
	private SpriteSheet falchionIcon;
	private SpriteSheet playIcon;
	private SpriteSheet continueIcon;
	private SpriteSheet helpIcon;
	private SpriteSheet settingsIcon;
	private SpriteSheet exitIcon;

	public boolean quitRequested;
	
	private int unlockedLevels;
	
	private int menuIndex;
	
	private Font font;
	
	private int helpPage;
	private int screen;

	/**
	 * Cursor y for each of the five menu entries, indexed by menuIndex 0 to 4.
	 */
	private static int[] menuY={93,110,130,150,170};

	private static String[][] helpTexts={{"==About==", "Fighting for peace and freedom"}, {"==Key==", "Left Key: confirm", "Right Key: return/pause", "Key 5: Fire", "Centry Key: confirm"}};

	private static int musicIndex= 0;
	/**
	 * musicIndex 0 means music on and 1 off; being static, the choice carries over to the next
	 * MainMenu.
	 */
	private static String[] musicLabels= {"Music                  On", "Music                   Off" };
	
	private KeyState keys;
	
	/**
	* 	Creates a new Main Menu, with everything needed to initialize the main menu (duh).
	* 	@param	keyState	The KeyState object holding all the game key information
	* 	@param	unlockedLevels	The stored level progress
	*/
	
	public MainMenu(KeyState keyState, int unlockedLevels)
	{
		selectedLevel = 1;
		helpPage = 0;
		this.unlockedLevels =  unlockedLevels;
		keys = keyState;
		screen = 0;

		menuIndex = 0;
		soundOn = false;
		quitRequested = false;
		
		font = Font.getDefaultFont();

		falchionIcon = new SpriteSheet("/gfx/falchion.png", 1, 1,true);
		background = new SpriteSheet("/gfx/menu.png", 1, 1,true);
		playIcon = new SpriteSheet("/gfx/play.png", 1, 1,true);
		continueIcon = new SpriteSheet("/gfx/continue.png", 1, 1,true);
		helpIcon = new SpriteSheet("/gfx/help.png", 1, 1,true);
		settingsIcon = new SpriteSheet("/gfx/set.png", 1, 1,true);
		exitIcon = new SpriteSheet("/gfx/exit.png", 1, 1,true);
	}
	
	/**
	 * Renders the main menu screen to the Graphics object provided
	 */
	public final void render(Graphics g)
	{
		// screen 0 is the main list, 1 the help pages, 2 the music setting.
		switch (screen)
		{
		case 0:
			background.drawAt(g, 0,0);
			
			falchionIcon.drawAt(g, 50, menuY[menuIndex]);
			playIcon.drawAt(g, 77, 96 );
			continueIcon.drawAt(g,65, 113);
			settingsIcon.drawAt(g,77, 133);
			helpIcon.drawAt(g,77, 153);
			exitIcon.drawAt(g,77, 173);
			break;
		case 1:
			
			int lineH;
			int iM;

			// Clear screen
			g.setFont(Font.getDefaultFont());
			g.setColor(0x00000000);
			g.fillRect(0,0,176,220);
			g.setColor(0x00FFFFFF);

			// Draw help text
			lineH = font.getHeight()+5;
			iM = helpTexts[helpPage].length-1;
			for (int n=0;n<=iM;n++)
				g.drawString(helpTexts[helpPage][n],10,10+(lineH*n),Graphics.TOP|Graphics.LEFT);

			break;
		case 2:

			g.setColor(0x00000000);
			g.fillRect(0,0,176,220);
			g.setColor(0x00FFFFFF);
			
			// Draw music text
			g.drawString(musicLabels[musicIndex],35,73,Graphics.TOP|Graphics.LEFT) ;

			// Draw the commands
			g.drawString("Modify",176,220,Graphics.BOTTOM|Graphics.RIGHT);
			g.drawString("Confirm",0,220,Graphics.BOTTOM|Graphics.LEFT);
		}
	}
	
	/**
	 * Updates the main menu state from the current key input.
	 * @return	false when the main menu needs to be closed, true otherwise.
	 */
	public final boolean update()
	{
		boolean up,down,fire,ret;
			
		up = false;
		// Digits 1 to 3 also count as up and 7 to 9 as down.
		up |= keys.upKey|keys.digitKeys[1]|keys.digitKeys[2]|keys.digitKeys[3];
		
		down = false;
		down |= keys.downKey|keys.digitKeys[7]|keys.digitKeys[8]|keys.digitKeys[9];
		
		fire = false;
		fire |= keys.softKeyLeft|keys.digitKeys[5]|keys.fireKey;
		
		ret = keys.softKeyRight;
	
		
		/*
		**	CLEAR THE KEY STATES
		*/
		for (int i=0;i<10;i++) {
			keys.digitKeys[i]=false;
		}
		
		keys.upKey=false;
		keys.downKey=false;
		keys.leftKey=false;
		keys.rightKey=false;
		keys.softKeyLeft=false;
		keys.softKeyRight=false;
		keys.fireKey=false;
		
		switch (screen)
		{
		case 0:
			// The cursor wraps: up from 0 goes to 4, down from 4 goes to 0.
			if (up)
				if (--menuIndex == -1)
					menuIndex = 4;
			
			if (down)
				if (++menuIndex == 5)
					menuIndex = 0;
	
			if (fire)
			{
				switch (menuIndex)
				{
				case 3:
					screen=1;
					break;
				case 0:
					selectedLevel = 1;
					return(false);
				case 1:
					// unlockedLevels 0 to 4 map to levels 1 to 5; any other value keeps
					// selectedLevel at 1, as set in the constructor.
					if (unlockedLevels == 0)
						selectedLevel = 1;
					else if (unlockedLevels == 1)
						selectedLevel = 2;
					else if (unlockedLevels == 2)
						selectedLevel = 3;
					else if (unlockedLevels == 3)
						selectedLevel = 4;
					else if (unlockedLevels == 4)
						selectedLevel = 5;
					if (selectedLevel > 5)
						selectedLevel = 1;
					return(false);
				case 2:
					//open settings screen
					screen=2;
					musicIndex = soundOn ? 0 : 1;
					break;
				case 4:
					quitRequested = true; 
					return(false);
				}
			}
			break;
		case 1:
			if (up)
				if (--helpPage==-1)
					helpPage=helpTexts.length-1;
	
			if (down)
				if (++helpPage==helpTexts.length)
					helpPage=0;
	
			if (ret)
				screen=0;
			break;
			
			//If modifying one of the game settings, do these actions
		case 2:
			// On the settings screen the right soft key toggles the value and fire confirms it.
			if (ret)
				if (++musicIndex == 2)
					musicIndex=0;
			
			if (fire)
			{	
				screen = 0;
				soundOn = musicIndex == 0;
				// Apply the chosen music setting
				if (musicIndex == 0)
				{
					MusicPlayer.stop();
					MusicPlayer.setEnabled(true);
				}
				else
				{
					MusicPlayer.setEnabled(false);
				}
			}
	
		}
		
		// false comes only from the main list, to start a level or to quit.
		return(true);
	}
}
