// Stand-in for the phone's M3G (JSR 184) API, used because no host for it exists here.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    private static final Graphics3D instance = new Graphics3D();
    private Graphics target;
    private int viewportX, viewportY, viewportWidth, viewportHeight;

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        return instance;
    }

    // the target is an lcdui Graphics; the viewport starts as its clip area
    public void bindTarget(Object target) {
        this.target = (Graphics) target;
        setViewport(this.target.getClipX(), this.target.getClipY(),
                this.target.getClipWidth(), this.target.getClipHeight());
    }

    public void releaseTarget() {
        target = null;
    }

    public void setViewport(int x, int y, int width, int height) {
        viewportX = x;
        viewportY = y;
        viewportWidth = width;
        viewportHeight = height;
    }

    // draws no geometry: only clears the viewport to the background colour
    public void render(World world) {
        if (target == null)
            throw new IllegalStateException("no target bound");
        Background background = world.getBackground();
        if (background == null || background.colorClearEnabled) {
            int color = target.getColor();
            target.setColor(background == null ? 0x000000 : background.color);
            target.fillRect(viewportX, viewportY, viewportWidth, viewportHeight);
            target.setColor(color);
        }
    }
}
