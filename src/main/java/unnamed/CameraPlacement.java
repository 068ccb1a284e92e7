package unnamed;

// The camera placement that the scene objects follow: a position and pitch/yaw angles,
// plus the offsets of the sway that the followers add on top
public final class CameraPlacement {
	public float x, y, z;
	public float offsetX, offsetY, offsetZ;
	public float angleX, angleZ;
	public float offsetAngleX, offsetAngleZ;

	public final void setOrigin(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Pitch is stored as angleX and yaw as angleZ; the sway offsets are left as they are.
	 */
	public final void setAngles(float pitch, float yaw) {
		this.angleX = pitch;
		this.angleZ = yaw;
	}
}
