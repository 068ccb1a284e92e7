/*
 * Static 2D text helpers for the 176x208 screen: outlined text made by stamping the string at
 * eight offsets under the main color, rounded labels and label images, the two-sided soft-key
 * footer, three-digit numbers from a digit sprite, message boxes around a Message, and newline
 * splitting into a fixed number of lines.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer
{
	/**
	 * One-pixel outline: the text is drawn in outlineColor at the eight neighbouring offsets, then
	 * once in textColor on top; font and color stay set afterwards.
	 */
	public static final void drawOutlinedText(Graphics g, String text, int x, int y, int anchor,
		Font font, int textColor, int outlineColor)
	{
		g.setFont(font);
		
		g.setColor(outlineColor);
		
		g.drawString(text, x - 1, y - 1, anchor);

		g.drawString(text, x + 1, y - 1, anchor);
		
		g.drawString(text, x - 1, y + 1, anchor);
		
		g.drawString(text, x + 1, y + 1, anchor);
		
		g.drawString(text, x, y - 1, anchor);
		
		g.drawString(text, x - 1, y, anchor);
		
		g.drawString(text, x, y + 1, anchor);
		
		g.drawString(text, x + 1, y, anchor);
		
		g.setColor(textColor);
		
		g.drawString(text, x, y, anchor);
	}
	
	/** Split the given string at each newline char. Returns count strings.
	Any extra elements will be blank strings.
	*/
	public static final String[] splitLines(String str, int count)
	{
		// Lines past count are dropped; e.g. "a\nb\nc" with count 2 gives {"a", "b"}, and "a" with
		// count 3 gives {"a", "", ""}.
		String[] lines = new String[count];
		int start = 0;
		int end = 0;
		
		for (int i = 0; i < count; i++)
		{
			end = str.indexOf('\n', start);

			if (end == -1)
			{
				lines[i] = str.substring(start);
				// Special case for last line, fill in empty string to rest
				for (int j = i + 1; j < count; j++) {
					lines[j] = "";
				}
				break;
			}
			else
			{
				lines[i] = str.substring(start, end);
				start = end + 1;
			}
		}
		
		return lines;
	}
	
	/**
	 * Image sized to the label text plus 5 pixels each side and 3 above and below, filled with
	 * bgColor, with the label drawn centered.
	 */
	public static final Image createLabelImage(String str, int bgColor)
	{
		int w = FontSet.labelFont.stringWidth(str) + 10;
		int h = FontSet.labelFont.getHeight() + 6;
		
		Image img = Image.createImage(w, h);
		Graphics g = img.getGraphics();
		
		g.setColor(bgColor);
		g.fillRect(0, 0, w, h);
		
		drawLabel(g, str, w / 2, h / 2);
		
		return img;
	}
	
	/**
	  Draws startStr and endStr aligned to the bottom left and bottom right
	  of the screen.
	*/
	
	public static final void drawFooter(Graphics g, String startStr, String endStr)
	{		
	// Leaves color white and font bodyFont; a null string skips its side, and both labels pass
	// through capitalize.
	g.setColor(0xffffff);
		
		g.setFont(FontSet.bodyFont);
		
		if (startStr != null)
		{
			g.drawString(capitalize(startStr), 3, 205, Graphics.LEFT | Graphics.BASELINE);
		}
		
		if (endStr != null)
		{
			g.drawString(capitalize(endStr), 173, 205, Graphics.RIGHT | Graphics.BASELINE);
		}		
	}
	
	/**
	 * Black rounded box with a 2-pixel border around a dark red fill, centered on (x, y) at the
	 * same size as createLabelImage; the text is white with a black outline, centered vertically
	 * with a 1-pixel downward shift.
	 */
	public static final void drawLabel(Graphics g, String str, int x, int y)
	{
		int w = FontSet.labelFont.stringWidth(str) + 10;
		int h = FontSet.labelFont.getHeight() + 6;
		
		int radius = 8;
		
		g.setColor(0);
		g.fillRoundRect(x - w / 2, y - h / 2, w, h, radius, radius);
		
		g.setColor(0x862920);
		g.fillRoundRect(x - w / 2 + 2, y - h / 2 + 2, w - 4, h - 4, radius, radius);
		
		drawOutlinedText(g, str, x, y - FontSet.labelFont.getHeight() / 2 + 1, Graphics.TOP | Graphics.HCENTER, 
			FontSet.labelFont, 0xffffff, 0);
	}
	
	/**
	 * Draws three digit frames, moving digits.x right by spacing twice, so digits.x ends 2 *
	 * spacing further right and callers must reset it. Below 100 the first frame is -1; e.g. 42
	 * draws -1, 4, 2 and 305 draws 3, 0, 5.
	 */
	public static final void drawNumber(Graphics g, int number, Sprite digits, int spacing)
	{
		if (number >= 100)
		{
			digits.frame = number / 100;
		} 
		else 
		{
			digits.frame = -1;
		}
		
		digits.draw(g);
		
		digits.x+=spacing;
		digits.frame = number % 100 / 10;
		digits.draw(g);
		
		digits.x+=spacing;
		digits.frame = number % 10;
		digits.draw(g);
	}
	
	/**
	 * First letter upper case, the rest lower; e.g. "bACK" becomes "Back", and an empty string
	 * stays empty.
	 */
	private static final String capitalize(String str)
	{
		return (str.length() > 0) 
			? str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase()
			: str;
	}
	
	/**
	 * The box spans the full width from 2 pixels above the message top to 2 below its height; the
	 * fill is drawn before the lines and the double black border after them.
	 */
	public static final void drawMessageBox(Graphics g, Message line)
	{							 
		
		// draw box background
		g.setColor(0x35110e);
		
		g.fillRoundRect(0, line.getTop() - 2, 176, line.totalHeight + 4, 8, 8);
		
		line.paintLines(g);
						
		// draw border for box
		g.setColor(0);
		
		g.drawRoundRect(1, line.getTop() - 2 + 1, 174, line.totalHeight + 4 - 2, 8, 8);
		g.drawRoundRect(0, line.getTop() - 2, 176, line.totalHeight + 4, 8, 8);
		
	}
	
}
