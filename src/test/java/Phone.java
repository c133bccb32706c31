import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Config;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet the way MicroEmulator does, headless and in-process, and hands it keys and
 * commands through the emulator's own DisplayAccess. Each start loads the game's classes afresh,
 * as a phone does; the record stores are files (under the user.home that the build sets), so they
 * outlast a restart as a phone's do.
 */
final class Phone
{
	/** Empties the record stores, as on a phone the game was never started on. */
	static void newRecordStore() throws Exception
	{
		File[] suites = Config.getConfigPath().listFiles();
		for (int i = 0; suites != null && i < suites.length; i++)
			if (suites[i].getName().startsWith("suite-"))
				for (File store : suites[i].listFiles())
					Files.delete(store.toPath());
	}

	static void start() throws Exception
	{
		Headless.main(new String[] {"--rms", "file", "--appclasspath", new File("target/classes").getAbsolutePath(),
				"--appclassloader", "relaxed", "game"});
		for (int i = 0; i < 100 && current() == null; i++)
			Thread.sleep(50);
	}

	/** Three starts on a fresh record store: the first, the trial, then the Activation form. */
	static Form thirdStart() throws Exception
	{
		start();
		start();
		start();
		return (Form) current();
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current()
	{
		return display().getCurrent();
	}

	/** True once the game has ended and MicroEmulator's launcher is the running MIDlet again. */
	static boolean closed()
	{
		return MIDletBridge.getCurrentMIDlet().getClass().getName().endsWith("Launcher");
	}

	/** Presses and releases a key, held long enough for the game loop (50 ms a frame) to see it. */
	static void key(int code) throws Exception
	{
		press(code, 120);
	}

	/** Presses and releases a key within about one frame, so that a step is about one move. */
	static void tap(int code) throws Exception
	{
		press(code, 60);
	}

	private static void press(int code, int millis) throws Exception
	{
		display().keyPressed(code);
		Thread.sleep(millis);
		display().keyReleased(code);
		Thread.sleep(60);
	}

	/** Selects the soft-key command with this label, the focused item's commands included. */
	static void command(String label) throws Exception
	{
		Displayable d = current();
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		for (Object c : (Vector<?>) m.invoke(d))
			if (((Command) c).getLabel().equals(label))
			{
				display().commandAction((Command) c, d);
				return;
			}
		throw new AssertionError("no command " + label + " on " + d);
	}

	/** A class of the running MIDlet's own (its statics are that start's). */
	static Class<?> gameClass(String name) throws Exception
	{
		return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(name);
	}

	/**
	 * Selects an item, as a phone does when its select key is pressed on it: its default command
	 * goes to its ItemCommandListener. (MicroEmulator 2.0.4 never moves the focus to an ImageItem,
	 * so the command is delivered here as the device delivers item commands.)
	 */
	static void select(Item item) throws Exception
	{
		Method wrap = Command.class.getDeclaredMethod("getItemCommand", Item.class);
		wrap.setAccessible(true);
		display().commandAction((Command) wrap.invoke(field(item, "defaultCommand"), item), current());
	}

	/** Reads a field of the game's own objects (their classes are the MIDlet's, loaded per start). */
	static Object field(Object o, String name) throws Exception
	{
		for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass())
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o instanceof Class ? null : o);
			}
			catch (NoSuchFieldException e) {}
		throw new AssertionError("no field " + name);
	}

	/** Waits up to the given time for the condition, checking every 50 ms. */
	static boolean waitFor(long millis, Check check) throws Exception
	{
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50))
			if (check.ok())
				return true;
		return check.ok();
	}

	interface Check
	{
		boolean ok() throws Exception;
	}
}
