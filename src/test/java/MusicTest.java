/*
 * Checks the music setting and pausing through Screens, which starts the MIDlet to its main menu
 * before each test. pauseLabelDrawn paints the level screen into an offscreen image and looks for
 * any drawing in the bottom right corner. The first test pauses and resumes with the right soft
 * key, checking the player's state and the label, then pauses and restarts the MIDlet itself. The
 * second sets music Off, restarts with the record stores kept, and checks that levels stay silent
 * and the menu still shows Off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 8 and 10: the music setting, kept across starts, and pausing a level (and the MIDlet). */
public class MusicTest extends Screens
{
	/**
	 * Whether anything is drawn over the plain interface bar in the bottom right corner, where
	 * the "Pause" label stands (the health figure is left of it).
	 */
	private boolean pauseLabelDrawn() throws Exception
	{
		Image screen = Image.createImage(176, 208);
		level().getClass().getMethod("paint", Graphics.class).invoke(level(), screen.getGraphics());
		// The 26x16 patch at (150,192) reaches exactly the corner of the 176x208 screen: 150+26 =
		// 176 and 192+16 = 208.
		int[] rgb = new int[26 * 16];
		screen.getRGB(rgb, 0, 26, 150, 192, 26, 16);
		// A flat bar has every pixel equal to the first; any differing pixel means something was
		// drawn.
		for (int p : rgb)
			if (p != rgb[0])
				return true;
		return false;
	}

	@Test
	public void pauseStopsTheMusicAndContinueStartsItAgain() throws Exception
	{
		begin(0);
		// The same Player object is kept, so its state can be compared after pausing.
		Player music = (Player) music("currentMusic");
		assertEquals(Player.STARTED, music.getState());
		assertTrue("the Pause label shows while playing", pauseLabelDrawn());

		Phone.key(SOFT_RIGHT);
		assertTrue(flag("paused"));
		assertNotEquals(Player.STARTED, music.getState());
		Phone.key(SOFT_RIGHT);
		assertEquals(false, flag("paused"));
		assertEquals(Player.STARTED, music.getState());

		// Makes the lifecycle calls the platform makes when it suspends and resumes the MIDlet.
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		assertSame("a resumed MIDlet keeps its running level", canvas, Phone.current());

		Phone.key(SOFT_RIGHT);
		Phone.key(SOFT_LEFT);
		assertTrue("Menu returns to the main menu", Phone.waitFor(2000, () -> level() == null && menu() != null));
	}

	@Test
	public void musicOffIsKeptAcrossARestart() throws Exception
	{
		choose(2);
		assertEquals(2, menuField("screen"));
		Phone.key(SOFT_RIGHT);
		Phone.key('5');
		begin(0);
		assertNull("no level music", music("currentMusic"));

		// Restarts without emptying the record stores, so only what the game saved carries over.
		startToMenu();
		begin(0);
		assertNull("still no level music after a restart", music("currentMusic"));
		Phone.key(SOFT_RIGHT);
		Phone.key(SOFT_LEFT);
		assertTrue(Phone.waitFor(2000, () -> menu() != null));
		choose(2);
		assertEquals(2, menuField("screen"));
		assertEquals("the setting shows Off", 1, Phone.field(Phone.gameClass("MainMenu"), "musicIndex"));
	}
}
