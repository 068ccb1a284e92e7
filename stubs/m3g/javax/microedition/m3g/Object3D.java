// Stand-in for the phone's M3G (JSR 184) API, used because no host for it exists here.
package javax.microedition.m3g;

public abstract class Object3D {
    int userID;

    Object3D() {
    }

    public int animate(int time) {
        return 0;
    }

    public Object3D find(int userID) {
        return this.userID == userID ? this : null;
    }
}
