// Stand-in for the phone's M3G (JSR 184) API, used because no host for it exists here.
package javax.microedition.m3g;

public class Camera extends Node {
    // fovy, aspect ratio, near and far as given to setPerspective
    private final float[] perspective = new float[4];

    public Camera() {
    }

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        perspective[0] = fovy;
        perspective[1] = aspectRatio;
        perspective[2] = near;
        perspective[3] = far;
    }

    public void getProjection(float[] params) {
        System.arraycopy(perspective, 0, params, 0, 4);
    }
}
