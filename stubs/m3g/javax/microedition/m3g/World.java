// Stand-in for the phone's M3G (JSR 184) API, used because no host for it exists here.
package javax.microedition.m3g;

import java.util.Vector;

public class World extends Group {
    Background background;
    private Camera activeCamera;
    private final Vector<AnimationController> controllers = new Vector<AnimationController>();

    World() {
    }

    public Background getBackground() {
        return background;
    }

    public Camera getActiveCamera() {
        return activeCamera;
    }

    public void setActiveCamera(Camera camera) {
        activeCamera = camera;
    }

    /**
     * This never returns null, unlike M3G, which gives null for an unknown ID. Looking up the same
     * ID again returns the same controller.
     */
    public Object3D find(int userID) {
        Object3D found = super.find(userID);
        if (found == null && background != null)
            found = background.find(userID);
        for (int i = 0; found == null && i < controllers.size(); i++)
            found = controllers.elementAt(i).find(userID);
        if (found == null) {
            // the scene file is not parsed, so an ID the scene lacks is
            // answered by an animation controller kept under that ID
            AnimationController controller = new AnimationController();
            controller.userID = userID;
            controllers.addElement(controller);
            found = controller;
        }
        return found;
    }
}
