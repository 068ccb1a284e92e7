/*
 * Main menu screen: the constructor picks a menu by whether a save exists, prebuilds a 176x208
 * background (title over a gradient) and a tiled button image, and sets up one animated boxer
 * model. onUpdate cycles the model between a looping idle and a random one-shot animation, and
 * onPaint draws background, model and button list, or a full-screen popup while the new-game
 * confirmation or the info text is open. onEvent ignores keys until the first paint, routes them
 * to an open popup, and otherwise moves the selection or runs the item through App's layer
 * changes.
 */
package unnamed;

import com.cymevia.aliboxing3d.App;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuLayer extends Layer {
	/**
	 * Filled outside this class; friend entries with a null name are left out of the info text.
	 */
	public static String playerName, friendText, siteLabel;
	public static String friendName1, friendName2, friendName3;
	public static String friendScore1, friendScore2, friendScore3;
	
	/**
	 * Animation state: 1 starts the idle loop once, 2 runs the idle and one-shot cycle.
	 */
	private byte state = 1;
	/**
	 * In state 2, false while the idle loop plays and true while a one-shot plays; phaseTimer
	 * counts the current phase down by frameDelta.
	 */
	private boolean phaseDone;
	private int phaseTimer;
	/**
	 * Open while the new-game confirmation popup is shown.
	 */
	private boolean infoOpen = false;
	/**
	 * Open while the info text from item 170 is shown.
	 */
	private boolean textOpen = false;
	private Message popup;
	
	private int selectedIndex;
	
	// menu items (string indices)
	private static final int[] menuItemsFull = {
		34,
		33,
		35,
		37,
		36,
		38
	};
	
	/**
	 * The full list without item 34, used when no save exists.
	 */
	private static final int[] menuItemsBasic = {
		33,
		35,
		37,
		36,
		38
	};
	
	// layouts with the extra info item; not selected
	private static final int[] menuItemsFull2 = {
		170,
		34,
		33,
		35,
		37,
		36,
		38
	};
	
	private static final int[] menuItemsBasic2 = {
		170,
		33,
		35,
		37,
		36,
		38
	};
	
	private static final int[] menuFull = menuItemsFull;
	private static final int[] menuBasic = menuItemsBasic;
	
	private int[] activeMenu = null;
	
	/**
	 * Length of activeMenu; selectedIndex wraps within 0 to menuCount - 1.
	 */
	private int menuCount;
	
	private Drawable[] actors;
	private BoxerSceneObject actor;
	private Image background;
	
	private Image buttonBackground;
	
	/**
	 * Set by the first onPaint; until then onEvent drops every key, so no item runs before the
	 * menu was shown.
	 */
	public boolean menuReady = false;
	
	private Random random;
	
	public MainMenuLayer() {
		this.random = new Random();
		
		// set the key table
		this.eventTable = FontSet.keyCodes;
		
		// query application properties; the results are not kept
		App.instance.getAppProperty("Friend-Text");
		App.instance.getAppProperty("SiteURL");
		
		// active menu
		this.activeMenu = GameData.hasSave() ? menuFull : menuBasic;
		this.menuCount = this.activeMenu.length;
		
		// Resets GameData.mode and phase to 0 each time the menu is built.
		GameData.mode = 0;
		GameData.phase = 0;
		
		// create actors
		final BoxerConfig model = ModelData.models[ModelData.models.length - 1];
		
		// The menu boxer uses the last entry of ModelData.models.
		this.actor = new BoxerSceneObject(model, this.transform);
		this.actor.setOrigin(0.2F, 1.6F, -1.4F);
		
		this.actors = new Drawable[] {this.actor};
		
		// load images
		ImageBank.loadLevelImages((byte)10);
		
		// get images
		Image titleImage = ImageBank.getImage((byte)61);
		Image buttonImage0 = ImageBank.getImage((byte)82);
		Image buttonImage1 = ImageBank.getImage((byte)83);
		Image buttonImage2 = ImageBank.getImage((byte)84);
		
		// generate background
		this.background = Image.createImage(176, 208);
		Graphics g = this.background.getGraphics();
		
		// The black title band ends 8 pixels below the title image's height; e.g. a 40-pixel title
		// gives a 48-row band and a gradient over the remaining 160 rows.
		int titleStart = 8 + titleImage.getHeight();
		final int gradientTop = titleStart;
		final int gradientHeight = 208 - gradientTop;
		
		int frame = 0;
		
		// draw title background
		g.setColor(0x000000);
		g.fillRect(0, 0, 176, titleStart);
		
		// draw title
		g.drawImage(titleImage, 88, 8, Graphics.HCENTER | Graphics.TOP);
		
		// draw gradient
		for (int y = gradientTop; y < 208; y++) {
			// Red rises from 0 at gradientTop to just under 56 at the bottom; green is 0 and blue
			// stays 0 because its step is below 1. E.g. with gradientHeight 160, the row 80 below
			// the top gets red 28.
			byte r = (byte)(((y - gradientTop) * 56) / gradientHeight);
			byte gr = (byte)(((y - gradientTop) * 0) / gradientHeight);
			byte b = (byte)(((y - gradientTop) * 1) / gradientHeight);
			
			g.setColor((gr << 8) | (b) | (r << 16));
			g.drawLine(0, y, 176, y);
		}
		
		// create button background
		this.buttonBackground = Image.createImage(86, ImageBank.getImage((byte)83).getHeight());
		g = this.buttonBackground.getGraphics();
		g.drawImage(buttonImage0, 0, 0, Graphics.LEFT | Graphics.TOP);
		
		int w0 = buttonImage0.getWidth();
		int rightBound = 86 - buttonImage2.getWidth();
		int w1 = buttonImage1.getWidth();
		
		for (int x = w0; x <= rightBound; x += w1) {
			g.drawImage(buttonImage1, 0 + x, 0, Graphics.LEFT | Graphics.TOP);
		}
		
		g.drawImage(buttonImage2, 86, 0, Graphics.RIGHT | Graphics.TOP);
		
		// The source images are no longer needed once drawn into background and buttonBackground.
		ImageBank.clearImages();
	}
	
	/**
	 * Restarts the menu jingle (sound 12) only if it is not already playing, so coming back from a
	 * pushed screen does not restart it; step records progress for the error log, and the layer's
	 * own resume is skipped if the sound calls throw.
	 */
	public final void resume() {
		// records how far resuming got, for the error report
		int step = 0;
		
		// start jingle
		try {
			if (!SoundManager.isPlaying((byte)12)) {
				step = 1;
				SoundManager.closeAll();
				
				step = 2;
				SoundManager.setSequence(new byte[] {12});
				step = 3;
				SoundManager.play((byte)12);
			}
			
			step = 4;
			super.resume();
		}
		catch (Throwable t) {
			App.logErrors(new String[] {"MainMenuLayer.resume()", "" + step}, t);
		}
	}
	
	public final boolean onEvent(int ev) {
		if (!this.menuReady) {
			return false;
		}
		
		// While the confirmation is open, 5 or 7 starts a new game through layer 12 and 8 closes
		// it; other keys are dropped.
		if (this.infoOpen) {
			if ((ev == 7) || (ev == 5)) {
				App.replaceLayer((byte)12, true);
				return true;
			}
			else if (ev == 8) {
				this.infoOpen = false;
				return true;
			}
			
			return false;
		}
		
		// Any of 5, 7 or 8 closes the info text; other keys are dropped.
		if (this.textOpen) {
			if ((ev == 7) || (ev == 5) || (ev == 8)) {
				this.textOpen = false;
				return true;
			}
			
			return false;
		}
		
		switch (ev) {
		// 1 and 2 move the selection with wraparound; e.g. 1 at index 0 goes to menuCount - 1.
		case 1:
			this.selectedIndex--;
			
			if (this.selectedIndex < 0) {
				this.selectedIndex = this.menuCount - 1;
			}
			break;
			
		case 2:
			this.selectedIndex++;
			
			if (this.selectedIndex >= this.menuCount) {
				this.selectedIndex = 0;
			}
			break;
			
		case 5:
		case 7:
			// execute menu item
			switch (this.activeMenu[this.selectedIndex]) {
			case 33: // new game
				// With a save, a confirmation popup opens first; without one, layer 12
				// (WeightSelectLayer) is queued directly.
				if (GameData.hasSave()) {
					// ask for confirmation
					this.infoOpen = true;
					
					this.popup = new Message(0, 0, 168, 0, StringTable.strings[43], FontSet.bodyFont, 0xFFFFFF);
					// Centers the popup in the 208-pixel height; e.g. totalHeight 60 puts its top
					// at 74.
					this.popup.setPosition(4, (208 - this.popup.totalHeight) / 2 + 0);
				}
				else {
					App.replaceLayer((byte)12, true);
				}
				break;
				
			case 34: // continue
				// if there is a save, load and begin a continued game 
				if (GameData.hasSave()) {
					GameData.heavyBagHintShown = GameData.getUpHintShown = GameData.speedBagHintShown = false;
					GameData.load((byte)0);
					
					App.replaceLayer((byte)2, true);
				}
				break;
				
			// Items 35, 37, 38 and 36 push layers 4, 6, 7 and 5, so the menu stays on the stack
			// beneath them.
			case 35:
				App.pushLayerSimple((byte)4);
				break;
				
			case 37:
				App.pushLayerSimple((byte)6);
				break;
				
			case 38:
				App.pushLayerSimple((byte)7);
				break;
				
			case 36:
				App.pushLayerSimple((byte)5);
				break;
				
			case 170:
				this.textOpen = true;
				
				// Info text: a header line with playerName and friendText, the site label, then up
				// to three friend score lines, each only if its name is non-null.
				String sayingText = StringTable.strings[165] + " " + StringTable.strings[166] + " " + playerName + " " + StringTable.strings[167] + " " + friendText + "\n" + StringTable.strings[169] + " " + siteLabel;
				
				if ((friendName1 != null) || (friendName2 != null) || (friendName3 != null)) {
					sayingText += "\n" + StringTable.strings[168] + " " + friendText + "\n"; 
					
					if (friendName1 != null) {
						sayingText += "\n" + friendName1 + " : " + friendScore1;
					}
					if (friendName2 != null) {
						sayingText += "\n" + friendName2 + " : " + friendScore2;
					}
					if (friendName3 != null) {
						sayingText += "\n" + friendName3 + " : " + friendScore3;
					}
				}
				
				this.popup = new Message(0, 0, 168, 0, sayingText, FontSet.bodyFont, 0xFFFFFF);
				this.popup.setPosition(4, (208 - this.popup.totalHeight) / 2 + 0);
				break;
			}
			break;
		}
		
		return false;
	}
	
	public final void onPaint(Graphics g) {
		// Popups cover the whole screen; the confirmation shows two footer labels, the info text
		// only the left one.
		if (this.infoOpen || this.textOpen) {
			g.setColor(0x000000);
			g.fillRect(0, 0, 176, 208);
			
			TextRenderer.drawMessageBox(g, this.popup);
			
			if (this.infoOpen) {
				TextRenderer.drawFooter(g, StringTable.strings[39], StringTable.strings[40]);
			}
			else {
				TextRenderer.drawFooter(g, StringTable.strings[45], "");
			}
			
			return;
		}
		
		// render background
		g.drawImage(this.background, 0, 0, Graphics.LEFT | Graphics.TOP);
		
		// render objects
		renderObjects(g, this.actors);
		
		// Buttons start at y 63, 21 pixels apart; each label sits 5 pixels below its button's top,
		// centered at x 46, the middle of the 86-wide button drawn at x 3.
		int y = 63;
		
		// render menu
		g.setFont(FontSet.defaultFont);
		
		for (int i = 0; i < this.menuCount; i++) {
			g.drawImage(this.buttonBackground, 3, y + (21 * i), Graphics.LEFT | Graphics.TOP);
			
			// The selected item is drawn in yellow, the others in white.
			if (this.selectedIndex == i) {
				g.setColor(0xFFFF00);
			} 
			else {
				g.setColor(0xFFFFFF);
			}
			
			g.drawString(StringTable.strings[this.activeMenu[i]].toUpperCase(), 46, y + (21 * i) + 3 + 2, Graphics.HCENTER | Graphics.TOP);
		}
		
		TextRenderer.drawFooter(g, StringTable.strings[46], null);
		
		// Marks that the menu has been shown, which enables onEvent.
		this.menuReady = true;
	}
	
	public final void onUpdate() {
		switch (this.state) {
		// start idle animation
		case 1:
			this.actor.playAnimation(0, elapsedTime, true);
			this.state = 2;
			this.phaseTimer = 0;
			this.phaseDone = true;
			break;
			
		case 2:
			// The timer falls every frame and the two checks below alternate the phases; on the
			// first frame of state 2 phaseDone is true with the timer at 0, so the idle phase
			// starts at once.
			this.phaseTimer -= frameDelta;
			
			if (!this.phaseDone) {
				if (this.phaseTimer <= 0) {
					this.phaseDone = true;
					
					// The one-shot is animation 9 or 3 with equal chance, and its phase lasts
					// exactly its length.
					final int num = this.random.nextInt(2);
					
					if (num == 0) {
						this.actor.playAnimation(9, elapsedTime, false);
					}
					else {
						this.actor.playAnimation(3, elapsedTime, false);
					}
					
					this.phaseTimer =  this.actor.getCurrentLength();
				}
			}

			// After a one-shot, the idle loop runs for three of its own lengths before the next
			// one; e.g. a 1000-unit idle waits 3000.
			if (this.phaseDone) {
				if (this.phaseTimer <= 0) {
					this.phaseDone = false;
					
					this.actor.playAnimation(0, elapsedTime, true);
					this.phaseTimer = this.actor.getCurrentLength() * 3;
				}
			}
			
			this.actor.update(elapsedTime);
			break;
		}
	}
}
