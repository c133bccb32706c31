import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/** Jobs 8 and 10: the music setting, kept across starts, and pausing a level. */
public class MusicTest
{
	static final int DOWN = -2, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	private Object canvas;

	@Before
	public void freshPhone() throws Exception
	{
		Phone.newRecordStore();
		startToMenu();
	}

	private void startToMenu() throws Exception
	{
		Phone.start();
		canvas = Phone.current();
		assertTrue(Phone.waitFor(5000, () -> Phone.field(canvas, "mainMenu") != null && (Boolean) Phone.field(canvas, "ready")));
	}

	private Object level() throws Exception
	{
		return Phone.field(canvas, "levelScreen");
	}

	private Player current() throws Exception
	{
		return (Player) Phone.field(Phone.gameClass("MusicPlayer"), "currentMusic");
	}

	private void beginLevel() throws Exception
	{
		Phone.key(SOFT_LEFT);
		assertTrue(Phone.waitFor(5000, () -> level() != null && !(Boolean) Phone.field(level(), "intro")));
	}

	/**
	 * Whether anything is drawn over the plain interface bar in the bottom right corner, where
	 * the "Pause" label stands (the health figure is left of it).
	 */
	private boolean pauseLabelDrawn() throws Exception
	{
		Image screen = Image.createImage(176, 208);
		level().getClass().getMethod("paint", Graphics.class).invoke(level(), screen.getGraphics());
		int[] rgb = new int[26 * 16];
		screen.getRGB(rgb, 0, 26, 150, 192, 26, 16);
		for (int p : rgb)
			if (p != rgb[0])
				return true;
		return false;
	}

	@Test
	public void pauseStopsTheMusicAndContinueStartsItAgain() throws Exception
	{
		beginLevel();
		Player music = current();
		assertEquals(Player.STARTED, music.getState());
		assertTrue("the Pause label shows while playing", pauseLabelDrawn());

		Phone.key(SOFT_RIGHT);
		assertTrue((Boolean) Phone.field(level(), "paused"));
		assertNotEquals(Player.STARTED, music.getState());
		Phone.key(SOFT_RIGHT);
		assertEquals(false, Phone.field(level(), "paused"));
		assertEquals(Player.STARTED, music.getState());

		Phone.key(SOFT_RIGHT);
		Phone.key(SOFT_LEFT);
		assertTrue("Menu returns to the main menu", Phone.waitFor(2000, () -> level() == null && Phone.field(canvas, "mainMenu") != null));
	}

	/** From the menu's first entry, opens the music setting. */
	private Object openSetting() throws Exception
	{
		Phone.key(DOWN);
		Phone.key(DOWN);
		Phone.key(SOFT_LEFT);
		Object menu = Phone.field(canvas, "mainMenu");
		assertEquals(2, Phone.field(menu, "screen"));
		return menu;
	}

	@Test
	public void musicOffIsKeptAcrossARestart() throws Exception
	{
		openSetting();
		Phone.key(SOFT_RIGHT);
		Phone.key('5');
		Phone.key(DOWN);
		Phone.key(DOWN);
		Phone.key(DOWN);
		beginLevel();
		assertNull("no level music", current());

		startToMenu();
		Phone.key(SOFT_RIGHT);
		Phone.key(SOFT_LEFT);
		beginLevel();
		assertNull("still no level music after a restart", current());
		Phone.key(SOFT_RIGHT);
		Phone.key(SOFT_LEFT);
		assertTrue(Phone.waitFor(2000, () -> Phone.field(canvas, "mainMenu") != null));
		openSetting();
		assertEquals("the setting shows Off", 1, Phone.field(Phone.gameClass("MainMenu"), "musicIndex"));
	}
}
