/*
 * Shows the scoreboard screen: a black background, an animated boxer model, four category labels
 * with arrows, a three-digit readout for each of power, speed, stamina and chin, and the win,
 * loss, draw and knockout counts. The constructor loads level 4 images and builds the digit
 * sprites from them. onUpdate creates the boxer scene object on its first call, and onPaint draws
 * nothing until then. Event 8 pops the layer and clears the image bank. drawScoreboard and
 * createDigits are static so that TalkScreen can draw the same board.
 */
package unnamed;

import com.cymevia.aliboxing3d.App;

import javax.microedition.lcdui.Graphics;

public final class ScoreScreen extends Layer {

  public Drawable[] nodes;

  public BoxerSceneObject stage;

  /**
   * Twelve sprites, three per stat in the order power, speed, stamina, chin, each triple holding
   * hundreds, tens and units.
   */
  public Sprite[] digits;

  // Indices into the string table of the category labels on the scoreboard
  public static int[] labelIndices = { 30, 28, 31, 29 };

  public ScoreScreen() {
    eventTable = FontSet.keyCodes;
    ImageBank.loadLevelImages((byte)4);
	// Must follow loadLevelImages because createDigits reads image 53 from the bank.
	digits = createDigits();
  }

  /**
   * Event 8 leaves the screen and then clears the images loaded by the constructor; returning
   * false leaves every other event unhandled here.
   */
  public final boolean onEvent(int event) {
    switch (event) {
    case 8:
      App.popLayer();
      ImageBank.clearImages();
      return true;
    default:
      return false;
    }
  }

  public final void onPaint(Graphics g) {
	// stage and nodes stay null until the first onUpdate, so frames painted before it are skipped.
	if (stage == null) return;
	g.setColor(0x00000000);
	g.fillRect(0, 0, 176, 208);
	renderObjects(g, nodes);
	drawScoreboard(g, digits);
	TextRenderer.drawFooter(g, null, StringTable.strings[45]);
  }

  public final void onUpdate() {
    if (stage == null) {
	  stage = new BoxerSceneObject(ModelData.boxerModel, transform);
	  stage.playAnimation(0, elapsedTime, true);
	  stage.setOrigin(-0.45F, 1.35F, -1.5F);
	  stage.setRotation(7.0F, 0.0F, 43.0F);
	  nodes = new Drawable[]{
		stage,
	  };
	}
	stage.update(elapsedTime);
  }

  /**
   * Reads images 64, 8, 70 and 65 from the bank, so level 4 images must already be loaded, as the
   * constructor and TalkScreen state 1 do.
   */
  public static final void drawScoreboard(Graphics g, Sprite[] digits) {
    int labelX = 145;
    int labelY = 80;

    g.drawImage(ImageBank.getImage((byte)64), 0, 0, 0x14);
	g.drawImage(ImageBank.getImage((byte)8), -25, -20, 0x14);

	g.drawImage(ImageBank.getImage((byte)70), 6, 6, 0x14);

    int arrowX = 176;
    int arrowY = 83;
    // Row pitch of 24 pixels, shared by arrows and labels and equal to the digit pitch in
    // createDigits, so the rows line up.
    int labelXOffset = 24;

    // Label arrows
    for(int i = 0; i < labelIndices.length; i++) {
	  g.drawImage(ImageBank.getImage((byte)65), arrowX, arrowY, 0x18);
	  arrowY += labelXOffset;
    }

    // Category labels
    for(int i = 0; i < labelIndices.length; i++) {
	  // Labels are anchored at x 145 and start at y 80, so row i sits at 80 + 24*i, seven pixels
	  // above the digits that createDigits places at 87 + 24*i.
	  TextRenderer.drawOutlinedText(g, StringTable.strings[labelIndices[i]], labelX, labelY, 0x18, FontSet.headingFont, 0x00ffffff, 0x00000000);
	  labelY += labelXOffset;
    }

    // Digits
    for(int i = 0; i < digits.length; i++) digits[i].draw(g);

    // Messages
    int height = 0;
    int xOffset = 152;
    int yOffset = 5;
    // Each caption is drawn with anchor 0x18 at x 152 and its value with LEFT|TOP at the same x,
    // so the value begins where the caption ends; height is 0, so rows step by exactly one
    // body-font height.
    TextRenderer.drawOutlinedText(g, StringTable.strings[120], xOffset, yOffset, 0x18, FontSet.bodyFont, FontSet.accentColor, FontSet.shadowOffset);
    TextRenderer.drawOutlinedText(g, " " + GameData.wins, xOffset, yOffset, Graphics.LEFT | Graphics.TOP, FontSet.bodyFont, 0x00ffffff, 0x00000000);
    yOffset += height + FontSet.bodyFont.getHeight();
    TextRenderer.drawOutlinedText(g, StringTable.strings[121], xOffset, yOffset, 0x18, FontSet.bodyFont, FontSet.accentColor, FontSet.shadowOffset);
    TextRenderer.drawOutlinedText(g, " " + GameData.losses, xOffset, yOffset, Graphics.LEFT | Graphics.TOP, FontSet.bodyFont, 0x00ffffff, 0x00000000);
    yOffset += height + FontSet.bodyFont.getHeight();
    TextRenderer.drawOutlinedText(g, StringTable.strings[122], xOffset, yOffset, 0x18, FontSet.bodyFont, FontSet.accentColor, FontSet.shadowOffset);
    TextRenderer.drawOutlinedText(g, " " + GameData.draws, xOffset, yOffset, Graphics.LEFT | Graphics.TOP, FontSet.bodyFont, 0x00ffffff, 0x00000000);
    yOffset += height + FontSet.bodyFont.getHeight();
    TextRenderer.drawOutlinedText(g, StringTable.strings[123], xOffset, yOffset, 0x18, FontSet.bodyFont, FontSet.accentColor, FontSet.shadowOffset);
    TextRenderer.drawOutlinedText(g, " " + GameData.knockouts, xOffset, yOffset, Graphics.LEFT | Graphics.TOP, FontSet.bodyFont, 0x00ffffff, 0x00000000);
  }

  public static final Sprite[] createDigits() {
    // Layout is digits[3*i + k] for stat i, with k 0 for hundreds, 1 for tens and 2 for units.
    Sprite[] digits = new Sprite[12];

    // Digits
    int digitHeight = 24;
    int yStart = 87;
    int digitWidth = ImageBank.getImage((byte)53).getWidth();
    int overlap = 2;
    // Columns run right to left, each overlapping the next by 2 pixels; with a digit image 14
    // wide, the units sit at x 160, the tens at 148 and the hundreds at 136.
    int xStart1 = 176 - digitWidth - 2;
    int xStart2 = xStart1 - digitWidth + overlap;
    int xStart3 = xStart2 - digitWidth + overlap;

    for(int i = 0; i < 4; i++) {
	  digits[3*i]     = new Sprite(ImageBank.getImage((byte)53), xStart3, yStart, 0xc);
	  digits[3*i + 1] = new Sprite(ImageBank.getImage((byte)53), xStart2, yStart, 0xc);
      digits[3*i + 2] = new Sprite(ImageBank.getImage((byte)53), xStart1, yStart, 0xc);
      yStart += digitHeight;
    }

    // Frames capture GameData as it is at creation time; later stat changes show only after
    // createDigits is called again.
    assignDigitValues(digits);
    return digits;
  }

  private static void assignDigitValues(Sprite[] digits) {
    // Each stat is shown as hundreds, tens and units; a zero hundreds digit is hidden
    digits[0].frame = GameData.power / 100;
    // Frame -1 hides the digit; for example, power 57 gives frames -1, 5, 7, while power 7 gives
    // -1, 0, 7, because a zero tens digit is still shown.
    if (digits[0].frame == 0) digits[0].frame = -1;
    digits[1].frame = (GameData.power % 100) / 10;
    digits[2].frame = GameData.power % 10;
    digits[3].frame = GameData.speed / 100;
    if (digits[3].frame == 0) digits[3].frame = -1;
    digits[4].frame = (GameData.speed % 100) / 10;
    digits[5].frame = GameData.speed % 10;
    digits[6].frame = GameData.stamina / 100;
    if (digits[6].frame == 0) digits[6].frame = -1;
    digits[7].frame = (GameData.stamina % 100) / 10;
    digits[8].frame = GameData.stamina % 10;
    digits[9].frame = GameData.chin / 100;
    if (digits[9].frame == 0) digits[9].frame = -1;
    digits[10].frame = (GameData.chin % 100) / 10;
    digits[11].frame = GameData.chin % 10;
  }
}
