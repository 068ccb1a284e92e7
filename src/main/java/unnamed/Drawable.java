/*
 * Contract for objects drawn into an M3G Graphics3D, with a hidden flag.
 */
package unnamed;

import javax.microedition.m3g.Graphics3D;

public interface Drawable
{
	public void render(Graphics3D g3d);
	
	public boolean isHidden();
}
