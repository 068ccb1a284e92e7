// Stand-in for the phone's M3G (JSR 184) API, used because no host for it exists here.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
    // the placement: rotation in the upper 3x3, translation in the last column
    private final Transform placement = new Transform();

    Transformable() {
    }

    public void setTranslation(float x, float y, float z) {
        placement.m[3] = x;
        placement.m[7] = y;
        placement.m[11] = z;
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                placement.m[i * 4 + j] = i == j ? 1 : 0;
        postRotate(angle, ax, ay, az);
    }

    // angle in degrees about the axis (ax, ay, az)
    public void postRotate(float angle, float ax, float ay, float az) {
        float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (angle == 0 || length == 0)
            return;
        ax /= length;
        ay /= length;
        az /= length;
        float c = (float) Math.cos(Math.toRadians(angle));
        float s = (float) Math.sin(Math.toRadians(angle));
        float t = 1 - c;
        float[] r = {
            t * ax * ax + c, t * ax * ay - s * az, t * ax * az + s * ay,
            t * ax * ay + s * az, t * ay * ay + c, t * ay * az - s * ax,
            t * ax * az - s * ay, t * ay * az + s * ax, t * az * az + c };
        float[] m = placement.m;
        for (int i = 0; i < 3; i++) {
            float x = m[i * 4], y = m[i * 4 + 1], z = m[i * 4 + 2];
            for (int j = 0; j < 3; j++)
                m[i * 4 + j] = x * r[j] + y * r[3 + j] + z * r[6 + j];
        }
    }

    public void getTransform(Transform transform) {
        System.arraycopy(placement.m, 0, transform.m, 0, 16);
    }

    public void setTransform(Transform transform) {
        System.arraycopy(transform.m, 0, placement.m, 0, 16);
    }
}
