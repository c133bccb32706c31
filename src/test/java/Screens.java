import static org.junit.Assert.assertTrue;

import org.junit.Before;

/**
 * The game canvas of a first start, with its menu and level screen as GameCanvas holds them, for
 * the tests that play.
 */
abstract class Screens
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	Object canvas;

	@Before
	public void firstStart() throws Exception
	{
		Phone.newRecordStore();
		startToMenu();
	}

	void startToMenu() throws Exception
	{
		Phone.start();
		canvas = Phone.current();
		assertTrue("the main menu shows", Phone.waitFor(5000, () -> menu() != null && (Boolean) Phone.field(canvas, "ready")));
	}

	Object menu() throws Exception
	{
		return Phone.field(canvas, "mainMenu");
	}

	int menuField(String name) throws Exception
	{
		return (Integer) Phone.field(menu(), name);
	}

	Object level() throws Exception
	{
		return Phone.field(canvas, "levelScreen");
	}

	int levelField(String name) throws Exception
	{
		return (Integer) Phone.field(level(), name);
	}

	boolean flag(String name) throws Exception
	{
		return (Boolean) Phone.field(level(), name);
	}

	Object music(String name) throws Exception
	{
		return Phone.field(Phone.gameClass("MusicPlayer"), name);
	}

	/** Moves the menu's cursor down to the entry and confirms it. */
	void choose(int menuIndex) throws Exception
	{
		while (menuField("menuIndex") != menuIndex)
			Phone.key(DOWN);
		Phone.key(SOFT_LEFT);
	}

	void begin(int menuIndex) throws Exception
	{
		choose(menuIndex);
		assertTrue("a level opens", Phone.waitFor(5000, () -> level() != null && !flag("intro")));
	}

}
