// Stand-in for the phone's M3G (JSR 184) API, used because no host for it exists here.
package javax.microedition.m3g;

public class Background extends Object3D {
    boolean colorClearEnabled = true;
    boolean depthClearEnabled = true;
    // 0xRRGGBB
    int color = 0x000000;

    Background() {
    }

    public void setColorClearEnable(boolean enable) {
        colorClearEnabled = enable;
    }

    public void setDepthClearEnable(boolean enable) {
        depthClearEnabled = enable;
    }
}
