/*
 * Checks the licence check made at each start, using record stores emptied before every test. The
 * first two starts play (GameCanvas), and the third shows the Activation form with a PID line and
 * a code field. Rejected codes are checked by the Alert's text, then by waiting for the same form
 * to come back before the next attempt. Exit from the form ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/** Jobs 2 and 3: the licence check at start, and the Activation form. */
public class StartTest
{
	@Before
	public void freshPhone() throws Exception
	{
		Phone.newRecordStore();
	}

	@Test
	public void firstAndTrialStartsPlayThenTheActivationFormShows() throws Exception
	{
		Phone.start();
		assertEquals("GameCanvas", Phone.current().getClass().getName());
		Phone.start();
		assertEquals("GameCanvas", Phone.current().getClass().getName());
		Phone.start();
		Form f = (Form) Phone.current();
		assertEquals("Activation", f.getTitle());
		String pid = null;
		// The PID line is the StringItem whose text begins with "PID: "; the last such item wins.
		for (int i = 0; i < f.size(); i++)
			if (f.get(i) instanceof StringItem && ((StringItem) f.get(i)).getText().startsWith("PID: "))
				pid = ((StringItem) f.get(i)).getText().trim();
		// Requires LE followed by eight capital letters, and shows the text found when it fails.
		assertTrue(pid, pid.matches("PID: LE[A-Z]{8}"));
	}

	/**
	 * Fails the test at once if the form has no TextField.
	 */
	private static TextField codeField(Form f)
	{
		for (int i = 0; i < f.size(); i++)
			if (f.get(i) instanceof TextField)
				return (TextField) f.get(i);
		throw new AssertionError("no code field");
	}

	@Test
	public void activationRefusesShortAndWrongCodesAndExitCloses() throws Exception
	{
		Form f = Phone.thirdStart();
		// Four digits break the eight-digit length rule.
		codeField(f).setString("1234");
		Phone.command("Activate");
		assertTrue(Phone.waitFor(1000, () -> Phone.current() instanceof Alert));
		assertEquals("Activation Code should be 8 digits", ((Alert) Phone.current()).getString());
		// The Alert returns to this same form object, which is why identity is compared.
		assertTrue("the form comes back after the alert", Phone.waitFor(5000, () -> Phone.current() == f));

		// The right length but not a valid code, so a different message is expected.
		codeField(f).setString("00000000");
		Phone.command("Activate");
		assertTrue(Phone.waitFor(1000, () -> Phone.current() instanceof Alert));
		assertEquals("Invalid activation code", ((Alert) Phone.current()).getString());
		assertTrue(Phone.waitFor(5000, () -> Phone.current() == f));

		Phone.command("Exit");
		assertTrue(Phone.waitFor(2000, Phone::closed));
	}
}
