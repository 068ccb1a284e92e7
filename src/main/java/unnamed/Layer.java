/*
 * Runs a pausable millisecond clock for a layer and drives subclass hooks from it. The layer
 * starts paused, so resume must be called before update advances time, and pause and resume shift
 * startTime so paused spans do not count toward elapsedTime. update then calls onUpdate, and
 * renderObjects draws through the shared Graphics3D.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;

public class Layer {
	private long startTime = -1L;
	private long pauseStart = -1L;
	public int[] eventTable;
	public int frameDelta;
	public int elapsedTime;
	private int lastElapsed;
	public CameraPlacement transform = new CameraPlacement();
	public static Graphics3D graphics3D = Graphics3D.getInstance();
	private boolean paused = true;

	public Layer() {
		this.lastElapsed = 0;
	}

	public final synchronized void update() {
		if (this.paused)
			return;
		this.elapsedTime = (int) (System.currentTimeMillis() - this.startTime);
		// If elapsed time went backwards, this makes frameDelta -1 instead of a large negative
		// step.
		if (this.lastElapsed > this.elapsedTime)
			this.lastElapsed = this.elapsedTime + 1;
		this.frameDelta = this.elapsedTime - this.lastElapsed;
		// Cap a single frame step at 250 ms and shift the start time accordingly
		if (this.frameDelta > 250) {
			// Example: elapsed 1000 and last 400 give a delta of 600; startTime moves 350 later,
			// elapsed becomes 650 and the delta becomes 250.
			this.startTime += this.frameDelta - 250;
			this.elapsedTime -= this.frameDelta - 250;
			this.frameDelta = 250;
		}
		this.lastElapsed = this.elapsedTime;
		this.onUpdate();
	}

	public void onUpdate() {
	}

	public void onPaint(Graphics g) {
	}

	public final void renderObjects(Graphics g, Drawable[] layers) {
		if (layers == null)
			return;
		graphics3D.bindTarget(g);
		try {
			for (int i = 0; i < layers.length; i++) {
				if (layers[i] != null && !layers[i].isHidden())
					layers[i].render(Layer.graphics3D);
			}
		} finally {
			// This runs in finally so the target is unbound even if a render throws.
			graphics3D.releaseTarget();
		}
	}

	// The event table holds pairs of (event id, value passed to onEvent)
	public void fireEvent(int pEventID) {
		if (this.eventTable == null)
			return;
		// Every matching pair fires, and onEvent receives the paired value rather than the id; the
		// table is expected to have even length.
		for (int i = 0; i < this.eventTable.length; i += 2) {
			if (this.eventTable[i] == pEventID)
				this.onEvent(this.eventTable[i + 1]);
		}
	}

	public void onFrame(int pEventID) {
	}

	public boolean onEvent(int pEventID) {
		return false;
	}

	public synchronized void pause() {
		this.paused = true;
		this.pauseStart = System.currentTimeMillis();
	}

	public synchronized void resume() {
		if (this.startTime == -1L)
			this.startTime = System.currentTimeMillis();
		else if (this.pauseStart != -1L)
			this.startTime += System.currentTimeMillis() - this.pauseStart;
		this.paused = false;
	}
}
