/*
 * Runs the startup sequence: a 3D logo scene, then a still logo image, then a 3D intro scene, then
 * it hands over to layer 3. Each step is picked in onUpdate by comparing the inherited elapsedTime
 * with fixed marks, and onPaint draws whatever the current phase shows. The layer registers itself
 * with SoundManager, queues tracks 12 and 13, and reacts to sound messages in onMessage until
 * finish removes it as listener.
 */
package unnamed;

import com.cymevia.aliboxing3d.App;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.World;

public final class SplashLayer extends Layer {
	// rendering
	private byte phase = 0;
	private Image logo;
	private World activeWorld;
	
	// 3d data
	private World splashWorld;
	private World introWorld;
	
	private boolean introStarted = false;

	public SplashLayer() {
		// set the key table
		this.eventTable = FontSet.keyCodes;
		
		// load assets
		try {
			this.splashWorld = (World)Loader.load("/cymevia.m3g")[0];
			this.introWorld = (World)Loader.load("/intro.m3g")[0];
			
			// 0.84615386 is 176/208, the aspect ratio of the 176x208 viewport set in onPaint.
			this.splashWorld.getActiveCamera().setPerspective(56, 0.84615386F, 0.15F, 30);
			this.introWorld.getActiveCamera().setPerspective(56, 0.84615386F, 0.15F, 30);
		} catch (IOException x) {
			System.out.println("SplashLayer::SplashLayer = " + x);
		}

		// load logo image
		ImageBank.loadLevelImages((byte)3);
		this.logo = ImageBank.getImage((byte)62);
		ImageBank.clearImages();
		
		// queue opening music
		SoundManager.setListener(this);
		SoundManager.setSequence(new byte[] {12, 13});
	}
	
	public final boolean onEvent(int ev) {
		// True only for events 5 and 7, and these end the sequence only while the intro scene of
		// phase 3 is running.
		if (!((ev != 5) && (ev != 7))) {
			if (this.phase == 3) {
				// skip intro
				finish();
				return true;
			}
		}
		
		return false;
	}
	
	public final void onPaint(Graphics g) {
		switch (this.phase) {
		// 3d sequences
		case 0:
		case 3:
			graphics3D.bindTarget(g);
			graphics3D.setViewport(0, 0, 176, 208);
			
			try {
				graphics3D.render(this.activeWorld);
			}
			finally {
				graphics3D.releaseTarget();
			}
			
			if (this.phase == 3) {
				// draw skip notice
				TextRenderer.drawFooter(g, StringTable.strings[47], null);
			}
			break;
			
		case 1:
			// draw logo background
			g.setColor(0x00FFFFFF);
			g.fillRect(0, 0, 176, 208);
			
			// draw logo
			g.drawImage(this.logo, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
			break;
		}
	}
	
	public final void onUpdate() {
		// update all
		try {
			switch (this.phase) {
			// first sequence
			case 0:
				this.activeWorld = this.splashWorld;
				this.activeWorld.animate(elapsedTime);
				
				// elapsedTime is checked against absolute marks: after 2700 the first scene gives
				// way to the logo, and after 4700 the intro starts.
				if (elapsedTime > 2700) {
					this.phase++;
				}
				break;
				
				// show logo, then switch to the intro
			case 1:
				if (elapsedTime > 4700) {
					this.activeWorld = this.introWorld;
					this.phase = 3;
					SoundManager.play((byte)12);
				}
				break;
				
				// intro sequence
			case 3:
				// The intro clock starts at 0 on entering phase 3 at 4700, so the intro runs for
				// 12000 and track 13 starts 8000 into it.
				this.activeWorld.animate(elapsedTime - 4700);
				
				if (elapsedTime > (4700 + 12000)) {
					finish();
				}
				
				if ((elapsedTime > (4700 + 8000)) && !this.introStarted) {
					SoundManager.play((byte)13);
					this.introStarted = true;
				}
				break;
			}
		} catch(Exception ex) {
			System.out.println("SplashLayer::update [" + this.phase + "] = " + ex + ", world = " + this.activeWorld);
		}
	}
	
	private final void finish() {
		// The listener is removed first, so sound messages no longer reach this layer once it is
		// replaced.
		SoundManager.clearListener();
		
		App.replaceLayer((byte)3, true);
	}

	/**
	 * Message 14 restarts playback with track 13 alone, while message 13 also removes the listener
	 * and then plays track 12.
	 */
	public final void onMessage(byte msg) {
		if (msg == 14) {
			SoundManager.closeAll();
			
			SoundManager.setSequence(new byte[] {13});
			SoundManager.play((byte)13);
		}
		else if (msg == 13) {
			SoundManager.clearListener();
			SoundManager.closeAll();
			
			SoundManager.setSequence(new byte[] {12});
			SoundManager.play((byte)12);
		}
	}
}
