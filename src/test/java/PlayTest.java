/*
 * Plays the game through key presses on top of Screens, reading the menu and level state by
 * reflection after each step. fight is the shared driver: it polls a done check and, between
 * polls, walks right when no wave is on, or turns toward the nearest target and fires. This lets
 * tests wait for level events without scripting positions. The tests cover menu cursor wrapping,
 * the two help pages, scrolling and waves, the weapon pickup and checkpoint, saving progress when
 * a level is cleared, and the AdLink form after losing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** Jobs 6, 7, 9, 11 and 12: the main menu, help, level play, level clear and losing. */
public class PlayTest extends Screens
{
	/**
	 * Walks right; in a wave, turns toward the nearest living enemy that can be hit and attacks,
	 * until done or the time is up.
	 */
	private boolean fight(long millis, Phone.Check done) throws Exception
	{
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;)
		{
			if (done.ok())
				return true;
			// With no level open or no wave active, one short tap right is made on each pass.
			if (level() == null || !flag("waveActive"))
			{
				Phone.tap(RIGHT);
				continue;
			}
			// nearest holds a signed distance from the player, and MAX_VALUE means no target was
			// found.
			int x = levelField("playerWorldX"), nearest = Integer.MAX_VALUE;
			int[] ex = (int[]) Phone.field(level(), "enemyX"), state = (int[]) Phone.field(level(), "enemyState");
			// States 0 and 4, and states of 7 and above, are not aimed at. Example: the player is
			// at x 100 with enemies at 80 and 130, giving -20 and 30, so nearest is -20.
			for (int i = 0; i < levelField("activeEnemies"); i++)
				if (state[i] != 0 && state[i] != 4 && state[i] < 7 && Math.abs(ex[i] - x) < Math.abs(nearest))
					nearest = ex[i] - x;
			// Turns only when the target lies on the side the player is not facing; a negative
			// distance means the left side.
			if (nearest != Integer.MAX_VALUE && (nearest < 0) != flag("facingLeft"))
				Phone.tap(nearest < 0 ? LEFT : RIGHT);
			Phone.tap(FIRE);
		}
		// One last check after the time has run out.
		return done.ok();
	}

	@Test
	public void menuCursorWrapsBeginStartsLevelOneAndQuitEnds() throws Exception
	{
		// Up from the first entry wraps to index 4, the last of five entries.
		Phone.key(UP);
		assertEquals(4, menuField("menuIndex"));
		Phone.key('8');
		assertEquals(0, menuField("menuIndex"));
		Phone.key('1');
		Phone.key('3');
		assertEquals(3, menuField("menuIndex"));
		Phone.key('7');
		Phone.key('9');
		assertEquals(0, menuField("menuIndex"));
		begin(0);
		assertEquals(1, levelField("level"));
		assertSame(music("bgMusic1"), music("currentMusic"));

		startToMenu();
		// From entry 0, Up wraps to the last entry, which is Quit.
		Phone.key(UP);
		Phone.key(SOFT_LEFT);
		assertTrue("Quit ends the MIDlet", Phone.waitFor(2000, Phone::closed));
	}

	@Test
	public void helpHasTwoPagesAndRightSoftKeyGoesBack() throws Exception
	{
		choose(3);
		assertEquals(1, menuField("screen"));
		assertEquals(0, menuField("helpPage"));
		// Down from the last of the two pages wraps back to page 0.
		Phone.key(DOWN);
		assertEquals(1, menuField("helpPage"));
		Phone.key(DOWN);
		assertEquals(0, menuField("helpPage"));
		Phone.key(UP);
		assertEquals(1, menuField("helpPage"));
		Phone.key(SOFT_RIGHT);
		assertEquals(0, menuField("screen"));
		// The cursor is still on entry 3, so confirming opens help again.
		Phone.key(FIRE);
		assertEquals("the centre key confirms, as the help says", 1, menuField("screen"));
	}

	@Test
	public void levelScrollsSpawnsWavesAndAttacksHit() throws Exception
	{
		begin(0);
		int x = levelField("playerWorldX");
		assertTrue("walks and the camera follows", fight(10000, () -> levelField("cameraX") > 0));
		assertTrue(levelField("playerWorldX") > x);
		assertTrue("the column flag spawns a wave", fight(20000, () -> flag("waveActive")));
		assertEquals(1, levelField("ownType"));
		assertTrue("attacks kill the wave", fight(30000, () -> !flag("waveActive")));
		assertEquals(0, levelField("remainingEnemies"));
	}

	@Test
	public void weaponPickupChangesThePlayerAndZeroHealthFallsBackToTheCheckpoint() throws Exception
	{
		begin(0);
		assertTrue(fight(20000, () -> flag("waveActive")));
		// Kept to compare against the checkpoint saved at the pickup.
		int health = levelField("health");
		// the wave's one enemy, while it waits, becomes a dropped type-3 weapon under the player
		((int[]) Phone.field(level(), "enemyVelocity"))[0] = 45;
		((int[]) Phone.field(level(), "enemyAttack"))[0] = 3;
		((int[]) Phone.field(level(), "enemyX"))[0] = levelField("playerWorldX");
		((int[]) Phone.field(level(), "enemyY"))[0] = levelField("playerY");
		((int[]) Phone.field(level(), "enemyState"))[0] = 8;
		assertTrue("the player takes the weapon's sheet", Phone.waitFor(2000,
				() -> Phone.field(level(), "playerSprite") != null && "/gfx/e3.png".equals(Phone.field(Phone.field(level(), "playerSprite"), "path"))));
		assertTrue(flag("hasCheckpoint"));
		// The pickup sets health to 1 and saves the earlier health as the checkpoint.
		assertEquals(1, levelField("health"));
		assertEquals(health, levelField("healthCheckpoint"));

		assertTrue(fight(30000, () -> flag("waveActive")));
		assertTrue("zero health drops the weapon", Phone.waitFor(30000, () -> !flag("hasCheckpoint")));
		// Losing the weapon restores the checkpoint health and the default sheet p2.
		assertEquals(health, levelField("health"));
		assertEquals("/gfx/p2.png", Phone.field(Phone.field(level(), "playerSprite"), "path"));
	}

	@Test
	public void clearingALevelSavesProgressForContinue() throws Exception
	{
		// Entry 1 is Continue; with empty record stores it opens level 1.
		begin(1);
		assertEquals("Continue with no progress starts level 1", 1, levelField("level"));
		assertTrue("level 1 is cleared", fight(120000, () -> flag("levelComplete")));
		// == holds only while the game plays the very winMusic player object.
		assertTrue(Phone.waitFor(3000, () -> music("currentMusic") == music("winMusic")));
		assertTrue("level 2 follows", Phone.waitFor(5000, () -> levelField("level") == 2));

		startToMenu();
		// The restart keeps the record stores, so Continue resumes at the saved level 2.
		begin(1);
		assertEquals(2, levelField("level"));
	}

	@Test
	public void losingEndsOnTheFreeTryForm() throws Exception
	{
		begin(0);
		// The player stops fighting once the wave starts, so the enemy can win.
		assertTrue(fight(20000, () -> flag("waveActive")));
		assertTrue("the enemy wins", Phone.waitFor(60000, () -> Phone.current() instanceof Form));
		Form f = (Form) Phone.current();
		assertEquals("AdLink", f.getTitle());
		// The last item of the form carries the free-try prompt.
		assertEquals("Want more free try?", ((StringItem) f.get(f.size() - 1)).getText());
		Phone.command("Exit");
		assertTrue(Phone.waitFor(2000, Phone::closed));
	}
}
