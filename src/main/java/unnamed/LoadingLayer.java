/*
 * Paints a black 176×208 screen with a label at its middle once ready is true; drawn becomes true
 * after any paint, skipped or not.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingLayer extends Layer {

    public boolean drawn = false;
    public boolean ready = false;

    public final void onPaint(Graphics g) {
        if (!ready) {
            drawn = true;
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        TextRenderer.drawLabel(g, StringTable.strings[32], 88, 104);
        drawn = true;
    }
}
