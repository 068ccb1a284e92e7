/*
 * Loads up to six M3G files, keeping each file's first World and its active camera, and renders
 * those worlds without clearing color so they draw over what is already on screen. update moves
 * every camera to the target's position relative to this object's origin, rotated by rotationY
 * about x and rotationZ about z, and advances one keyframe animation in worlds[0]. Animations are
 * given as rows of length, start and end through setAnimations and chosen with playAnimation.
 */
package unnamed;

import com.cymevia.aliboxing3d.App;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

public class SceneObject implements Drawable
{
	public boolean visible = true;
	/**
	 * Index i holds the World from fileNames[i]; slots past the file count or for files that
	 * failed to load stay null and are skipped.
	 */
	public World[] worlds = new World[6];
	public Camera[] cameras = new Camera[6];
	/**
	 * Shared camera pose read on every update.
	 */
	public CameraPlacement target;
	public float originX, originY, originZ, rotationY, rotationZ;
	/**
	 * When true, the target's offset position and offset angles are added on top of its base pose.
	 */
	public boolean followTarget;
	private int animCount = 0;
	/**
	 * Per animation: the time taken to advance 100 frames, and the start and end frames in
	 * worlds[0]; filled by setAnimations.
	 */
	private float[] animLengths;
	private float[] animStarts;
	private float[] animEnds;
	/**
	 * -1 when nothing plays; a non-looping animation sets it back to -1 after showing its last
	 * frame.
	 */
	private int currentAnim = -1;
	private int animStartTime;
	private boolean animLoop;
	
	public SceneObject(String fileName, CameraPlacement target, boolean perspectiveProjection)
	{
		
		this(new String[] { fileName }, target, perspectiveProjection);
	}
	
	public SceneObject(String fileName, CameraPlacement target)
	{
		this(new String[] { fileName }, target);
	}
	
	public SceneObject(String[] fileNames, CameraPlacement target)
	{
		this(fileNames, target, true);
	}
	
	public SceneObject(String[] fileNames, CameraPlacement target, boolean perspectiveProjection)
	{
		int i, k;
		for (i = 0; i < fileNames.length; i++)
		{
			try
			{
				// Keeps only the first World among the loaded roots.
				Object3D[] objects = Loader.load(fileNames[i]);
				for (k = 0; k < objects.length; k++)
				{
					if (objects[k] instanceof World)
					{
						worlds[i] = (World)objects[k];
						break;
					}
				}
				// Color clearing is off so each world draws over the existing screen contents,
				// while depth is still cleared.
				worlds[i].getBackground().setColorClearEnable(false);
				worlds[i].getBackground().setDepthClearEnable(true);
				cameras[i] = worlds[i].getActiveCamera();
				if (perspectiveProjection)
				{
					// 56-degree field of view, aspect 0.84615386 (176/208), near plane 0.15, far
					// plane 30.
					cameras[i].setPerspective(56.0f, 0.84615386f, 0.15f, 30.0f);
				}
			}
			catch (Throwable ex)
			{
				App.logError("SceneObject constructor failed", ex);
			}
		}
		
		this.target = target;
	}
	
	public final void update(int time)
	{
		// Camera position is the target minus the origin, plus the target's offset when following.
		float dX = target.x;
		float dY = target.y;
		float dZ = target.z;
		float rX, rY, angle;
		
		dX -= originX;
		dY -= originY;
		dZ -= originZ;
		
		if (followTarget)
		{
			dX += target.offsetX;
			dY += target.offsetY;
			dZ += target.offsetZ;
		}
		
		// Rotates (dY, dZ) about x by -rotationY: the polar angle is rebuilt from atan with
		// quadrant fixes, reduced into 0 to 360, then turned back into coordinates. E.g. dY 0, dZ
		// 1 gives angle 90; with rotationY 30 the result is 60, so dY is about 0.5 and dZ about
		// 0.87.
		if (rotationY != 0.0f)
		{
			float r = (float)Math.sqrt(dY * dY + dZ * dZ);
			angle = 90.0f;
			if (dY != 0.0f)
			{
				angle = (float)Math.toDegrees(Atan.atan(dZ / dY));
			}
			
			// atan only covers -90 to 90, so a negative dY adds 180 and a negative dZ with
			// positive dY adds 360.
			if (dY < 0.0f)
			{
				angle = 180.0f + angle;
			}
			else if (dZ < 0.0f)
			{
				angle = 360.0f + angle;
			}
			
			rX = angle - rotationY;
			if (rX < 0.0f) rX += 360.0;
			if (rX >= 360.0f) rX -= 360.0f;
			
			dY = r * (float)Math.cos(Math.toRadians(rX));
			dZ = r * (float)Math.sin(Math.toRadians(rX));
		}
		
		// The same rotation for (dX, dY) about z by -rotationZ, applied after the x step.
		if (rotationZ != 0.0f)
		{
			float r = (float)Math.sqrt(dX * dX + dY * dY);
			angle = 90.0f;
			if (dX != 0.0f)
			{
				angle = (float)Math.toDegrees(Atan.atan(dY / dX));
			}
			
			if (dX < 0.0f)
			{
				angle = 180.0f + angle;
			}
			else if (dY < 0.0f)
			{
				angle = 360.0f + angle;
			}
			
			rX = angle - rotationZ;
			if (rX < 0.0f) rX += 360.0;
			if (rX >= 360.0f) rX -= 360.0f;
			
			dX = r * (float)Math.cos(Math.toRadians(rX));
			dY = r * (float)Math.sin(Math.toRadians(rX));
		}
		
		// Camera orientation: rotationZ is subtracted from the target's z angle and rotationY from
		// its x angle, applied as a z rotation followed by an x rotation.
		rX = target.angleZ - rotationZ;
		if (followTarget) rX += target.offsetAngleZ;
		
		rY = target.angleX - rotationY;
		if (followTarget) rY += target.offsetAngleX;
		
		if (currentAnim != -1)
		{
			// Progress in frames is elapsed time over length times 100; e.g. length 2000 with 500
			// elapsed gives 25, so an animation from 10 to 60 shows frame 35.
			float percent = (float)(time - animStartTime) / (float)animLengths[currentAnim] * 100.0f;
			if (animLoop)
			{
				// Looping subtracts the range until progress fits; e.g. 130 in a 50-frame range
				// becomes 30.
				while (percent > (float)(animEnds[currentAnim] - animStarts[currentAnim]))
				{
					percent = percent - animEnds[currentAnim] + animStarts[currentAnim];
				}
			}
			else
			{
				if (percent > (float)(animEnds[currentAnim] - animStarts[currentAnim]))
				{
					// Finished: show the last frame and stop animating
					worlds[0].animate((int)animEnds[currentAnim]);
					currentAnim = -1;
				}
			}
			if (currentAnim != -1)
			{
				worlds[0].animate((int)(animStarts[currentAnim] + percent));
			}
		}
		
		// Every camera gets the same pose, so all worlds are seen from one viewpoint.
		for (int i = 0; i < 6; i++)
		{
			if (cameras[i] != null)
			{
				cameras[i].setTranslation(dX, dY, dZ);
				cameras[i].setOrientation(rX, 0.0F, 0.0F, 1.0F);
				cameras[i].postRotate(rY, 1.0F, 0.0F, 0.0F);
			}
		}
	}
	
	public final void render(Graphics3D g3d)
	{
		if (visible)
		{
			for (int i = 0; i < 6; i++)
			{
				if (worlds[i] != null)
				{
					g3d.render(worlds[i]);
				}
			}
		}
	}
	
	public final void setOrigin(float x, float y, float z)
	{
		originX = x;
		originY = y;
		originZ = z;
	}
	
	public final void setRotation(float rX, float rY, float rZ)
	{
		rotationY = rX;
		rotationZ = rZ;
	}
	
	public final void playAnimation(int anim, int startTime, boolean loop)
	{
		// Asking for the animation already playing keeps its start time, so repeated calls do not
		// restart it.
		if (currentAnim == anim) return;
		currentAnim = anim;
		animStartTime = startTime;
		animLoop = loop;
	}
	
	/**
	 * Each row is {length, start, end}.
	 */
	public final void setAnimations(float[][] animations)
	{
		animCount = animations.length;
		animLengths = new float[animCount];
		animStarts = new float[animCount];
		animEnds = new float[animCount];
		
		for (int i = 0; i < animCount; i++)
		{
			animLengths[i] = animations[i][0];
			animStarts[i] = animations[i][1];
			animEnds[i] = animations[i][2];
		}
	}
	
	public final int getCurrentLength()
	{
		return getLength(currentAnim);
	}
	
	/**
	 * Duration of one pass in time units; e.g. start 10, end 60, length 2000 gives 1000.
	 */
	public final int getLength(int anim)
	{
		return (int)((animEnds[anim] - animStarts[anim]) * animLengths[anim] / 100.0f);
	}
	
	/**
	 * Always false; render uses visible instead.
	 */
	public final boolean isHidden()
	{
		return false;
	}
}
