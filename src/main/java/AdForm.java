/*
 * Shows an ad screen: when the license status is not the "OK" literal and no ad is cached yet, it
 * fetches one into the shared game.adInfo. If an ad exists, its image becomes a hyperlink item
 * whose default command resets the record, opens the ad URL and closes the MIDlet. The form-level
 * Exit command only closes the MIDlet.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

/**
 * This just displays an ad for the application and waits for the user to respond in kind.
 */
public final class AdForm extends Form implements CommandListener, ItemCommandListener
{
	private Command linkCommand;
	
	private Command exitCommand;
	
	public AdForm()
	{
		super("AdLink");
		
		String status = AdLoader.getLicenseStatus(false);
		// Fetches only when game.adInfo is null, so an ad already loaded at startup is reused.
		if (status != "OK")
			if (game.adInfo == null)
				game.adInfo = AdLoader.fetchAd(status);

		linkCommand = new Command("AdLink", Command.ITEM, 2);
		
		exitCommand = new Command("Exit", Command.EXIT, 1);
		
		if (game.adInfo != null)
		{
			ImageItem item = new ImageItem(null, game.adInfo.image, ImageItem.LAYOUT_CENTER, null, Item.HYPERLINK);
			
			item.setItemCommandListener(this);
			item.setDefaultCommand(linkCommand);
			append(item);
		}
		
		append("Want more free try?");
		
		addCommand(exitCommand);
		
		setCommandListener(this);
	}
	
	public final void commandAction(Command cmd, Item item)
	{
		if (cmd == linkCommand)
		{
			try
			{
				AdLoader.resetRecord();
				
				game.midlet.platformRequest(game.adInfo.url);
			}
			catch (Exception e) {}
			
			// Runs even if resetting or the platform request threw, because those exceptions are
			// swallowed.
			game.midlet.notifyDestroyed();
		}
	}	

	public final void commandAction(Command cmd, Displayable disp)
	{
		if (cmd == exitCommand)
		{
			game.midlet.notifyDestroyed();
		}
	}
}
