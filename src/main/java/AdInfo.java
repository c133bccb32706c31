import javax.microedition.lcdui.Image;

/**
 * Just an object to hold the information and image related to an ad
 */
public final class AdInfo {
	
	public String url;
	
	public Image image;
	
	/**
	 * Both values are kept exactly as passed; null is not checked.
	 */
	public AdInfo(String url, Image image)
	{
		this.url = url;
		this.image = image;
	}
}
