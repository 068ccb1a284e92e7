// Stand-in for the phone's M3G (JSR 184) API, used because no host for it exists here.
package javax.microedition.m3g;

public class AnimationController extends Object3D {
    private float weight = 1;

    AnimationController() {
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }
}
