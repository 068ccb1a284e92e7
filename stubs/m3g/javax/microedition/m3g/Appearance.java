// Stand-in for the phone's M3G (JSR 184) API, used because no host for it exists here.
package javax.microedition.m3g;

public class Appearance extends Object3D {
    private final Texture2D[] textures;

    Appearance(Texture2D texture) {
        textures = new Texture2D[] { texture };
    }

    /**
     * Only index 0 holds a texture. M3G answers null for an unset unit.
     */
    public Texture2D getTexture(int index) {
        return textures[index];
    }
}
