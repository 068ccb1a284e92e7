/*
 * Shows a speech-bubble screen with an animated talking model, a scrollable message picked at
 * random from the string table, and a speech sound. A state byte drives three steps: state 0 is
 * the message, and on confirm it either replaces the layer with layer 2 or, when GameData.level
 * exceeds 3, switches to a belt model with a title (state 1). From state 1 it moves to the
 * scoreboard drawn through ScoreScreen (state 2), and then to layer 3. In state 0, scrolling keys
 * set flags in fireEvent, and onFrame clears them. onUpdate moves scrollOffset while a flag is set
 * and the matching arrow allows it.
 */
package unnamed;

import com.cymevia.aliboxing3d.App;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TalkScreen extends Layer {
  private boolean soundPlayed = false;
  public Message textBox;
  /**
   * Pixel offset of the visible 60-pixel window into the message, kept by onUpdate between 0 and
   * totalHeight - 60.
   */
  public int scrollOffset = 0;
  private boolean scrollingUp, scrollingDown;
  private SceneObject[] models;
  private SceneObject talkModel, beltModel;
  private Image backdrop, bubbleTail;
  private int edgeTileWidth, cornerSize;
  private Image cornerTopLeft, cornerTopRight, cornerBottomLeft, cornerBottomRight;
  private Image edgeLeft, edgeRight, edgeBottom, edgeTop;
  private Image arrowUp, arrowDown;
  /**
   * Recomputed by onUpdate only when the message is taller than 60 pixels; otherwise both stay
   * false and no arrows or extra frame width appear.
   */
  public boolean canScrollUp = false, canScrollDown = false;
  private Random random = new java.util.Random();
  private Message titleText;
  private Sprite[] scoreDigits;
  /**
   * 0 message bubble, 1 belt model with title, 2 scoreboard.
   */
  private byte state = 0;

  public TalkScreen() {
    eventTable = FontSet.keyCodes;

    ImageBank.loadLevelImages((byte)2);

    // Frame images are fetched into fields before the bank is cleared, and the tile and corner
    // sizes are cached for drawFrame.
    bubbleTail = ImageBank.getImage((byte)71);
    edgeLeft = ImageBank.getImage((byte)76);
    edgeRight = ImageBank.getImage((byte)77);
    edgeTop = ImageBank.getImage((byte)78);
    edgeBottom = ImageBank.getImage((byte)79);
    cornerTopLeft = ImageBank.getImage((byte)72);
    cornerBottomLeft = ImageBank.getImage((byte)74);
    cornerTopRight = ImageBank.getImage((byte)73);
    cornerBottomRight = ImageBank.getImage((byte)75);
    arrowUp = ImageBank.getImage((byte)80);
    arrowDown = ImageBank.getImage((byte)81);
    edgeTileWidth = edgeTop.getWidth();
    cornerSize = cornerTopLeft.getWidth();

    ImageBank.clearImages();

    talkModel = new SceneObject("/ali_talk.m3g", transform);
    talkModel.setAnimations(new float[][]{
        new float[]{100.0F, 0.0F,  4666.0F},
        });

    models = new SceneObject[]{talkModel};

    String message;

    // nextInt(5) picks one of five consecutive strings. In mode 1, lastEvent 2 picks from 53–57,
    // lastEvent 1 uses 58 and any other value picks from 59–63. Otherwise, lastEvent 2 maps level
    // 1, 2 and 3 to 64, 74 and 84, and any other level to 94. Any other lastEvent maps level 0, 1
    // and 2 to 69, 79 and 89, and any other level to 99.
    if (GameData.mode == 1) {
      if (GameData.lastEvent == 2) message = StringTable.strings[53 + random.nextInt(5)];
      else if (GameData.lastEvent == 1) message = StringTable.strings[58];
      else message = StringTable.strings[59 + random.nextInt(5)];
    } else {
      // Select win or lose messages based on level and match outcome
      if (GameData.lastEvent == 2) switch (GameData.level) {
      case 1:
        message = StringTable.strings[64 + random.nextInt(5)];
        break;
      case 2:
        message = StringTable.strings[74 + random.nextInt(5)];
        break;
      case 3:
        message = StringTable.strings[84 + random.nextInt(5)];
        break;
      default:
        message = StringTable.strings[94 + random.nextInt(5)];
        break;
      } else switch (GameData.level) {
      case 0:
        message = StringTable.strings[69 + random.nextInt(5)];
        break;
      case 1:
        message = StringTable.strings[79 + random.nextInt(5)];
        break;
      case 2:
        message = StringTable.strings[89 + random.nextInt(5)];
        break;
      default:
        message = StringTable.strings[99 + random.nextInt(5)];
        break;
      }
    }

    int y = 7;
    textBox = new Message(7, y, 156, 60, message, FontSet.bodyFont, 0);
    // Centres short text in the 60-pixel area; a message 40 pixels tall moves to y = 7 + (60 - 40)
    // / 2 = 17.
    if (textBox.totalHeight < 60) textBox.setPosition(7, y + (60 - textBox.totalHeight) / 2);

    // Releases every player before loading only the speech sound, which onUpdate starts after 400
    // ms.
    SoundManager.closeAll();
    SoundManager.setSequence(new byte[]{SoundManager.SPEECH_SOUND});
  }

  public final void resume() {
    scrollingDown = scrollingUp = false;
    super.resume();
  }

  /**
   * Only in state 0 are keys -1 and 50 taken as scroll up and keys -2 and 56 as scroll down; the
   * directions exclude each other, and all other keys and states go to Layer.fireEvent.
   */
  public final void fireEvent(int key) {
    if (state != 0) super.fireEvent(key);
    else if (key == -1 || key == 50) {
      scrollingUp = true;
      scrollingDown = false;
    } else if (key == -2 || key == 56) {
      scrollingUp = false;
      scrollingDown = true;
    }
    else super.fireEvent(key);
  }

  /**
   * Any of the four scroll keys stops scrolling in both directions.
   */
  public final void onFrame(int key) {
    if (state != 0) return;
    if (key == -1 || key == 50 ||
	key == -2 || key == 56)
      scrollingUp = scrollingDown = false;
  }

  /**
   * Only events 5 and 7 advance, and each call moves exactly one step through the states.
   */
  public final boolean onEvent(int event) {
    if (event != 5 && event != 7) return false;
    if (state == 0) {
      if (GameData.level > 3) {
        SoundManager.closeAll();
        SoundManager.setSequence(new byte[]{SoundManager.INTRO_SOUND});
        SoundManager.play(SoundManager.INTRO_SOUND);
        beltModel = new SceneObject("/title_belt.m3g", transform);
        beltModel.setAnimations(new float[][]{
            new float[]{100.0F, 0.0F,  4000.0F},
            });

        models = new SceneObject[]{beltModel};

        // With backdrop null, onPaint renders models, which now holds only the belt.
        backdrop = null;

        titleText = new Message(0, 4, 176, 10, StringTable.strings[141],
                                       FontSet.bodyFont, 0x00ffffff);
        state = 1;
      } else App.replaceLayer((byte)2, true);
    } else if (state == 1) {
      // Level 4 images are needed both by createDigits here and by drawScoreboard on each paint in
      // state 2, and are cleared at the next step before the layer is replaced.
      ImageBank.loadLevelImages((byte)4);
      scoreDigits = ScoreScreen.createDigits();
      state = 2;
    } else if (state == 2) {
      ImageBank.clearImages();
      App.replaceLayer((byte)3, true);
    }
    return true;
  }

  // Draw bordered frame with corners and edges at (x,y) dims (w,h)
  private final void drawFrame(Graphics g, int x, int y, int w, int h) {
    // Edge thickness comes from the bottom edge height. The two fillRect calls form a cross that
    // fills the interior while leaving the corner squares for the corner images.
    int edgeWidth = edgeBottom.getHeight();

    g.setColor(0x00ffffff);
    // First paint the background
    g.fillRect(x + cornerSize, y + edgeWidth, w - 2*cornerSize + 1, h - 2*edgeWidth + 1);
    g.fillRect(x + edgeWidth, y + cornerSize, w - 2*edgeWidth + 1, h - 2*cornerSize + 1);

    // Now paint the borders and corners
    g.drawImage(cornerTopLeft, x, y, Graphics.TOP | Graphics.LEFT);
    int i;
    // Whole tiles are laid from the end of one corner while a full tile fits; the single
    // end-anchored tile after each loop covers the remaining gap, overlapping the last whole tile
    // when the span is not a tile multiple.
    for (i = cornerSize; i + edgeTileWidth <= w - cornerSize; i += edgeTileWidth)
      g.drawImage(edgeTop, x + i, y, Graphics.TOP | Graphics.LEFT);
    g.drawImage(edgeTop, x + w - cornerSize, y, Graphics.TOP | Graphics.RIGHT);
    for (i = cornerSize; i + edgeTileWidth <= h - cornerSize; i += edgeTileWidth)
      g.drawImage(edgeLeft, x, y + i, Graphics.TOP | Graphics.LEFT);
    g.drawImage(edgeLeft, x, y + h - cornerSize, Graphics.BOTTOM | Graphics.LEFT);
    g.drawImage(cornerBottomLeft, x, y + h, Graphics.BOTTOM | Graphics.LEFT);
    g.drawImage(cornerTopRight, x + w, y, Graphics.TOP | Graphics.RIGHT);
    for (i = cornerSize; i + edgeTileWidth <= w - cornerSize; i += edgeTileWidth)
      g.drawImage(edgeBottom, x + i, y + h, Graphics.BOTTOM | Graphics.LEFT);
    g.drawImage(edgeBottom, x + w - cornerSize, y + h, Graphics.BOTTOM | Graphics.RIGHT);
    for (i = cornerSize; i + edgeTileWidth <= h - cornerSize; i += edgeTileWidth)
      g.drawImage(edgeRight, x + w, y + i, Graphics.TOP | Graphics.RIGHT);
    g.drawImage(edgeRight, x + w, y + h - cornerSize, Graphics.BOTTOM | Graphics.RIGHT);
    g.drawImage(cornerBottomRight, x + w, y + h, Graphics.BOTTOM | Graphics.RIGHT);

    // paint the bubble tail
    g.drawImage(bubbleTail, (int)(w * 0.334F) + x, y + h - edgeWidth, Graphics.TOP | Graphics.HCENTER);
  }

  public final void onPaint(Graphics g) {
    g.setColor(0x00000000);
    g.fillRect(0, 0, 176, 208);

    if (backdrop == null) renderObjects(g, models);
    else g.drawImage(backdrop, 88, 60, Graphics.TOP | Graphics.HCENTER);

    // States 1 and 2 return early, so no bubble, arrows or message are drawn over the belt or
    // scoreboard.
    if (state == 1) {
      titleText.paintLines(g);
      TextRenderer.drawFooter(g, StringTable.strings[49], null);
      return;
    }

    else if (state == 2) {
      ScoreScreen.drawScoreboard(g, scoreDigits);
      TextRenderer.drawFooter(g, StringTable.strings[49], null);
      return;
    }

    int height = 60;
    int margin = 3;
    int border = 4;
    int textWidth = 176 - 14;

    // When either arrow can show, the frame is widened by two arrow widths to make room beside the
    // 162-pixel text column; the frame is 68 pixels tall, the 60-pixel text area plus two 4-pixel
    // borders.
    int dif = (canScrollUp == false && canScrollDown == false) ? 0 : 2*arrowUp.getWidth();
    drawFrame(g, border, margin, textWidth + dif, height + 2*border);

    // Paint the scroll arrows
    if (canScrollUp) g.drawImage(arrowUp, textWidth + 1 + arrowUp.getWidth(), margin + border + 9,
                                 Graphics.TOP | Graphics.HCENTER);
    if (canScrollDown) g.drawImage(arrowDown, textWidth + 1 + arrowUp.getWidth(), margin + border + 42,
                                   Graphics.TOP | Graphics.HCENTER);

    // Draws only the 60-pixel slice of the message that starts at scrollOffset.
    textBox.paintScrolled(g, scrollOffset, height);
    TextRenderer.drawFooter(g, StringTable.strings[49], null);
  }

  public final void onUpdate() {
    // beltModel is set before state becomes 1, so it is never null here; the talk model is not
    // animated in these states.
    if (state == 1 || state == 2) {
      beltModel.playAnimation(0, elapsedTime, true);
      beltModel.update(elapsedTime);
      return;
    }

    // Scroll the text box checking to make sure we're in bounds
    if (scrollingUp && canScrollUp) {
      // Speed is frameDelta / 20 pixels per update, so a 100 ms frame scrolls 5 pixels, and with
      // integer division any frame under 20 ms scrolls none.
      scrollOffset -= frameDelta / 20;
      if (scrollOffset < 0) scrollOffset = 0;
    } else if (scrollingDown && canScrollDown) {
      scrollOffset += frameDelta / 20;
      // Example: a message 90 pixels tall clamps at offset 30, which shows its last 60 pixels.
      if (scrollOffset > textBox.totalHeight - 60) scrollOffset = textBox.totalHeight - 60;
    }

    // Determine whether to show scroll arrows
    if (60 < textBox.totalHeight) {
      if (scrollOffset == 0) canScrollUp = false;
      else canScrollUp = true;
      if (scrollOffset == textBox.totalHeight - 60) canScrollDown = false;
      else canScrollDown = true;
    }

    // Play the sound
    if (elapsedTime > 400 && !soundPlayed) {
      SoundManager.play(SoundManager.SPEECH_SOUND);
      soundPlayed = true;
    }

    talkModel.playAnimation(0, elapsedTime, true);
    talkModel.update(elapsedTime);
  }
}
