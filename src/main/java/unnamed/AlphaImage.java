/*
 * Keeps an image as a raw ARGB pixel array so it can be drawn with per-pixel alpha through
 * drawRGB, with alpha set either by a fixed value or by each pixel's brightness; callers set x and
 * y, then draw.
 */
package unnamed;

import com.cymevia.aliboxing3d.App;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AlphaImage {
	public int[] pixels;
	
	public int x, y;
	
	public int width, height;
	
	private Image image = null;
	
	public AlphaImage(Image image, int alpha) {
		try {
			this.width = image.getWidth();
			this.height = image.getHeight();
			// One row more than the image is allocated, and getRGB fills only width*height
			// entries, so the last row stays zero and fully transparent.
			this.pixels = new int[this.width * (this.height + 1)];
			
			image.getRGB(pixels, 0, this.width, 0, 0, this.width, this.height);
			
			// XOR the given alpha value into all pixels whose alpha is non-zero
			alpha = alpha << 24;
			// Only the top byte of the shifted value is kept; e.g. alpha 0x80 turns a pixel of
			// alpha 0xFF into 0x7F, while pixels of alpha 0 are left as they are.
			int mask = alpha & 0xFF000000;
			
			for (int i = 0; i < this.pixels.length; i++) {
				if ((this.pixels[i] & 0xFF000000) != 0) {
					this.pixels[i] ^= mask;
				}
			}
		}
		catch (Throwable t) {
			App.logError("AlphaImage.ctor1", t);
		}
	}
	
	public AlphaImage(Image image) {
		try {
			this.width = image.getWidth();
			this.height = image.getHeight();
			this.pixels = new int[this.width * (this.height + 1)];
			
			image.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height);
			
			// calculate alpha values from the average of the colour channels
			for (int i = 0; i < this.pixels.length; i++) {
				int rgb = this.pixels[i];
				// Brightness becomes opacity: white gives alpha 255, black gives 0, and the RGB
				// bits are kept.
				int alpha = ((rgb & 0xFF) + (rgb >> 8 & 0xFF) + (rgb >> 16 & 0xFF)) / 3;
				
				alpha <<= 24;
				this.pixels[i] &= 0x00FFFFFF;
				this.pixels[i] |= alpha;
			}
		}
		catch (Throwable t) {
			App.logError("AlphaImage.ctor2", t);
		}
	}
	
	public final void draw(Graphics g) {
		drawFrame(g, 0);
	}
	
	public final void drawFrame(Graphics g, int options) {
		try {
			if (this.pixels != null) {
				int offset = 0;
				int w = (this.width + this.x) > 176 ? (176 - this.x) : this.width;
				int h = (this.height + this.y) > 208 ? (208 - this.y) : this.height;
				
				int px = this.x;
				int py = this.y;
				
				if (this.x < 0) {
					// A negative x skips that many columns of each row; e.g. x=-10 gives offset 10
					// and draws 10 fewer columns, starting at screen x 0.
					offset = 0 - this.x;
					w += this.x;
					px = 0;
				}
				
				if (this.y < 0) {
					offset -= this.y * this.width;
					h += this.y;
					py = 0;
				}
				
				g.drawRGB(pixels, offset, this.width, px, py, w, h, true);
			}
			else {
				g.drawRegion(this.image, 0, 0, this.width, this.height, options, this.x, this.y, 20);
			}
		}
		catch (Throwable t) {
			App.logError("AlphaImage.draw", t);
		}
	}
}
