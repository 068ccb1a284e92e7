// Stand-in for the phone's M3G (JSR 184) API, used because no host for it exists here.
package javax.microedition.m3g;

public class Texture2D extends Object3D {
    private Image2D image;

    Texture2D() {
    }

    public void setImage(Image2D image) {
        this.image = image;
    }
}
