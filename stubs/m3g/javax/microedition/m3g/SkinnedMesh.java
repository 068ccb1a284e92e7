// Stand-in for the phone's M3G (JSR 184) API, used because no host for it exists here.
package javax.microedition.m3g;

public class SkinnedMesh extends Node {
    private final Appearance[] appearances;

    SkinnedMesh(Appearance appearance) {
        appearances = new Appearance[] { appearance };
    }

    /**
     * Only index 0 exists. An M3G mesh has one appearance per submesh.
     */
    public Appearance getAppearance(int index) {
        return appearances[index];
    }
}
