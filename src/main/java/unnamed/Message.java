/*
 * Wraps a string into lines that fit a pixel width and draws them, optionally clipped, scrolled
 * and with a proportional scroll bar. The constructor and setScrollBarVisible both rerun wrapText,
 * which fills lines and recomputes totalHeight. paintScrolled temporarily shifts y and delegates
 * to paintLines, which draws only rows inside the current clip.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Message {
	public static final byte ALIGNMENT_MIDDLE = 0;
	public static final byte ALIGNMENT_LEFT = 1;
	public static final byte ALIGNMENT_RIGHT = 2;
	private static final int ADDITIONAL_HEIGHT_TOP = 1;
	private static final int LINE_SPACING = 0;
	private boolean visible = true;
	private int x;
	private int y;
	private int width;
	public int totalHeight;
	private String[] lines;
	private String text;
	private Font font;
	private int color;
	private int highlightColor;
	private boolean highlighted = false;
	private boolean scrollBarVisible = false;
	private byte alignment = ALIGNMENT_MIDDLE;

	public Message(int pX, int pY, int pWidth, int pTotalHeight, String pText, Font pFont, int pColor) {
		this.x = pX;
		this.y = pY;
		this.width = pWidth;
		this.totalHeight = pTotalHeight;
		this.text = pText;
		this.font = pFont;
		this.color = pColor;
		this.wrapText();
	}

	public final void setScrollBarVisible(boolean pScrollBarVisible) {
		if (pScrollBarVisible == this.scrollBarVisible)
			return;
		// Reserves 3 pixels at the right for the bar that paintScrolled draws at x + width, then
		// rewraps the text to the new width.
		if (pScrollBarVisible)
			this.width -= 3;
		else
			this.width += 3;
		this.wrapText();
		this.scrollBarVisible = pScrollBarVisible;
	}

	public final int getTop() {
		return this.y - 2;
	}

	public final void setHighlightColor(int pHighlightColor) {
		this.highlightColor = pHighlightColor;
		this.highlighted = true;
	}

	// Splits the text into lines at spaces and line breaks so that each line fits the width.
	private void wrapText() {
		if (this.text != null) {
			Vector lineStack = new Vector();
			int textLen = this.text.length();
			int textLineBeginIndex = 0;
			int currentChar = 0;
			int lastSpaceIndex = 0;
			int totalSpaces = 0;
			String textLine1 = null;
			while (currentChar <= textLen) {
				boolean isSpace = false;
				if (currentChar < textLen) {
					if (this.text.charAt(currentChar) == ' ') {
						isSpace = true;
					} else if (this.text.charAt(currentChar) != '\n')
						 {
						currentChar++;
						continue;
					}
				}
				String textLine2;
				// Width is measured only at a space, a line break or the end of the text, against
				// width minus 4; for example, a width of 100 overflows once a segment reaches 96
				// pixels.
				if (this.font.stringWidth(this.text.substring(textLineBeginIndex, currentChar)) >= this.width - ADDITIONAL_HEIGHT_TOP - 3)
					 {
					// With an earlier space on the line, the break falls there: at a space the
					// next line starts after that earlier space, while at a line break or the end
					// the overflowing last word becomes a second line emitted together with the
					// first.
					if (totalSpaces > 0) {
						if (isSpace) {
							textLine2 = this.text.substring(textLineBeginIndex, lastSpaceIndex);
							textLineBeginIndex = lastSpaceIndex + 1;
							lastSpaceIndex = currentChar;
							totalSpaces = 1;
						} else {
							textLine1 = this.text.substring(textLineBeginIndex, lastSpaceIndex);
							textLine2 = this.text.substring(lastSpaceIndex + 1, currentChar);
							textLineBeginIndex = currentChar + 1;
							totalSpaces = 0;
						}
					} else {
						// A single word wider than the limit is kept whole on its own line.
						textLine2 = this.text.substring(textLineBeginIndex, currentChar);
						textLineBeginIndex = currentChar + 1;
						totalSpaces = 0;
					}
				} else {
					if (isSpace) {
						lastSpaceIndex = currentChar;
						totalSpaces++;
						currentChar++;
						continue;
					}
					// A line break or the end of the text closes the line as it is, so text ending
					// in a line break yields an empty last line.
					textLine2 = this.text.substring(textLineBeginIndex, currentChar);
					textLineBeginIndex = currentChar + 1;
					totalSpaces = 0;
				}
				currentChar++;
				// When a break produced two lines, textLine1 is emitted first, then textLine2.
				do {
					if (textLine1 != null) {
						lineStack.addElement(textLine1);
						textLine1 = null;
					} else {
						lineStack.addElement(textLine2);
						textLine2 = null;
					}
				} while (textLine2 != null);
			}
			this.lines = new String[lineStack.size()];
			for (int i = 0; i < this.lines.length; i++)
				this.lines[i] = (String) lineStack.elementAt(i);
		} else
			this.lines = null;
		// Example: 3 lines in a 12-pixel font give 36, since LINE_SPACING is 0.
		this.totalHeight = this.lines.length * (this.font.getHeight() + LINE_SPACING) + LINE_SPACING;
	}

	public final void setPosition(int pX, int pY) {
		this.x = pX;
		this.y = pY;
	}

	public final void paintScrolled(Graphics g, int scrollY, int maxHeight) {
		g.setClip(this.x, this.y, this.width, maxHeight);
		// y is shifted up by scrollY only for this paint and then restored, and the clip is
		// afterwards reset to the full 176 by 208 area.
		this.y -= scrollY;
		this.paintLines(g);
		this.y += scrollY;
		g.setClip(0, 0, 176, 208);
		if (this.scrollBarVisible) {
			// The thumb spans the visible share of the content; for example, maxHeight 60,
			// totalHeight 120 and scrollY 30 give lHeight 15 and hHeight 45.
			int lHeight = maxHeight * scrollY / this.totalHeight;
			int hHeight = maxHeight * (maxHeight + scrollY) / this.totalHeight;
			if (lHeight < 0)
				lHeight = 0;
			if (hHeight < 0)
				hHeight = 0;
			if (lHeight > maxHeight)
				lHeight = maxHeight - 1;
			if (hHeight > maxHeight)
				hHeight = maxHeight;
			g.setColor(5592405);
			g.fillRect(this.x + this.width, this.y, 3, maxHeight);
			g.setColor(16777215);
			g.fillRect(this.x + this.width, this.y + lHeight, 3, hHeight - lHeight);
		}
	}

	public final void paintLines(Graphics g) {
		if (this.lines == null || !this.visible)
			return;
		g.setColor(this.color);
		g.setFont(this.font);
		int clipTop = g.getClipY();
		int clipBottom = clipTop + g.getClipHeight();
		for (int i = 0; i < this.lines.length; i++) {
			int lineY = this.y + i * (this.font.getHeight() + LINE_SPACING) + LINE_SPACING + ADDITIONAL_HEIGHT_TOP;
			// Only rows overlapping the clip are drawn; the anchors 17, 20 and 24 combine top with
			// horizontal centre, left and right.
			if (lineY <= clipBottom && lineY + this.font.getHeight() >= clipTop)
				switch (this.alignment) {
				case ALIGNMENT_MIDDLE:
					if (this.highlighted) {
						TextRenderer.drawOutlinedText(g, this.lines[i], this.x + this.width / 2, lineY, 17, this.font, this.color, this.highlightColor);
						break;
					}
					g.drawString(this.lines[i], this.x + this.width / 2, lineY, 17);
					break;
				case ALIGNMENT_LEFT:
					if (this.highlighted) {
						TextRenderer.drawOutlinedText(g, this.lines[i], this.x, lineY, 20, this.font, this.color, this.highlightColor);
						break;
					}
					g.drawString(this.lines[i], this.x, lineY, 20);
					break;
				case ALIGNMENT_RIGHT:
					if (this.highlighted) {
						TextRenderer.drawOutlinedText(g, this.lines[i], this.x + this.width, lineY, 24, this.font, this.color, this.highlightColor);
						break;
					}
					g.drawString(this.lines[i], this.x + this.width, lineY, 24);
					break;
				}
		}
	}
}
