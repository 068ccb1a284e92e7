// Stand-in for the phone's M3G (JSR 184) API, used because no host for it exists here.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
    private final Vector<Node> children = new Vector<Node>();

    Group() {
    }

    public int getChildCount() {
        return children.size();
    }

    public Node getChild(int index) {
        return children.elementAt(index);
    }

    public void addChild(Node child) {
        if (child == null)
            throw new NullPointerException();
        children.addElement(child);
    }

    public Object3D find(int userID) {
        Object3D found = super.find(userID);
        for (int i = 0; found == null && i < children.size(); i++)
            found = children.elementAt(i).find(userID);
        return found;
    }
}
