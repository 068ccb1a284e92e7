/*
 * Holds an image as an ARGB array whose alpha comes from a tint, and draws it directly or through
 * a FramedLabel when useLayer is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OverlayImage {
	private int tint = 0;
	private int[] pixels = null;
	public int x;
	public int y;
	private int width;
	private int height;
	public boolean useLayer;
	private FramedLabel layer;

	public OverlayImage(Image pImage, int pX, int pY) {
		this.x = pX;
		this.y = pY;
		this.width = pImage.getWidth();
		this.height = pImage.getHeight();
		this.pixels = new int[this.width * this.height];
		pImage.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height);
		// Pixels of the key color 33412 stay marked; all others start fully transparent
		for (int i = 0; i < this.pixels.length; i++) {
			// Because 33412 has a zero alpha byte, key pixels stay invisible at any tint.
			if ((this.pixels[i] & 16777215) == 33412)
				this.pixels[i] = 33412;
			else
				this.pixels[i] &= 16777215;
		}
		this.useLayer = false;
	}

	public final void paint(Graphics g) {
		// A tint of 0 leaves every pixel fully transparent, so drawing is skipped.
		if (this.tint == 0)
			return;
		if (this.useLayer) {
			this.layer.draw(g, this.x, this.y);
			return;
		}
		// Width and height are capped to the 176 by 208 screen, and negative positions are drawn
		// at 0.
		int tWidth = this.width > 176 ? 176 : this.width;
		int tX = this.x < 0 ? 0 : this.x;
		g.drawRGB(this.pixels, 0, this.width, tX, this.y < 0 ? 0 : this.y, tWidth, this.height > 208 ? 208 : this.height, true);
	}

	public final void setTint(int pColorValue) {
		// XOR only the changed alpha bits into every pixel that is not the key color
		int tint = (this.tint ^ pColorValue) << 24 & ~16777215;
		// Example: going from tint 0 to 200 sets each non-key alpha byte to 200; only the low 8
		// bits of the value reach the alpha.
		for (int i = 0; i < this.pixels.length; i++) {
			if (this.pixels[i] != 33412)
				this.pixels[i] ^= tint;
		}
		this.tint = pColorValue;
	}
}
