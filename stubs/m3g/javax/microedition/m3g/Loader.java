// Stand-in for the phone's M3G (JSR 184) API, used because no host for it exists here.
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

public class Loader {
    private Loader() {
    }

    // The resource is read through the running MIDlet's class, since this class
    // sits on the host's class path. Its bytes are not parsed: a .png gives an
    // Image2D, anything else a World with a camera, a background and a mesh.
    public static Object3D[] load(String name) throws IOException {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        InputStream in = midlet == null ? null : midlet.getClass().getResourceAsStream(name);
        if (in == null)
            throw new IOException("no resource " + name);
        // Only the resource's existence is checked. A missing one throws IOException, as M3G's
        // Loader does.
        in.close();
        if (name.endsWith(".png"))
            return new Object3D[] { new Image2D() };
        // Every name other than a .png gives this same scene, unlike M3G, which returns the file's
        // own root objects.
        World world = new World();
        world.background = new Background();
        Camera camera = new Camera();
        world.addChild(camera);
        world.setActiveCamera(camera);
        world.addChild(new SkinnedMesh(new Appearance(new Texture2D())));
        return new Object3D[] { world };
    }
}
