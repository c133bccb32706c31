/*
 * Starts the application and gates it on a license status from AdLoader. Unless startApp sees the
 * "OK" or "TRIAL" literal, it shows an activation form with an optional ad link, a code field and
 * the PID. A correct code saves a record and starts the music and game canvas. Otherwise the
 * canvas starts at once. The static fields let AdForm and GameCanvas reach the MIDlet, the display
 * and the cached ad.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class game extends MIDlet implements CommandListener, ItemCommandListener 
{
	public static MIDlet midlet;
	public static Display display;
	public static AdInfo adInfo = null;
    	private Form f;
    	private TextField tf;
    	/**
    	 * Holds the license status from startApp; activation later derives the expected code from
    	 * it.
    	 */
    	private static String pid;
    	private Command adCommand = new Command("AdLink", Command.ITEM, 2),
    			activate = new Command("Activate", Command.ITEM, 2),
    			exit = new Command("Exit", Command.EXIT, 1);
	private MusicPlayer music = new MusicPlayer();
	private GameCanvas gameCanvas;
	
	public void startApp()
	{
		midlet=this;
		
		display=Display.getDisplay(this);
		
		pid = AdLoader.getLicenseStatus(true);
	
		if (pid != "OK" && pid != "TRIAL")
		{
			adInfo = AdLoader.fetchAd(pid);
			
			f = new Form("Activation");
			
			if (adInfo != null)
			{
				ImageItem item = new ImageItem(null, adInfo.image, ImageItem.LAYOUT_CENTER, null, Item.HYPERLINK);
				item.setItemCommandListener(this);
				item.setDefaultCommand(adCommand);
				f.append(item);
			}
			
			// Numeric and limited to 8 characters, so the size check in commandAction requires
			// exactly eight digits.
			tf = new TextField("Activation Code: ", "", 8, TextField.NUMERIC);
			
			f.append(tf);
	
			f.append(new StringItem(null, "PID: " + pid + "\n"));
			
			f.append("Like this product? Buy the activation code $0.99 from http://www.activation.example");
			
			f.addCommand(activate);
			
			f.addCommand(exit);
			
			f.setCommandListener(this);
			
		    	display.setCurrent(f);
		    
			// Returning here leaves the music and game canvas unloaded until a code is accepted.
			return;
		}
		// load the music and show the game canvas; a resumed MIDlet keeps its running one
		if (gameCanvas == null)
		{
			music.loadAll();
			gameCanvas=new GameCanvas(this);
		}
		MusicPlayer.resume();
		
		display.setCurrent(gameCanvas);
	}

	public void pauseApp() {}

	public void commandAction(Command command, Item item)
	{
		if (command == adCommand)
		{
			try
			{
				AdLoader.resetRecord();
				
				platformRequest(adInfo.url);
			}
			catch (Exception e) {}

			// destroyApp is empty, so notifyDestroyed is what actually ends the MIDlet.
			destroyApp(true);
			notifyDestroyed();
		}
	}
	
	public void commandAction(Command command, Displayable disp)
	{		
		if (command == activate)
		{
			if (tf.size() != 8)
			{
				Alert a = new Alert("Activation Code", "Activation Code should be 8 digits", null,AlertType.ERROR);
				
				a.setTimeout(3000);
				
				display.setCurrent(a);
				
				return;
			}
			
			String enteredCode = tf.getString();
		
			// The expected code is computed from the PID, so a match depends only on that status
			// string.
			String code = AdLoader.reduceDigits(pid);
	
			boolean flag = false;
			
			if (enteredCode.equals(code))
			{
				// Stores the PID, the code and the value 2 through AdLoader after a match.
				AdLoader.saveRecord(pid, code, 2);
				flag = true;
			}
			if (flag)
			{
				music.loadAll();
				
				MusicPlayer.resume();
				
				gameCanvas=new GameCanvas(this);
				display.setCurrent(gameCanvas);
				
				return;
			}
			else
			{
				Alert a = new Alert("Activation Code", "Invalid activation code", null, AlertType.ERROR);
				
				a.setTimeout(2000);
				
				display.setCurrent(a);
				
				return;
			}
		}
		if (command == exit)
		{			
			destroyApp(false);
			notifyDestroyed();
		}
	}

	public void destroyApp(boolean unconditional) {}

	/**
	 * Stops the music and closes the MIDlet.
	 */
	public final void exitGame()
	{
		// GameCanvas calls this when its loop exits, so the music is stopped before the MIDlet
		// closes.
		MusicPlayer.stop();
		
		destroyApp(false);
		notifyDestroyed();
	}
}
