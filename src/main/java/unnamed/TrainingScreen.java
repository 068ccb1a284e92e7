/*
 * Runs the training menu and the two bag exercises as one layer, driven by the byte field state
 * and the int subState. onUpdate advances the current state each frame and then ticks all five 3D
 * models; onEvent and fireEvent feed key input in, and onPaint draws whatever state and subState
 * select. The menu cycles GameData.mode through four modes and keeps the previous one in
 * GameData.phase, so updateTransition can fade the labels and updateCamera can ease the camera
 * between the two placements. Choosing a bag runs updateRound, which zooms in, snapshots the
 * static scene, scores a series of targets, counts up the gains and hands them to
 * commitRoundResult, which clamps, saves and clears GameData.phase. Choosing sparring or the title
 * bout loads an opponent and replaces this layer.
 */
package unnamed;

import com.cymevia.aliboxing3d.App;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

/**
 * Displays the training and progression mode. This mode uses a state machine
 * to drive its different functions and screen modes.
 */

public final class TrainingScreen extends Layer
{
    /**
     * Values for the byte field state, except the intro countdown, which uses the literal 4.
     * STATE_ANIM runs the heavy bag and STATE_PUNCHBAG the speed bag, as updateRound shows. The
     * numbers 1 to 4 are also compared against GameData.mode and phase in updateTransition.
     */
    public static final byte STATE_ITEMS      = 1;     // state
    private static final byte STATE_ANIM       = 2;
    private static final byte STATE_PUNCHBAG   = 3;
    private static final byte STATE_INFO       = 8;
    private static final byte STATE_TRANSITION = 5;
    private static final byte STATE_PAUSE      = 9;
    private static final byte STATE_SPARRING   = 6;
    private static final byte STATE_TITLE_BOUT = 7;

    /**
     * subState values during a round: 20 computes the earned points once and 21 runs the count-up
     * display. The literal 22, reached by a key press while in 21, restores the scene and returns
     * to the menu.
     */
    private static final byte ANIM_AFTERROUND  = 20;    // round sub-states
    private static final byte ANIM_CHANGENEXT  = 21;

    /**
     * TIME_EVENT is the live exercise loop, the only subState in which keys are recorded and
     * pausing is allowed. ROUND_HELP waits on the hint box until a key moves it to SWITCHNEXT,
     * which builds the sprites and resets the counters.
     */
    private static final byte TIME_EVENT       = 10;
    private static final byte ROUND_HELP       = 5;
    private static final byte SWITCHNEXT       = 7;
    /**
     * Starts at STATE_ITEMS, which the first onUpdate replaces with the intro countdown.
     */
    public  byte state                        = STATE_ITEMS;

    /**
     * The five models passed to renderObjects on every paint, in the order room, ring, heavy bag,
     * speed bag, lights.
     */
    private Drawable[] sceneModels;                        // usual scene rendering variables
    public SceneObject roomModel,
    lightsModel,
    ringModel,
    heavyBagModel,
    speedBagModel;

    private Image  leftButtonImage,                          	  // button images
    rightButtonImage,
    backImage;

    /**
     * At any time one of the four hand labels sits in handSprite and one status label in
     * overlaySprite, both chosen by updateTransition. comboSprites holds three numbered variants
     * of the same text.
     */
    private OverlayImage jabSprite,                               // mode labels
    crossSprite,
    hookRightSprite,
    hookLeftSprite,
    guardSprite,
            comboSprites[] = new OverlayImage[3],
    readySprite,
    waitSprite,
    handSprite,
    overlaySprite;

    /**
     * Built in subState 7: five counter digits drawn side by side, resultDigits for the results
     * panel, the six-frame heavy-bag target and the two three-frame speed-bag indicators.
     */
    private Sprite countOnes, countTens, countHundreds, countThousands, countTenThousands,
    resultDigits,
    targetIndicator,
    leftHitIndicator, rightHitIndicator;

    /**
     * True only while a heavy-bag target waits for a hit. onPaint draws targetIndicator only then.
     */
    private boolean showingTarget;

    /**
     * Offscreen copy of the static part of the scene, sized to the 176 by 208 layout that all
     * positioning in this class assumes. It is filled once when the camera reaches a bag and is
     * drawn under the live models while hasSnapshot is true.
     */
    private Image frameBuffer = Image.createImage(176, 208);
    private boolean hasSnapshot = false;


    /**
     * Transitions to and from state variables.
     */
    private int    timer, phase,
    roundsElapsed,
    expectedKey,                 				// Variables for punching bag events
    streak,
    offsetX, offsetY,
    stepX,    stepY,
    valueA, valueB, valueC;

    /**
     * Speed-bag side the player must hit: 0 for the left slot, 1 for the centre, 2 for the right.
     * It is copied from the highlight when the pause timer ends.
     */
    private byte lastDirection;
    /**
     * Slot drawn as highlighted in the speed-bag display. The value -1, set at the start of each
     * round, draws no slots at all. The value 3 draws all three slots with none highlighted.
     */
    private byte highlightedSide = -1;

    /**
     * Whether the last speed-bag attempt was a hit. After a miss or a timeout, no side is
     * highlighted during the following pause.
     */
    private boolean comboOk;

    /**
     * lastKey holds the key code that fireEvent recorded during the live loop. 9999 means none,
     * since no bag routine matches it. boxHeight and boxWidth size the hint box drawn in onPaint.
     */
    private int lastKey,              // last key pressed by the player
    boxHeight,
    boxWidth;

    // Helper objects for drawing text, etc.
    private Message roundBox, // text box for rounds
            pauseBox;

    public Random random = new Random();         // pseudo random number generator.
    /**
     * Lets the room animation start only the first time on this screen that the title-bout mode is
     * shown while the bout is open.
     */
    private boolean roomAnimPlayed = false;
    /**
     * Set true on each update in rounds and in the menu, and false while the info box is up. It
     * gates event 8 in the menu.
     */
    private boolean menuEnabled;

    private int subState;
    /**
     * Step index for the result count-up in subState 21, not a time value. Its steps run 0, 1, 2,
     * then 10 to 13, then 20 to 24.
     */
    private int subStateTimer;
    /**
     * Intro delay, started at 511 and lowered by frameDelta while state is 4.
     */
    public int countdown;
    /**
     * Transition clock, raised by frameDelta and doubled into a 0 to 1000 progress value. It keeps
     * its value after a transition ends, so re-entering subState 1 without a reset finishes at
     * once.
     */
    public int elapsed;
    public Message infoBox;
    /**
     * Selects the info text as string 19 plus this value: 0 or 2 for a closed or maxed bag, 1 for
     * a closed title bout.
     */
    public int resultType;
    /**
     * Copies of state and timer taken by pauseRound and restored by resumeRound.
     */
    public byte savedState;
    public int savedTimer;

    /**
     * Fills the whole image with 0x8284, the same colour passed to every TextRenderer label in the
     * constructor. FramedLabel then draws the background image, frame and text over it.
     */
    private Image createLabel(Image background, int width, int height, String text, int alignment, boolean enlarge) {
        Image image = Image.createImage(width, height);
        Graphics gfx = image.getGraphics();
        gfx.setColor(0x8284);
        gfx.fillRect(0, 0, width, height);
        FramedLabel.drawImageFrame(gfx, 0, 0, background, width, height, text, alignment, enlarge);
        return image;
    }

    public TrainingScreen()
    {
        // Stops and releases all sounds and installs an empty sequence, so the menu has no effects
        // loaded. updateRound loads effects 10 and 11 later.
        SoundManager.stop((byte) 12);
        SoundManager.closeAll();
        SoundManager.setSequence(new byte[]{});
        // Image group 5 must be loaded before the getImage calls below. It is cleared again once
        // the button and back images are held in fields.
        ImageBank.loadLevelImages((byte) 5);
        // Combines string 7 with a level-specific string, number 8 plus GameData.level, so level
        // must stay within the range of the string table.
        String labelText = StringTable.strings[7] + "\n" + StringTable.strings[8 + GameData.level];
        // Width 110 at x 33 spans to x 143, exactly where onPaint anchors the two arrow buttons.
        // The 99-wide labels at x 38 sit inside the same span.
        Image labelImage = createLabel(ImageBank.getImage((byte) 43), 110, 70, labelText, 4, true);
        crossSprite = new OverlayImage(labelImage, 33, 123);
        Image jabImage = createLabel(ImageBank.getImage((byte) 42), 99, 46, StringTable.strings[12], 2, false);
        jabSprite = new OverlayImage(jabImage, 38, 123);
        Image hookLeftImage = createLabel(ImageBank.getImage((byte) 44), 99, 46, StringTable.strings[13], 2, false);
        hookLeftSprite = new OverlayImage(hookLeftImage, 38, 123);
        Image hookRightImage = createLabel(ImageBank.getImage((byte) 45), 99, 46, StringTable.strings[14], 2, false);
        hookRightSprite = new OverlayImage(hookRightImage, 38, 123);
        Image guardImage = TextRenderer.createLabelImage(StringTable.strings[15], 0x8284);
        // Text-only labels are centred horizontally at x = (176 - width) / 2, so a 60-pixel label
        // lands at x 58.
        guardSprite = new OverlayImage(guardImage, (176 - guardImage.getWidth()) / 2, 100);

        // Labels numbered 1 to 3 after string 16. updateTransition picks index 2 - sparringWins.
        for (int i = 0; i < 3; i++) {
            Image comboImage = TextRenderer.createLabelImage(StringTable.strings[16] + " " + (i + 1), 0x8284);
            comboSprites[i] = new OverlayImage(comboImage, (176 - comboImage.getWidth()) / 2, 100);
        }

        Image readyImage = TextRenderer.createLabelImage(StringTable.strings[17], 0x8284);
        readySprite = new OverlayImage(readyImage, (176 - readyImage.getWidth()) / 2, 100);
        Image waitImage = TextRenderer.createLabelImage(StringTable.strings[18], 0x8284);
        waitSprite = new OverlayImage(waitImage, (176 - waitImage.getWidth()) / 2, 100);
        leftButtonImage = ImageBank.getImage((byte) 46);// load the other required image
        rightButtonImage = ImageBank.getImage((byte) 47);// for this screen
        backImage = ImageBank.getImage((byte) 32);
        ImageBank.clearImages();
        // The defaults match mode 1, so the first paint, before any transition, has labels to
        // draw.
        handSprite = jabSprite;
        overlaySprite = readySprite;
        // The shared transform is set to the origin with zero angles before the models are built
        // from it. updateCamera writes to the same transform later.
        transform.setOrigin(0, 0, 0.0f);           // reset the camera placement
        transform.setAngles(0f, 0f);
        roomModel = new SceneObject("/train_room.m3g", transform);// load in the training room
        roomModel.setAnimations(new float[][]{
                {200, 0, 450}
        });
        ringModel = new SceneObject("/train_ring.m3g", transform);// load in the ring and lights
        lightsModel = new SceneObject("/train_lights.m3g", transform);
        heavyBagModel = new SceneObject("/heavybag.m3g", transform);// load the heavy bag model
        // Both bags are shifted back by 0.3 on the z axis from the shared transform.
        heavyBagModel.setOrigin(0, 0, -0.3f);
        heavyBagModel.setAnimations(new float[][]{
                {100, 0, 200},
                {100, 0, 1200},
                {100, 1200, 2400}
        });
        speedBagModel = new SceneObject("/speedbag.m3g", transform);// load the speed bag model
        speedBagModel.setOrigin(0, 0, -0.3f);
        speedBagModel.setAnimations(new float[][]{
                {100, 0, 200},
                {100, 333, 666},
                {100, 666, 1000},
                {100, 1000, 1333}
        });
        // The ring world gets its own camera copied from the heavy bag world's active camera.
        // getProjection fills params with the perspective field of view, aspect ratio, near and
        // far values, and the transform is copied as well, so the ring is seen from the same
        // viewpoint as the bag.
        Camera camera = new Camera();				// add a camera to the ringModel for punching bag rendering
        float[] params = new float[4];
        heavyBagModel.worlds[0].getActiveCamera().getProjection(params);// copy the projection of the heavy bag camera
        camera.setPerspective(params[0], params[1], params[2], params[3]);
        Transform cameraTransform = new Transform();
        heavyBagModel.worlds[0].getActiveCamera().getTransform(cameraTransform);// Set the transform
        camera.setTransform(cameraTransform);
        ringModel.worlds[0].addChild(camera);         // add it to ringModel world
        ringModel.worlds[0].setActiveCamera(camera);
        ringModel.cameras[0] = camera;
        // Order matters only for drawing, since renderObjects receives this array on every paint.
        sceneModels = new SceneObject[]{roomModel, ringModel, heavyBagModel, speedBagModel, lightsModel};
        // Runs while offsetX and offsetY are still zero, so no stats change here. It only sets
        // GameData.mode from the leftover phase, recomputes both maxed flags, saves if phase was
        // nonzero and clears phase, which gives the menu a defined starting mode.
        commitRoundResult();                       // call end of round routine
        eventTable = FontSet.keyCodes;
    }


    /**
     * Handles all the cursor and soft type presses that can happen on this screen.
     *
     * @param eventType The event that was fired by the keypress.
     * @return Whether or not the key was handled or not.
     */
    public final boolean onEvent(int eventType)
    {
        // Every path returns true, so this layer consumes every event it receives.
        switch (state)
        {
            case STATE_ANIM:
            case STATE_PUNCHBAG:
                // Event 8 pauses only inside the live loop. Outside it, or for other events,
                // handling falls through to the 5 and 7 check.
                if (isInRoundTime() && (eventType == 8))
                {
                    pauseRound();
                    break;
                }
                // Events 5 and 7 either leave the results panel (subState 21 to 22) or dismiss the
                // hint box (5 to 7). In any other subState they do nothing.
                if ((eventType == 5) || (eventType == 7))
                {
                    if (subState == ANIM_CHANGENEXT)
                        subState = 22;
                    else if (subState == ROUND_HELP)
                        subState = SWITCHNEXT;
                }
                break;
            case STATE_TRANSITION:
                switch (eventType)
                {
                    // Steps back: the old mode goes into GameData.phase so the fade and the camera
                    // ease start from it, and the mode wraps from 1 to 4. Resetting elapsed and
                    // entering subState 1 starts a new transition, and menu input is ignored until
                    // it reaches subState 0 again.
                    case 3:
                        if (subState == 0)                 // Step back to the previous mode
                        {
                            GameData.phase = GameData.mode;    // last movement type
                            GameData.mode--;                   // decrement the counter
                            if (GameData.mode < 1)             // if we are going off of the low end change it
                                GameData.mode = 4;                 // to 4, the upper limit.
                            SoundManager.play((byte) 3);
                            elapsed = 0;                  // reset the transition timer.
                            subState = 1;
                        }
                        return true;
                    // Same as stepping back but wrapping from 4 to 1. From mode 4, for example,
                    // the next mode is 1 and phase becomes 4.
                    case 4:
                        if (subState == 0)                 // Step forward to the next mode
                        {
                            GameData.phase = GameData.mode;    // last movement type
                            GameData.mode++;                   // increment the counter
                            if (GameData.mode > 4)             // if we are going over 4, shoot back to 1.
                                GameData.mode = 1;
                            SoundManager.play((byte) 3);
                            elapsed = 0;
                            subState = 1;
                        }
                        break;
                    // Confirms the current mode. An open mode sets a state that onUpdate acts on
                    // in the next frame. A closed bag or bout goes to the info screen, with
                    // resultType choosing the text.
                    case 5:
                        if (subState == 0)
                        {
                            switch (GameData.mode)                // Handle transitions to other states.
                            {
                                case 1:
                                    // Sparring starts only when GameData.firstRun is set.
                                    // Otherwise confirming mode 1 does nothing.
                                    if (GameData.firstRun)
                                    {
                                        GameData.phase = 1;
                                        SoundManager.play((byte) 2);
                                        state = STATE_SPARRING;
                                        subState = 0;
                                    }
                                    break;
                                case 2:
                                    if (GameData.titleBoutOpen)
                                    {
                                        // phase is set to the chosen mode number before onUpdate
                                        // replaces the layer.
                                        GameData.phase = 2;
                                        SoundManager.play((byte) 2);
                                        state = STATE_TITLE_BOUT;
                                        subState = 0;
                                    }
                                    else
                                    {
                                        state = STATE_INFO;           // otherwise, do the transition to the
                                        subState = 0;                 // info screen.
                                        resultType = 1;                 // tell the info screen how to act
                                    }
                                    break;
                                case 3:
                                    if (GameData.heavyBagOpen)
                                    {
                                        SoundManager.play((byte) 2);
                                        state = STATE_ANIM;
                                        subState = 0;
                                    }
                                    else
                                    {
                                        // otherwise, go to info screen
                                        state = STATE_INFO;
                                        subState = 0;
                                        // A closed heavy bag shows text 2 when both of its stats
                                        // are at maximum, and text 0 otherwise.
                                        if (GameData.heavyBagMaxed)
                                            resultType = 2;
                                        else
                                            resultType = 0;
                                    }
                                    break;
                                case 4:
                                    if (GameData.speedBagOpen)
                                    {
                                        SoundManager.play((byte) 2);
                                        state = STATE_PUNCHBAG;
                                        subState = 0;
                                    }
                                    else
                                    {
                                        state = STATE_INFO;       // otherwise, goto info screen
                                        subState = 0;
                                        if (GameData.speedBagMaxed)
                                            resultType = 2;
                                        else
                                            resultType = 0;
                                    }
                                    break;
                            }
                        }
                        break;
                    // Event 7 pushes layer 13 on top, but only once the transition has settled.
                    case 7:
                        if (subState == 0)
                        {
                            App.pushLayer((byte) 13, true);
                            SoundManager.play((byte) 2);
                        }
                        return true;
                    // Event 8 opens layer 9 only while menuEnabled is set, which is never during
                    // the info screen.
                    case 8:
                        if (menuEnabled)
                            App.pushLayerSimple((byte) 9);
                        return true;
                    default:
                        return true;
                }
                break;
            // Closing the info box re-enters the transition without resetting elapsed. The info
            // screen is reached only from a settled transition, where elapsed is already at least
            // 500, so the next update completes it at once on the current mode.
            case STATE_INFO:
                if ((eventType == 5) || (eventType == 7))
                {
                    infoBox = null;
                    state = STATE_TRANSITION;
                    subState = 1;
                }
                break;
            // Events 5 and 7 leave the pause; event 8 does not.
            case STATE_PAUSE:
                if ((eventType == 7) || (eventType == 5))
                    resumeRound();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Convenience method
     */
    private final void drawBackButton(Graphics g)
    {
        // Anchored bottom-right at (173, 208), three pixels in from the right edge of the 176-wide
        // screen.
        g.drawImage(backImage, 173, 208, Graphics.BOTTOM | Graphics.RIGHT);
    }


    /**
     * Main graphics drawing routine.
     */
    public final void onPaint(Graphics g)
    {
        // The snapshot, when present, goes down first so the live models are drawn over it. After
        // the zoom in updateRound, the active bag is the only model left visible.
        if (hasSnapshot)
            g.drawImage(frameBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
        renderObjects(g, sceneModels);
        // The pause screen shows only the scene, the pause box and the footer. The early return
        // hides every round overlay.
        if (state == STATE_PAUSE)
        {
            TextRenderer.drawMessageBox(g, pauseBox);
            TextRenderer.drawFooter(g, StringTable.strings[49], null);
            return;
        }

        if ((state == STATE_ANIM) || (state == STATE_PUNCHBAG))
        {
            if (showingTarget && (state == STATE_ANIM))
                targetIndicator.draw(g);

            // The hint box is centred: with boxWidth 162, its left edge is (176 - 162) / 2 = 7. It
            // has a 20-pixel title bar in the lighter colour, a darker body, a black divider and a
            // double rounded outline. The heading is string 23 or 25 depending on the bag, drawn 4
            // pixels below the box top at the screen centre x 88.
            if (roundBox != null)
            {
                g.setColor(0x8A2520);
                g.fillRect((176 - boxWidth) / 2, (208 - boxHeight) / 2, boxWidth, 20);
                g.setColor(0x310D0A);
                g.fillRect((176 - boxWidth) / 2, (208 - boxHeight) / 2 + 20, boxWidth, boxHeight - 20);
                g.setColor(0x0);
                g.drawLine((176 - boxWidth) / 2, (208 - boxHeight) / 2 + 20, (176 + boxWidth) / 2, (208 - boxHeight) / 2 + 20);
                g.drawRoundRect((176 - boxWidth) / 2, (208 - boxHeight) / 2, boxWidth, boxHeight, 8, 8);
                g.drawRoundRect((176 - boxWidth) / 2 - 1, (208 - boxHeight) / 2 - 1, boxWidth + 2, boxHeight + 2, 8, 8);
                roundBox.paintLines(g);
                TextRenderer.drawOutlinedText(g, StringTable.strings[state == STATE_ANIM ? 23 : 25], 88, (208 - boxHeight) / 2 + 2 + 2, Graphics.TOP + Graphics.HCENTER, FontSet.headingFont, 0xffffff, 0);
                TextRenderer.drawFooter(g, StringTable.strings[49], null);
            }

            // Live-loop overlay: the bottom panel, the counter caption and the five counter
            // sprites. The caption image at x 14 is aligned using the height of one of the 12
            // frames in the digit strip.
            if (subState == TIME_EVENT)
            {                // Draw punching bag state
                g.drawImage(ImageBank.getImage((byte) 19), 0, 208, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(ImageBank.getImage((byte) 8), 0, 153, Graphics.LEFT | Graphics.TOP);// draw punch counter text graphic

                g.drawImage(ImageBank.getImage((byte) 51), 14, 188 + ImageBank.getImage((byte) 53).getHeight() / 12, Graphics.BOTTOM | Graphics.LEFT);
                countOnes.draw(g);// draw the punch counter sprites
                countTens.draw(g);
                countHundreds.draw(g);
                countThousands.draw(g);
                countTenThousands.draw(g);
                // The three slots sit side by side at y = 104 - 2h with two-pixel gaps; for an
                // indicator 20 wide they start at x 56, 78 and 100. The slot whose index equals
                // highlightedSide uses leftHitIndicator and the others use rightHitIndicator.
                // Frames 2, 0 and 1 go to the left, centre and right slots.
                if ((highlightedSide != -1) && (state == STATE_PUNCHBAG))
                {
                    Sprite indicator = (highlightedSide == 0) ? leftHitIndicator : rightHitIndicator;
                    indicator.frame = 2;
                    indicator.x = 88 - ((indicator.width * 3) / 2) - 2;
                    indicator.y = 104 - (indicator.height * 2);
                    indicator.draw(g);
                    indicator = (highlightedSide == 1) ? leftHitIndicator : rightHitIndicator;
                    indicator.frame = 0;
                    indicator.x = (176 - indicator.width) / 2;
                    indicator.y = 104 - (indicator.height * 2);
                    indicator.draw(g);
                    indicator = (highlightedSide == 2) ? leftHitIndicator : rightHitIndicator;
                    indicator.frame = 1;
                    indicator.x = (176 + indicator.width) / 2 + 2;
                    indicator.y = 104 - (indicator.height * 2);
                    indicator.draw(g);
                }
                drawBackButton(g);                             // draw the back button.
            }
            else if (subState == ANIM_CHANGENEXT)
            {
                // Results panel. frontDigitSkip is one digit width minus two pixels, the same
                // spacing as the live counter. Each value is drawn after its label only when it is
                // not -1, so the count-up in updateRound reveals the values one by one.
                int width = ImageBank.getImage((byte) 53).getWidth();
                int frontDigitSkip = width - 2;
                g.setColor(0x420000);
                g.fillRoundRect(42, 74, 120, 94, 8, 8);
                g.setColor(0x0);
                g.fillRect(42, 106, 120, 35);
                g.drawImage(ImageBank.getImage((byte) 8), 18, 44, Graphics.TOP | Graphics.LEFT);
                g.drawImage(ImageBank.getImage((byte) 54), 46, 92, Graphics.VCENTER | Graphics.LEFT);
                TextRenderer.drawOutlinedText(g, StringTable.strings[27], 46, 160, Graphics.BASELINE | Graphics.LEFT, FontSet.headingFont, 0xffffff, 0);
                g.setColor(0xffff00);
                g.setFont(FontSet.headingFont);
                // The two stat labels depend on the bag: strings 28 and 30 for the heavy bag, 29
                // and 31 for the speed bag.
                String firstStat = StringTable.strings[(state == STATE_ANIM) ? 28 : 29];
                String secondStat = StringTable.strings[(state == STATE_ANIM) ? 30 : 31];
                g.drawString(firstStat + ":", 46, 121, Graphics.BASELINE | Graphics.LEFT);
                g.drawString(secondStat + ":", 46, 138, Graphics.BASELINE | Graphics.LEFT);
                if (valueC != -1)
                {
                    resultDigits.x = 46 + FontSet.headingFont.stringWidth(firstStat) + 4;
                    resultDigits.y = 121 - resultDigits.height + 1;
                    TextRenderer.drawNumber(g, valueC, resultDigits, frontDigitSkip);
                }
                if (valueB != -1)
                {
                    resultDigits.x = 46 + FontSet.headingFont.stringWidth(secondStat) + 4;
                    resultDigits.y = 138 - resultDigits.height + 1;
                    TextRenderer.drawNumber(g, valueB, resultDigits, frontDigitSkip);
                }
                if (valueA != -1)
                {
                    // The hit count starts one digit step further left than the stat values after
                    // its own label.
                    resultDigits.x = 46 + FontSet.headingFont.stringWidth(StringTable.strings[27]) + 4 - frontDigitSkip;
                    resultDigits.y = 160 - resultDigits.height + 1;
                    TextRenderer.drawNumber(g, valueA, resultDigits, frontDigitSkip);
                }
                TextRenderer.drawFooter(g, StringTable.strings[49], null);
            }

            // Round states never draw the menu labels or arrows below.
            return;
        }
        else	// Otherwise, update the view

        {
            // Menu, intro and info states: the hand and status labels at their current tint,
            // flanked by the arrow images at x 33 (right-anchored) and x 143 (left-anchored).
            handSprite.paint(g);
            overlaySprite.paint(g);
            g.drawImage(leftButtonImage, 33, 123, Graphics.RIGHT | Graphics.TOP);// draw the button graphics
            g.drawImage(rightButtonImage, 143, 123, Graphics.LEFT | Graphics.TOP);
            // While the info box is up it replaces the two-label footer with a single-label one.
            if (infoBox != null)
            {
                TextRenderer.drawMessageBox(g, infoBox);
                TextRenderer.drawFooter(g, StringTable.strings[49], null);
                return;
            }
            TextRenderer.drawFooter(g, StringTable.strings[44], StringTable.strings[48]);
        }
    }

    /**
     * Main state update routine.
     */
    public final void onUpdate()
    {
        switch (state)              // Perform state specific updates.
        {
            // Runs only on the first frame: starts a 511-unit intro delay in state 4 before the
            // first transition.
            case STATE_ITEMS:                // Start the intro countdown
                countdown = 511;
                state = 4;
                subState = 0;
                break;
            case STATE_ANIM:
            case STATE_PUNCHBAG:             // A training round is running
                menuEnabled = true;
                updateRound();
                break;
            case 4:
                // The clamp to zero matters only for the test below. Once the delay is at zero,
                // the first transition starts with elapsed reset.
                countdown -= frameDelta;                          // Decrement the timer.
                if (countdown < 0)
                    countdown = 0;
                if (countdown <= 0)
                {
                    state = STATE_TRANSITION;                           // If the timer has run out, start the
                    subState = 1;                                       // mode transition.
                    elapsed = 0;
                }
                break;
            case STATE_TRANSITION:			// The transition state animates the camera object, and interpolates
                menuEnabled = true;
                updateTransition();
                break;              // between two matrices.
            // Picks an opponent and replaces this layer in the same frame.
            case STATE_SPARRING:
                pickRandomRound();
                break;
            case STATE_TITLE_BOUT:
                // Opponents come in fours per level. The title bout takes slot 3 and
                // pickRandomRound uses slots 0 to 2; level 2, for example, gives opponent 11.
                GameData.opponent = GameData.level * 4 + 3;
                GameData.loadOpponent();
                GameData.mode = STATE_ANIM;
                App.replaceLayer((byte) 1, true);
                break;
            case STATE_INFO:                 // The info state is used to present information and results to
                menuEnabled = false;       // the player in one form or another.
                showInfo();
                break;
            default:
                break;
        }

        // All five models advance every frame whatever the state, so animations started by the bag
        // routines and transitions keep running.
        roomModel.update(elapsedTime);              // Update the scene objects with latest time.
        ringModel.update(elapsedTime);
        heavyBagModel.update(elapsedTime);
        speedBagModel.update(elapsedTime);
        lightsModel.update(elapsedTime);
    }

    private void showInfo()
    {
        // Builds the info box once per visit; moving to subState 1 stops it being rebuilt every
        // frame. It is centred vertically at y = (208 - height) / 2, so a 60-pixel box starts at y
        // 74.
        if (subState == 0)
        {
            infoBox = new Message(0, 0, 168, 0, StringTable.strings[19 + resultType], FontSet.bodyFont, 0xffffff);
            infoBox.setPosition(4, (208 - infoBox.totalHeight) / 2);
            subState = 1;
        }
    }

    private void pickRandomRound()
    {
        // Draws from 0 to 2 again until the value differs from the last partner, so two sparring
        // rounds in a row never face the same opponent. If lastPartner is outside 0 to 2, the
        // first draw is kept.
        int offset = random.nextInt(3);
        while (offset == GameData.lastPartner)
            offset = random.nextInt(3);
        GameData.lastPartner = offset;
        GameData.opponent = GameData.level * 4 + offset;
        GameData.loadOpponent();
        // mode is set to 1 before the layer is replaced.
        GameData.mode = STATE_ITEMS;
        App.replaceLayer((byte) 1, true);
    }


    /**
     * A single update loop. Animates the camera object, and allows the user to see they
     * are switching from one mode to another.
     */
    private void updateTransition()
    {
        // Only subState 1 animates. In subState 0 the transition is finished and the labels are
        // left as they are.
        if (subState == 1)
        {
            byte mode;
            int trans;
            int alpha;

            elapsed += frameDelta;                     // Increment the transition timer.
            // Progress runs from 0 to 1000 at twice the elapsed rate, so a full transition takes
            // 500 elapsed units. The first half fades out the old mode's labels and the second
            // fades in the new ones. Elapsed 150 gives trans 300 and alpha 100 on the old mode;
            // elapsed 400 gives trans 800 and alpha 150 on the new mode.
            trans = elapsed * 2;
            if (trans < 0)
                trans = 0;
            if (trans > 1000)
                trans = 1000;
            if (trans < 500)
            {
                // We must be in the first half of the animation, fading out the old mode
                mode = GameData.phase;
                alpha = (500 - trans) / 2;
            }
            else
            {
                // otherwise, we must be in the second half, fading in the new mode
                mode = GameData.mode;
                alpha = (trans - 500) / 2;
            }
            // At 1000 the formula would give only 250, so alpha is forced to 255. subState 0 ends
            // the transition and lets menu input through again.
            if (trans >= 1000)
            {
                // Finish exactly on the new mode
                trans = 1000;
                mode = GameData.mode;
                alpha = 255;
                subState = 0;
            }
            updateCamera(trans);

            // The cases compare against mode numbers 1 to 4 through the state constants. Each
            // picks a hand label and a status label from the flags in GameData.
            switch (mode)                            // Update the composition of the screen based
            {                                            // on the current mode
                case STATE_ITEMS:
                    handSprite = jabSprite;
                    overlaySprite = readySprite;
                    break;
                case STATE_ANIM:
                    handSprite = crossSprite;
                    if (GameData.titleBoutOpen)
                    {
                        overlaySprite = readySprite;
                        if (!roomAnimPlayed)
                        {
                            roomModel.playAnimation(0, elapsedTime, false);
                            roomAnimPlayed = true;
                        }
                    }
                    else
                    {
                        // 3 - sparringWins - 1 equals 2 - sparringWins, which is a valid index
                        // only for 0 to 2 wins. With 0 wins the label numbered 3 is shown; with 2
                        // wins, the one numbered 1.
                        overlaySprite = comboSprites[3 - GameData.sparringWins - 1];
                    }
                    break;
                case STATE_PUNCHBAG:
                    handSprite = hookLeftSprite;
                    // An open bag shows the ready label, a closed but maxed bag shows wait, and
                    // any other case shows guard. The speed bag below follows the same order with
                    // its own flags.
                    if (GameData.heavyBagOpen)
                    {
                        overlaySprite = readySprite;
                    }
                    else if (GameData.heavyBagMaxed)
                    {
                        overlaySprite = waitSprite;
                    }
                    else
                    {
                        overlaySprite = guardSprite;
                    }
                    break;
                case 4:
                    handSprite = hookRightSprite;
                    if (GameData.speedBagOpen)
                    {
                        overlaySprite = readySprite;
                    }
                    else if (GameData.speedBagMaxed)
                    {
                        overlaySprite = waitSprite;
                    }
                    else
                    {
                        overlaySprite = guardSprite;
                    }
                    break;
                // Any other mode, such as a cleared phase 0 or the close-up modes 7 and 8 left in
                // phase after a round, keeps the sprites chosen before. The tint set here is
                // replaced by alpha just below.
                default:
                    handSprite.setTint(0);
                    overlaySprite.setTint(0);
                    break;
            }
            handSprite.setTint(alpha);
            overlaySprite.setTint(alpha);                      // update the alpha of the images
        }
    }

    private void updateCamera(int animState)
    {
        byte mode;
        int i;

        // Two six-float slots: the old placement from GameData.phase in entries 0 to 5 and the new
        // one from GameData.mode in entries 6 to 11. Entries 0 to 2 are the origin, and entries 3
        // and 5 feed setAngles. A mode without a case, such as 0, keeps the all-zero placement.
        float[] tmp = new float[12];
        for (i = 0; i < 2; i++)                        // Clear out the temporary array, and fill in the
        {                                                 // camera placement of the old and new mode.
            mode = (i == 0) ? GameData.phase : GameData.mode;
            tmp[i * 6 + 0] = 0.0f;
            tmp[i * 6 + 1] = 0.0f;
            tmp[i * 6 + 2] = 0.0f;
            tmp[i * 6 + 3] = 0.0f;
            tmp[i * 6 + 4] = 0.0f;
            tmp[i * 6 + 5] = 0.0f;
            // Modes 1 to 4 are the menu views. 7 and 8 are the close-ups that updateRound selects
            // for the heavy bag and the speed bag.
            switch (mode)
            {
                case 1:
                    tmp[i * 6 + 0] = 0.5f;
                    tmp[i * 6 + 1] = 2.0f;
                    tmp[i * 6 + 2] = 0.0f;
                    tmp[i * 6 + 5] = 40.0f;
                    break;
                case 2:
                    tmp[i * 6 + 1] = 2.0f;
                    tmp[i * 6 + 5] = 8.0f;
                    break;
                case 3:
                    tmp[i * 6 + 0] = 0.1f;
                    tmp[i * 6 + 1] = 2.3f;
                    tmp[i * 6 + 2] = 0.5f;
                    tmp[i * 6 + 5] = -16.0f;
                    break;
                case 4:
                    tmp[i * 6 + 1] = 1.5f;
                    tmp[i * 6 + 2] = 0.1f;
                    tmp[i * 6 + 5] = -30.0f;
                    break;
                case 8:
                    tmp[i * 6 + 0] = 0.38f;
                    tmp[i * 6 + 1] = 2.0f;
                    tmp[i * 6 + 2] = 0.1f;
                    tmp[i * 6 + 5] = -26.0f;
                    break;
                case 7:
                    tmp[i * 6 + 0] = 0.6f;
                    tmp[i * 6 + 1] = 4.8f;
                    tmp[i * 6 + 2] = 0.6f;
                    tmp[i * 6 + 5] = -20.0f;
                    break;
            }
        }
        // animState is clamped to 0 to 1000 here, so updateRound's range up to 1500 holds the
        // final placement for its last third.
        float animRate = ((float) animState) / 1000.0f;     // animate the camera by easing between the
        if (animRate < 0.0f) animRate = 0.0f;         // two placements.
        if (animRate > 1.0f) animRate = 1.0f;
        // Eases in and out: below one half the weight is 2r², and above it 1 - 2(1 - r)². r = 0.25
        // gives 0.125 and r = 0.75 gives 0.875, and both halves meet at 0.5.
        if (animRate >= 0.5f)
        {
            animRate -= 0.5f;
            animRate *= 2;
            animRate = 0.5f + (1.0f - (1 - animRate) * (1 - animRate)) / 2;
        }
        else
        {
            animRate = 1.0f - animRate * 2;
            animRate = (1.0f - (1.0f - (1 - animRate) * (1 - animRate))) / 2;
        }
        float fromRate = 1.0f - animRate;
        // Linear blend of the two placements with that weight. Angles are blended as raw values
        // before wrapping, so easing from 40 to -16 passes through 0 rather than going the long
        // way round.
        transform.setOrigin(tmp[0] * fromRate + tmp[6] * animRate, tmp[1] * fromRate + tmp[7] * animRate, tmp[2] * fromRate + tmp[8] * animRate);
        transform.setAngles(tmp[3] * fromRate + tmp[9] * animRate, tmp[5] * fromRate + tmp[11] * animRate);
        // Wraps the two angles into the range 0 up to 360, so -23 becomes 337. One addition or
        // subtraction is enough because every listed angle lies between -30 and 40.
        if (transform.angleX < 0.0f)
            transform.angleX += 360.0f;
        if (transform.angleX >= 360.0f)
            transform.angleX -= 360.0f;
        if (transform.angleZ < 0.0f)
            transform.angleZ += 360.0f;
        if (transform.angleZ >= 360.0f)
            transform.angleZ -= 360.0f;
    }

    /**
     * The function is called after a round has been finished and takes care of returning
     * the game to a valid state from which saving will be possible.
     */
    private void commitRoundResult()
    {
        // Reads GameData.phase as the mode just finished. For a bag it adds the earned offsetX and
        // offsetY to its two stats, clamps each to its maximum and clears that bag's open flag.
        switch (GameData.phase)                           // Finished round, apply the earned points
        {
            case 0:
            case STATE_ITEMS:
                GameData.mode = STATE_ITEMS;
                break;
            case 2:
                GameData.mode = 2;
                break;
            case 3:
                GameData.mode = 3;
                // offsetX and offsetY are the uncapped gains from subState 20. The clamps give the
                // same result as adding stepX and stepY: power 18, gain 4 and maximum 20 end at
                // 20.
                GameData.power += offsetX;
                GameData.speed += offsetY;
                if (GameData.power > GameData.getMaxPower())
                    GameData.power = GameData.getMaxPower();
                if (GameData.speed > GameData.getMaxSpeed())
                    GameData.speed = GameData.getMaxSpeed();
                GameData.heavyBagOpen = false;
                break;
            case 4:
                GameData.mode = 4;
                GameData.stamina += offsetX;
                GameData.chin += offsetY;
                if (GameData.stamina > GameData.getMaxStamina())
                    GameData.stamina = GameData.getMaxStamina();
                if (GameData.chin > GameData.getMaxChin())
                    GameData.chin = GameData.getMaxChin();
                GameData.speedBagOpen = false;
                break;
        }
        // Both maxed flags are recomputed from the current stats on every call, whichever mode
        // finished.
        if ((GameData.power >= GameData.getMaxPower()) && (GameData.speed >= GameData.getMaxSpeed()))
        {
            GameData.heavyBagMaxed = true;
        }
        else
        {
            GameData.heavyBagMaxed = false;
        }
        if ((GameData.stamina >= GameData.getMaxStamina()) && (GameData.chin >= GameData.getMaxChin()))
        {
            GameData.speedBagMaxed = true;
        }
        else
        {
            GameData.speedBagMaxed = false;
        }
        // Saves only when a mode actually finished; phase 0 means nothing changed.
        if (GameData.phase != 0)                       // Save the progress
            GameData.save((byte) 0);
        GameData.phase = 0;                                // Reflag the phase as finished with
    }

    private void updateHeavyBag()
    {
        int side;
        // phase 1 means a target is shown and a hit is awaited; phase 0 is the pause until the
        // next target. updateRound lowers timer by frameDelta before calling this.
        if (phase != 0)                             // Check if we are waiting for a hit, or the time to
        {                                               // be increased
            side = 0xffff;
            // Keypad digits map to six targets: the left column 1, 4, 7 to 0, 1, 2 and the right
            // column 3, 6, 9 to 3, 4, 5, matching the top, middle and bottom rows where the target
            // is drawn. 0xffff marks any other key, which is ignored.
            switch (lastKey)
            {
                case 49:				// '1'
                    side = 0;
                    break;
                case 51:				// '3'
                    side = 3;
                    break;
                case 52:				// '4'
                    side = 1;
                    break;
                case 54:				// '6'
                    side = 4;
                    break;
                case 55:				// '7'
                    side = 2;
                    break;
                case 57:				// '9'
                    side = 5;
                    break;
            }

            if (side != 0xffff)
            {
                // A correct key counts as a hit and a wrong key as a miss. Both set timer to zero
                // so the check below ends this target in the same update.
                if (side == expectedKey)
                {                                         // If they hit it, update the counter
                    SoundManager.play((byte) 10);
                    // streak counts hits over the whole round; a miss does not reset it.
                    streak++;                                             // Update streak
                    // Up to nine hits, only the first counter sprite changes. At ten, all five
                    // sprites get a new set of frames, and after that only the second sprite
                    // follows streak - 10.
                    if (streak < 10)
                    {                       // update numbers
                        countOnes.frame = streak;
                    }
                    else if (streak == 10)
                    {
                        countOnes.frame = 1;
                        countTens.frame = 0;
                        countHundreds.frame = 10;
                        countThousands.frame = 1;
                        countTenThousands.frame = 6;
                    }
                    else
                    {
                        countTens.frame = streak - 10;
                    }
                    timer = 0;

                    // Animation 0 starts first, then a side-specific one: 2 for the left column, 1
                    // for the right.
                    heavyBagModel.playAnimation(0, elapsedTime, false);
                    if (side < 3)
                    {
                        heavyBagModel.playAnimation(2, elapsedTime, false);
                    }
                    else
                    {
                        heavyBagModel.playAnimation(1, elapsedTime, false);
                    }
                }
                else
                {
                    SoundManager.play((byte) 11);
                    timer = 0;                                            // Since they missed, set the timer to 0.
                }
            }
            // Every target ends here, whether by hit, miss or timeout. The pause before the next
            // target comes from Tuning for the current level, and after the sixteenth target the
            // round moves to scoring.
            if (timer <= 0)
            {                                          // If the time has run out, kick to a new round
                roundsElapsed++;                                    // Wait for 16 rounds
                timer = Tuning.heavyBagPause[GameData.level];
                phase = 0;
                showingTarget = false;                              // Hide the target
                if (roundsElapsed >= 16)
                {                                 // Time to jump to the results screen
                    subState = ANIM_AFTERROUND;
                    timer = 0;
                }
            }
        }
        else if (timer <= 0)                        // Check that it's time to start waiting...
        {
            // A new target waits heavyBagTargetTime[level] units. Its frame is the side number;
            // sides 0 to 2 are placed left of the centre line x 88 and sides 3 to 5 right of it,
            // each in the top, middle or bottom row. For a target 20 wide the left column is at x
            // 60 and the right at x 96.
            timer = Tuning.heavyBagTargetTime[GameData.level];
            phase = 1;                                          // set the phase to be waiting, and set the
            showingTarget = true;                               // indicator to be visible.
            side = random.nextInt(6);                             // Generate some random number that will
            expectedKey = side;                                 // indicate which target to hit.
            targetIndicator.frame = side;
            if ((side == 0) || (side == 1) || (side == 2))
                targetIndicator.x = 88 - targetIndicator.width - 8;
            else
                targetIndicator.x = (88 + 8);
            if ((side == 0) || (side == 3))
                targetIndicator.y = 104 - (targetIndicator.height * 2);
            else if ((side == 1) || (side == 4))
                targetIndicator.y = (208 - targetIndicator.height) / 2 - 0;
            else if ((side == 2) || (side == 5))
                targetIndicator.y = 104 + (targetIndicator.height);
        }
    }

    /**
     * This function updates the punching bag sparring round.
     */
    private void updateSpeedBag()
    {
        // phase 0 waits for a hit on lastDirection; phase 1 is the pause that chooses the next
        // side. ko is scratch: 0xffff for no key, 1 for a hit, 1000 for a miss, 2 for an attempt
        // over, and in phase 1 the side to highlight.
        int ko = 0;
        if (phase == 0)
        {								// waiting for the player to hit the bag?
            ko = 0xffff;
            // Keys 4, 2 and 6, along with the codes -3, -1 and -4, stand for sides 0, 1 and 2, the
            // left, centre and right slots drawn in onPaint. Any of them on the wrong side counts
            // as a miss.
            switch (lastKey)
            {
                case -4:
                case 54:                   // check if they hit the correct side
                    if (lastDirection == 2)
                        ko = 1;
                    else
                        ko = 1000;
                    break;                             // and a hit has counted. otherwise, a miss
                case -3:
                case 52:
                    if (lastDirection == 0)
                        ko = 1;
                    else
                        ko = 1000;
                    break;
                case -1:
                case 50:
                    if (lastDirection == 1)
                        ko = 1;
                    else
                        ko = 1000;
                    break;
            }
            // Animation 0 starts first, then a side animation: 1 for the centre, 3 for either
            // outer side.
            if (ko == 1)
            {
                speedBagModel.playAnimation(0, elapsedTime, false);
                speedBagModel.playAnimation((lastDirection == 1) ? 1 : 3, elapsedTime, false);
            }
            else if (ko == 1000)
            {
                // A miss zeroes the timer so the timeout check below closes the attempt with
                // comboOk false.
                SoundManager.play((byte) 11);
                timer = 0;
            }
            if (ko == 1)
            {
                comboOk = true;           						// combo ok is set true after every hit
                streak++;                                       // increase the streak count
                if (streak < 10)                                // and update the sprites
                {
                    countOnes.frame = streak;
                }
                else if (streak == 10)
                {
                    countOnes.frame = 1;
                    countTens.frame = 0;
                    countHundreds.frame = 10;
                    countThousands.frame = 1;
                    countTenThousands.frame = 6;
                }
                else
                {
                    countTens.frame = streak - 10;
                }
                // ko 2 closes the attempt in the check below.
                ko = 2;
                SoundManager.play((byte) 10);
            }
            // No key before the hit time ran out counts the same as a miss.
            if (timer <= 0)
            {
                comboOk = false;
                ko = 2;
            }
            // Every attempt, hit or not, starts the pause and counts toward the round. The round
            // ends once roundsElapsed passes 16, after the seventeenth attempt.
            if (ko == 2)                                        // hit or timed out?
            {
                phase = 1;                                          // set to wait for selection
                timer = Tuning.speedBagPause[GameData.level];
                roundsElapsed++;
                if (roundsElapsed > 16)
                {
                    subState = ANIM_AFTERROUND;
                    subStateTimer = 100;
                }
            }
        }
        // This is not an else branch, so it runs in the same update that closed an attempt.
        if (phase == 1)                             		   // waiting for selection?
        {
            // A fresh random side is drawn on every update during the pause, so the highlight
            // changes each frame. After a miss the side stays 3 for the whole pause, which draws
            // no highlight. When the pause ends the timer test fails, so the draw is always 0 to
            // 2; that side becomes the target, with speedBagHitTime[level] to hit it.
            ko = random.nextInt(3);        					// choose a random side to highlight.
            if ((timer > 0) && (!comboOk))
            {            // no highlight while the last hit was missed
                ko = 3;
            }
            highlightedSide = (byte) ko;
            if (timer <= 0)
            {                                        // when the time runs out, set the side to hit
                timer = Tuning.speedBagHitTime[GameData.level];
                lastDirection = (byte) ko;
                phase = 0;
            }
        }
    }

    /**
     * Runs a training round: moves the camera in, runs the bag exercise and then
     * counts up the points earned.
     */
    private void updateRound()
    {
        // Steps: 0 setup, 1 camera zoom and snapshot, 5 hint box waiting for a key, 7 round setup,
        // 10 live loop, 20 scoring, 21 count-up waiting for a key, 22 restore and return to the
        // menu.
        switch (subState)
        {
            case 0:
                SoundManager.closeAll();								// Close all sounds and load in the sound
                SoundManager.setSequence(new byte[]{10, 11});			// effects for the round.
                // -1 hides each result value in the results panel until the count-up reaches it.
                valueA = valueB = valueC = -1;							// Reset the text display variables
                highlightedSide = -1;
                ImageBank.loadLevelImages((byte) 6);	// Clear out the image cache and load required images.
                // mode 7 or 8 is the bag's close-up and phase 3 or 4 the bag's menu view, so
                // updateCamera eases from the menu view to the close-up.
                if (state == STATE_ANIM)
                {
                    GameData.mode = 7;
                    GameData.phase = 3;
                }
                else
                {
                    GameData.mode = 8;
                    GameData.phase = 4;
                }

                timer = 0;
                subState = 1;
                break;
            case 1:
                int v;
                // The zoom lasts 1500 timer units. updateCamera reaches the close-up at 1000 and
                // holds it for the rest.
                timer += frameDelta;                           		  // animate the camera matrix
                v = timer;
                if (v < 0)
                    v = 0;
                if (v > 1500)
                    v = 1500;
                updateCamera(v);
                if (v >= 1500)
                {
                    // At the end of the zoom, the room, the other bag and the lights are drawn
                    // once into frameBuffer. They are then hidden along with the ring, leaving the
                    // active bag as the only visible model. In heavy-bag mode the speed bag is
                    // part of the stored picture, and the other way round.
                    hasSnapshot = true;
                    Graphics gfx = frameBuffer.getGraphics();
                    Drawable[] models = {roomModel, null, lightsModel};
                    models[1] = (state == STATE_ANIM) ? speedBagModel : heavyBagModel;
                    renderObjects(gfx, models);

                    lightsModel.visible = false;
                    ringModel.visible = false;
                    if (state == STATE_ANIM)
                        speedBagModel.visible = false;
                    else
                        heavyBagModel.visible = false;
                    roomModel.visible = false;
                    // Each bag's hint is shown only the first time. After that the round goes
                    // straight to setup in subState 7.
                    if ((GameData.heavyBagHintShown && (state == STATE_ANIM)) || (GameData.speedBagHintShown && (state == STATE_PUNCHBAG)))
                    {
                        subState = 7;
                        break;
                    }
                    roundBox = new Message(0, 0, 158, 0, StringTable.strings[(state == STATE_ANIM) ? 24 : 26], FontSet.labelFont, 0xffffff);
                    roundBox.setHighlightColor(0);
                    // Box height is the message height plus 4 pixels of padding and a 20-pixel
                    // title bar, and the message starts 4 + 20 pixels below the box top. A
                    // 60-pixel message gives boxHeight 84, a box top at (208 - 84) / 2 = 62, and
                    // text at y 86.
                    boxHeight = roundBox.totalHeight;
                    boxHeight += 4;
                    boxHeight += 20;
                    boxWidth = 162;
                    roundBox.setPosition(9, (208 - boxHeight) / 2 + 4 + 20);
                    if (state == STATE_ANIM)
                        GameData.heavyBagHintShown = true;
                    else
                        GameData.speedBagHintShown = true;
                    subState = 5;
                    timer = 0;
                }
                break;
            // Round setup: 334 units before the first target or hit window, with all counters
            // zeroed. The indicator sprites come from images loaded in subState 0.
            case 7:
                roundBox = null;
                timer = 334;
                phase = 0;
                roundsElapsed = 0;
                expectedKey = 0;
                streak = 0;

                if (state == STATE_ANIM)
                {
                    targetIndicator = new Sprite(ImageBank.getImage((byte) 52), 0, 0, 6);
                    showingTarget = false;
                }
                else
                {
                    leftHitIndicator = new Sprite(ImageBank.getImage((byte) 55), 0, 0, 3);
                    rightHitIndicator = new Sprite(ImageBank.getImage((byte) 56), 0, 0, 3);
                }

                // The counter sprites start just right of the image at x 14 and step by one digit
                // width minus two pixels. Each uses the 12-frame digit strip.
                int num = 14 + ImageBank.getImage((byte) 51).getWidth() + 2;
                int frontDigitSkip = ImageBank.getImage((byte) 53).getWidth() - 2;
                countOnes = new Sprite(ImageBank.getImage((byte) 53), num, 188, 12);
                num += frontDigitSkip;
                countTens = new Sprite(ImageBank.getImage((byte) 53), num, 188, 12);
                num += frontDigitSkip;
                countHundreds = new Sprite(ImageBank.getImage((byte) 53), num, 188, 12);
                num += frontDigitSkip;
                countThousands = new Sprite(ImageBank.getImage((byte) 53), num, 188, 12);
                num += frontDigitSkip;
                countTenThousands = new Sprite(ImageBank.getImage((byte) 53), num, 188, 12);

                // Starting frames for the five counter sprites; updateHeavyBag and updateSpeedBag
                // rewrite all five when the streak reaches ten.
                countOnes.frame = 0;
                countTens.frame = 10;
                countHundreds.frame = 1;
                countThousands.frame = 6;
                countTenThousands.frame = -1;
                // No key is pending when the loop starts.
                lastKey = 9999;

                subState = 10;
                break;
            case 10:                                                 // main round loop
                // The timer counts down here before the bag routine reads it, so every wait in
                // updateHeavyBag and updateSpeedBag is measured in frameDelta units.
                timer -= frameDelta;
                if (state == STATE_ANIM)                                     // check what the gamemode is, and
                    updateHeavyBag();                                // update correctly
                else
                    updateSpeedBag();
                break;
            case 20:                                                 // Work out the earned points
                // Results digits come from the same 12-frame strip as the counter.
                resultDigits = new Sprite(ImageBank.getImage((byte) 53), 0, 0, 12);

                // Hits are split evenly between the two stats, and an odd streak gives the spare
                // point to one of them according to bit 8 of the clock. 7 hits give 3 and 3, then
                // 4 and 3 or 3 and 4.
                offsetX = streak / 2;
                offsetY = offsetX;
                if (((streak % 2) != 0))
                {
                    if ((System.currentTimeMillis() & 0x100) != 0)
                        offsetX++;
                    else
                        offsetY++;
                }

                // stepX and stepY are the gains capped so the count-up never shows a stat above
                // its maximum: power 18, maximum 20 and gain 4 give stepX 2. offsetX and offsetY
                // stay uncapped for commitRoundResult, which clamps on its own.
                stepX = offsetX;
                if (state == STATE_ANIM)
                {
                    if ((GameData.power + stepX) > GameData.getMaxPower())
                        stepX = GameData.getMaxPower() - GameData.power;    // limit to the maximum
                }
                else
                {
                    if ((GameData.stamina + stepX) > GameData.getMaxStamina())
                        stepX = GameData.getMaxStamina() - GameData.stamina;
                }
                stepY = offsetY;
                if (state == STATE_ANIM)
                {
                    if ((GameData.speed + stepY) > GameData.getMaxSpeed())
                        stepY = GameData.getMaxSpeed() - GameData.speed;    // limit to the maximum
                }
                else
                {
                    if ((GameData.chin + stepY) > GameData.getMaxChin())
                        stepY = GameData.getMaxChin() - GameData.chin;
                }

                // Called with -1 on the heavy bag in both modes.
                heavyBagModel.playAnimation(-1, elapsedTime, false);

                timer = 0;
                subState = 21;
                subStateTimer = 0;
                break;
            case 21:
                // Count up the displayed punch count and stats step by step
                timer += frameDelta;
                // Stages advance by elapsed timer: 600 units before the hit count appears at 0,
                // pauses of 250 between stages, and 100 units per point for each count-up. The ifs
                // are consecutive, so the next stage's test runs in the same update. A press of 5
                // or 7 in onEvent moves to subState 22 at any stage, and the gains were already
                // fixed in subState 20.
                if (subStateTimer == 0)
                {
                    if (timer > 600)
                    {
                        valueA = 0;
                        timer = 0;
                        subStateTimer = 1;
                    }
                }
                if (subStateTimer == 1)
                {
                    if (timer > 250)
                    {
                        timer = 0;
                        subStateTimer = 2;
                    }
                }
                if (subStateTimer == 2)
                {
                    // valueA climbs by one every 100 units until it equals streak, so for 12 hits
                    // this stage lasts 1200 units.
                    if (timer > streak * 100)
                    {
                        timer = streak * 100;
                    }
                    valueA = timer / 100;
                    if (timer >= streak * 100)
                    {
                        timer = 0;
                        subStateTimer = 10;
                    }
                }
                if (subStateTimer == 10)
                {
                    if (timer > 250)                        // Show the player's current first stat
                    {
                        if (state == STATE_ANIM)
                            valueB = GameData.power;
                        else
                            valueB = GameData.stamina;
                        timer = 0;
                        subStateTimer = 11;
                    }
                }
                if (subStateTimer == 11)
                {
                    if (timer > 250)
                    {
                        timer = 0;
                        subStateTimer = 12;
                    }
                }
                if (subStateTimer == 12)
                {                                    // Animate to the current value plus the
                    if (timer > stepX * 100)                 // amount they've earned
                    {
                        timer = stepX * 100;
                    }
                    if (state == STATE_ANIM)
                        valueB = GameData.power + (timer / 100);
                    else
                        valueB = GameData.stamina + (timer / 100);
                    if (timer >= stepX * 100)
                    {
                        timer = 0;
                        subStateTimer = 13;
                    }
                }
                if (subStateTimer == 13)
                {
                    if (timer > 250)
                    {
                        timer = 0;
                        subStateTimer = 20;
                    }
                }
                if (subStateTimer == 20)
                {
                    if (timer > 250)                        // Show the player's current second stat
                    {
                        if (state == STATE_ANIM)
                            valueC = GameData.speed;
                        else
                            valueC = GameData.chin;
                        timer = 0;
                        subStateTimer = 21;
                    }
                }
                if (subStateTimer == 21)
                {
                    if (timer > 250)
                    {
                        timer = 0;
                        subStateTimer = 22;
                    }
                }
                if (subStateTimer == 22)
                {
                    if (timer > stepY * 100)                 // amount they've earned
                    {
                        timer = stepY * 100;
                    }
                    if (state == STATE_ANIM)
                        valueC = GameData.speed + (timer / 100);
                    else
                        valueC = GameData.chin + (timer / 100);
                    if (timer >= stepY * 100)
                    {
                        timer = 0;
                        subStateTimer = 23;
                    }
                }
                if (subStateTimer == 23)
                {
                    if (timer > 250)
                    {
                        timer = 0;
                        subStateTimer = 24;
                    }
                }
                // The last stage holds with the timer at zero until a key moves on.
                if (subStateTimer == 24)
                {
                    timer = 0;
                }
                break;
            case 22:
                // Every model is made visible again and the snapshot dropped, so the menu renders
                // the full scene.
                lightsModel.visible = true;
                ringModel.visible = true;
                speedBagModel.visible = true;
                heavyBagModel.visible = true;
                roomModel.visible = true;
                hasSnapshot = false;
                SoundManager.closeAll();									// Close all sounds and clear the
                SoundManager.setSequence(new byte[]{});			// sound sequence.
                subState = 25;
                subStateTimer = 0;

                timer = 0;
                // phase is set to the bag's mode so commitRoundResult adds the gains to the right
                // pair of stats.
                if (state == STATE_ANIM)
                    GameData.phase = 3;
                else
                    GameData.phase = 4;
                commitRoundResult();                       // call to internal function to save all info
                // Afterwards mode is the bag's menu view and phase its close-up, so the next
                // transition eases the camera back out. Phase 7 or 8 has no label case, so the
                // labels from before the round fade out and then back in.
                if (state == STATE_ANIM)
                {
                    GameData.mode = 3;
                    GameData.phase = 7;
                }
                else
                {
                    GameData.mode = 4;
                    GameData.phase = 8;
                }
                // Drops the round images loaded in subState 0; the menu labels were built in the
                // constructor.
                ImageBank.clearImages();
                state = STATE_TRANSITION;
                subState = 1;
                elapsed = 0;
                break;
        }
    }

    /**
     * Takes the last key pressed when in combat state, and sets the correct variable so
     * we can update the punching bag or whatever depending on the keypress.
     */
    public final void fireEvent(int key)
    {
        // Keys are recorded only during the live loop, so presses during the zoom, the hint or the
        // results never score. The key always reaches the parent afterwards.
        switch (state)
        {
            case STATE_ANIM:
            case STATE_PUNCHBAG:
                if (subState == TIME_EVENT)
                    lastKey = key;                               // save the last key in the main loop
                break;
            default:
                break;
        }
        super.fireEvent(key);
    }

    /**
     * Resets the last key while a punching bag round is running.
     */
    public final void onFrame(int mode)
    {
        // In the live loop lastKey is set back to 9999, which no bag routine matches, so a
        // recorded key is not scored again on later updates.
        switch (state)
        {
            case STATE_ANIM:
            case STATE_PUNCHBAG:
                if (subState == TIME_EVENT)
                {
                    lastKey = 9999;								  // Set the key to "none" and return
                    return;
                }
                break;
        }
    }

    /**
     * Forwards the call to the parent scene object and pauses if a round is running.
     */
    public final void resume()
    {
        // Returning to this layer during the live loop lands in the pause screen rather than
        // resuming play.
        super.resume();
        if (isInRoundTime())
            pauseRound();
    }

    private final boolean isInRoundTime()
    {
        // Pausing is offered only in the live loop. While paused, state is STATE_PAUSE, so this
        // returns false.
        if (((state == STATE_ANIM) || (state == STATE_PUNCHBAG)) && (subState == TIME_EVENT))
            return true;
        return false;
    }

    /**
     * Saves the current state and switches to the paused state.
     */
    public final void pauseRound()
    {
        // Only state and timer are saved. subState stays at 10, so restoring state alone resumes
        // the loop. The box is centred like the info box.
        savedTimer = timer;
        savedState = state;
        state = STATE_PAUSE;
        pauseBox = new Message(0, 0, 168, 0, StringTable.strings[22], FontSet.bodyFont, 0xffffff);
        pauseBox.setPosition(4, (208 - pauseBox.totalHeight) / 2);
    }

    /**
     * Resumes the training mode. Since the bags use key events to decide whether
     * a hit has been scored or not, we must reset the lastKey to an invalid value here.
     */
    public final void resumeRound()
    {
        pauseBox = null;
        timer = savedTimer;
        lastKey = 9999;
        state = savedState;
    }
}
