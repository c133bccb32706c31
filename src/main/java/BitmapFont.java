import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text by clipping one cell out of a glyph sheet whose cells are glyphWidth by glyphHeight,
 * twelve per sheet row.
 */
public final class BitmapFont
{
	public int glyphWidth;
	public int glyphHeight;
	public int letterSpacing;
	public int lineHeight;
	private int maxY;
	private static String fontPath="/gfx/font_range.png";
	private Image fontImage;
	private boolean loaded;
	
	private int charsPerLine;
	
	public BitmapFont(int x, int y)
	{

		String[] back = {"Back","Menu","Pause"};

		String[][] over = {{"Level","Completed"},{"You","Lost"},{"Last level","Completed","","You win"}};

		String[] levels = {"The Magic Forest","The Village","The Valley","The Temple","The Secret Cave","The Palace","Locked"};

		String[] menu = {"Begin","Setting","Help","Credits","Quit","Vibreur","Yes","No","Ok","Back","Change"} ;

		String[] settings = {"Life"};

		String[][] help = {{"Move Your","Character","With","2 4 6 and 8"},{"Fire","with 5"},{"Retreat with","1 and 3"}} ;

		String[] help2 = {"Move your","character","with 4 and 6","Attack with 5","Retreat with","1 and 3"};

		String[] credits = {"Lead Programmer","Erik Holm","","Lead Designer","Paul Renard","","Project Manager","Marc Duval","","", "Kyushus Devils" , "is the exclusive","property of", "Bluebird Games 2004","","","Greetings","","Luc Moreau","","","","","","and You", "for playing","our games"};

		String[] charselect = {"Choose Character"} ;

		
		glyphWidth=13;				// width of one character
		glyphHeight=12;				// height of one character

		
		letterSpacing=9;				// the distance between each character
		lineHeight=17;					// the distance between each line
		

		loaded = false;
		charsPerLine=100;				// the maximum number of characters per line
		// The second constructor argument is the largest y at which a line is still drawn.
		maxY = y;
		
		// load font image
		try
		{
			fontImage = Image.createImage(fontPath);
	
			System.gc();
		}
		catch (Exception e)
		{
			System.out.println("ERROR: chargement des Images");
			e.printStackTrace();
			// On a failed load, loaded stays false and drawText draws nothing.
			return;
		}

		loaded = true;
	}

	/**
	 * Prints the given text.  all of it.
	 */
	public final void drawText(Graphics g, int x, int y, String str) {
		int length;					// length of str

	
		if (g==null)
			return;
			
		if (!loaded) return;

		/*
		**	LOOP THROUGH STRING AND DRAW EACH CHARACTER
		*/
		int lineX;				// for detecting line breaks
		int ascii;				// glyph index of character
		int placeX, placeY;		// where to put the char
		int charX, charY;		// where the char is in fontImg

		lineX=0;
		length=str.length();
		placeX=x;
		placeY=y;
		
		for (int n=0; n<length; n++) {
			ascii=str.charAt(n);

			// Letters map to cells 0 to 25 in either case, digits to 26 to 35, and anything else
			// to cell 0. For example '3' gives 3 + 26 = 29.
			if (ascii>='a' && ascii<='z') ascii-='a';
			else if (ascii>='A' && ascii<='Z') ascii-='A';
			else if (ascii>='0' && ascii<='9') ascii-='0'-26;
			else ascii=0;

			// check to see if we can actually see the char
			boolean printable=true;
			
			// Cell 29 is column 5, row 2, so its source offset is 65, 24 with 13 by 12 cells.
			charX=(ascii%12)*glyphWidth;		// find where the char begins inside the font image
			charY=(ascii/12)*glyphHeight;


			// Spaces, and lines above or below the drawable range, advance only 3 pixels and draw
			// nothing.
			if (str.charAt(n) == ' ' || placeY<-glyphHeight || placeY>maxY)
			{
				printable=false;
				placeX+=3;
			}

			if (printable)
			{
				
				// Drawing the whole sheet shifted by the cell position, clipped to one cell, shows
				// just that glyph.
				g.setClip(placeX, placeY, glyphWidth, glyphHeight);		// limit to 1 char
				g.drawImage(fontImage, placeX-charX, placeY-charY, 0);		// draw the glyph
	
				placeX+=letterSpacing;
			}

			lineX=lineX+1;

			// check to see if break line is needed
			if (lineX==charsPerLine) {
				lineX=0;
				placeX=x;
				placeY+=lineHeight;
			}
		}
	}
	
}
