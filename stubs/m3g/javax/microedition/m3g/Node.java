// Stand-in for the phone's M3G (JSR 184) API, used because no host for it exists here.
package javax.microedition.m3g;

public abstract class Node extends Transformable {
    private float alphaFactor = 1;

    Node() {
    }

    public void setAlphaFactor(float alphaFactor) {
        if (alphaFactor < 0 || alphaFactor > 1)
            throw new IllegalArgumentException("alpha factor " + alphaFactor + " outside [0, 1]");
        this.alphaFactor = alphaFactor;
    }
}
