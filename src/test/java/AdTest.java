/*
 * Checks ad fetching and the ad link against the local HTTP ad server in stubs, run as a separate
 * JVM process and reached through the JVM's http proxy properties. Class setup starts the server
 * once, waits for its first output line so it is listening, and records the text of each platform
 * Message so selectTheAd can see which link the game asked to open. Before each test the record
 * stores are emptied and the proxy is pointed back at the server. One test points it at an unused
 * port instead, to see the forms open with no ad. Teardown stops the process and clears both proxy
 * properties.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Random;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

/** Jobs 4 and 5: ads fetched through the stand-in ad server, and the ad link. */
public class AdTest
{
	private static Process server;
	private static int port;
	/**
	 * Written by the Message listener and polled by selectTheAd through waitFor, so volatile keeps
	 * the write visible to the polling thread.
	 */
	private static volatile String requested;

	@BeforeClass
	public static void startAdServer() throws Exception
	{
		port = freePort();
		// Runs the server's single source file with this JDK's own launcher, headless so the
		// banner drawing needs no display.
		server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
				"stubs/AdServer.java", String.valueOf(port)).redirectErrorStream(true).start();
		// Blocks until the server prints the line it prints after server.start(), so no request
		// can arrive before it listens.
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		// Keeps only the latest message text; freshPhone nulls it so that an earlier test's
		// message cannot satisfy a later check.
		Message.addListener((level, title, text, e) -> requested = text);
	}

	@AfterClass
	public static void stopAdServer()
	{
		server.destroy();
		// Cleared so that later test classes in the same JVM do not send HTTP to a stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static int freePort() throws Exception
	{
		// Port 0 makes the OS pick an unused port; the socket is closed on return, leaving the
		// number for the caller to bind.
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	private static void proxy(int to)
	{
		// The server sees the full URL in the request line, so one local port answers every ad
		// host.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(to));
	}

	@Before
	public void freshPhone() throws Exception
	{
		Phone.newRecordStore();
		proxy(port);
		requested = null;
	}

	/**
	 * Returns null when the form has no ImageItem, which is how the tests tell that an ad was left
	 * out.
	 */
	private static ImageItem ad(Form f)
	{
		for (int i = 0; i < f.size(); i++)
			if (f.get(i) instanceof ImageItem)
				return (ImageItem) f.get(i);
		return null;
	}

	/** AdLoader.fetchAd with its roll fixed: a roll over 4 asks the first source first. */
	private static Object fetchAd(String rid, final int roll) throws Exception
	{
		// Loaded through the running MIDlet's loader, so the static changed here is the current
		// start's.
		Class<?> loader = Phone.gameClass("AdLoader");
		Field random = loader.getDeclaredField("random");
		random.setAccessible(true);
		// nextInt always returns roll - 1: roll 5 gives 4 and roll 4 gives 3.
		random.set(null, new Random()
		{
			public int nextInt()
			{
				return roll - 1;
			}
		});
		return loader.getMethod("fetchAd", String.class).invoke(null, rid);
	}

	@Test
	public void fetchAdReadsEitherSourceFirst() throws Exception
	{
		// A running MIDlet is needed for gameClass to find the game's class loader.
		Phone.start();
		Object first = fetchAd("LEABCDEFGH", 5);
		// The first source's link echoes the request's pid parameter, not the rid passed here.
		assertEquals("http://ad.qwapi.com/adserver/click?ad=1&pid=YOUR_QWAPI_PUBLISHER_ID", Phone.field(first, "url"));
		assertEquals(120, ((Image) Phone.field(first, "image")).getWidth());
		// the second source's banner comes with no length
		Object second = fetchAd("LEABCDEFGH", 4);
		// The second source's link echoes r.id, which is the rid passed in.
		assertEquals("http://adfonic.net/click?r.id=LEABCDEFGH", Phone.field(second, "url"));
		assertEquals(30, ((Image) Phone.field(second, "image")).getHeight());
	}

	@Test
	public void withNoAdServerBothFormsOpenWithoutAnAd() throws Exception
	{
		// Nothing listens on this fresh port, so every ad request fails to connect.
		proxy(freePort());
		Form f = Phone.thirdStart();
		assertEquals("Activation", f.getTitle());
		assertEquals(null, ad(f));
		Form more = (Form) Phone.gameClass("AdForm").getConstructor().newInstance();
		assertEquals(null, ad(more));
		// With no ad, AdForm holds only its one other item.
		assertEquals(1, more.size());
	}

	/**
	 * Selects the form's ad: the platform is asked to open its link, the MIDlet closes, and the
	 * next start is a trial start again.
	 */
	private static void selectTheAd(Form f) throws Exception
	{
		assertEquals(120, ad(f).getImage().getWidth());
		String url = (String) Phone.field(Phone.field(Phone.gameClass("game"), "adInfo"), "url");
		Phone.select(ad(f));
		// The game ending brings the launcher back as the current MIDlet.
		assertTrue(Phone.waitFor(2000, Phone::closed));
		assertTrue(Phone.waitFor(2000, () -> requested != null && requested.endsWith(url)));
		// GameCanvas rather than the Activation form shows that the start count kept in the record
		// store was reset.
		Phone.start();
		assertEquals("a trial start again", "GameCanvas", Phone.current().getClass().getName());
	}

	@Test
	public void adLinkOnTheActivationFormResetsTheTrialAndCloses() throws Exception
	{
		selectTheAd(Phone.thirdStart());
	}

	@Test
	public void adLinkOnTheFreeTryFormResetsTheTrialAndCloses() throws Exception
	{
		// Two starts use up the first and the trial start.
		Phone.start();
		Phone.start();
		Form more = (Form) Phone.gameClass("AdForm").getConstructor().newInstance();
		// Made current because select delivers the command with the current displayable.
		Phone.display().setCurrent(more);
		selectTheAd(more);
	}
}
