/*
 * Draws one frame of a vertical strip of equal-height frames, taken from either a plain Image or
 * an AlphaImage. Frame height is the total height divided by the frame count, which is 10 unless
 * given, and frame -1 hides the sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
	private Image image;
	private AlphaImage alphaImage;
	
	public int frame;
	
	public int x, y;
	public int width, height;
	
	public Sprite(Image image, int x, int y, int frames) {
		this.x = x;
		this.y = y;
		
		this.image = image;
		this.width = image.getWidth();
		this.height = image.getHeight() / frames;
	}
	
	public Sprite(Image image, int x, int y) {
		this(image, x, y, 10);
	}
	
	public Sprite(AlphaImage image, int x, int y) {
		this(image, x, y, 10);
	}
	
	public Sprite(AlphaImage image, int x, int y, int frames) {
		this.x = x;
		this.y = y;

		this.alphaImage = image;
		this.width = image.width;
		this.height = image.height / frames;
	}
	
	public final void draw(Graphics g) {
		if (frame == -1) {
			return;
		}

		if (image != null) {
			g.setClip(x, y, width, height);
			// The clip is set to one frame cell and the strip is shifted up so the chosen frame
			// falls inside it; e.g. height 20 and frame 3 draw the strip at y-60, and afterwards
			// the clip goes back to the full screen.
			g.drawImage(image, x, y - (height * frame), Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, 176, 208);
		}
		
		if (alphaImage != null) {
			g.setClip(x, y, width, height);
			alphaImage.x = x;
			alphaImage.y = y - (height * frame);
			alphaImage.draw(g);
			g.setClip(0, 0, 176, 208);
		}
	}
}
