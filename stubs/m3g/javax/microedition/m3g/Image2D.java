// Stand-in for the phone's M3G (JSR 184) API, used because no host for it exists here.
package javax.microedition.m3g;

public class Image2D extends Object3D {
    /**
     * Holds no pixels, format or size, unlike M3G's Image2D.
     */
    Image2D() {
    }
}
