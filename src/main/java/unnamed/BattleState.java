/*
 * Runs one bout as a frame-driven state machine: onUpdate dispatches on sceneState (opening
 * fly-around, round banner, fighting, knockdown count, get-up minigame, round scoring, final
 * result) and then advances the shared effect timers, while onPaint renders the 3D sprites through
 * renderObjects and layers 2D HUD, banners and boards chosen by the same sceneState. onEvent turns
 * keys into state jumps or into request flags on playerRacer. Turns alternate between the
 * fighters, and buildStepTable fills stepTable with move/time pairs that updateFight, planAiMove
 * and updatePlayerHit all read through stepIndex. subState, phaseTimer, raceTimeLeft and lapCount
 * are reused with different meanings in each state.
 */
package unnamed;

import com.cymevia.aliboxing3d.App;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleState extends Layer {
    /**
     * The opponent's scene object; the constructor builds aiRacer on it, and the opening,
     * knockdown and finish sequences also play its animations directly by index.
     */
    public BoxerSceneObject track;
    /**
     * Draw list handed to renderObjects every frame in list order. flashModel and spotsModel stay
     * null outside mode 2, and clearing the spotsModel field after the opening does not remove the
     * object from this array.
     */
    public Drawable[] sprites;
    /**
     * Guards finishRound so it runs once per bout: it is set at the end of finishRound, checked in
     * sceneState 9 and 12, and cleared on every frame of sceneState 13.
     */
    private boolean roundFinished = false;
    /**
     * Set whenever this layer pushes layer 10 (by key 8 or on resume), so a later resume clears it
     * instead of pushing that layer a second time.
     */
    public boolean paused = false;
    /**
     * The player's scene object; the constructor wraps it in playerRacer, and updateCameraFollow
     * moves it through playerRacer.owner.
     */
    public SceneObject playerCar;
    private Image sideImage;
    public SceneObject spotsModel;
    private SceneObject fireworksModel;
    /**
     * Index 0 to 3 into the Tuning step-time and move-duration tables, fixed by the constructor.
     */
    public int difficulty;
    public RingBackdrop backdrop;
    public boolean introVisible;
    public boolean playerTurn;
    public Combatant playerRacer;
    public Combatant aiRacer;
    /**
     * Milliseconds left of the flashModel animation in mode 2; when it reaches zero onUpdate hides
     * flashModel.
     */
    public int aiShotCooldown;
    /**
     * Two entries per round, at (round - 1) * 2 for the player and + 1 for the opponent, so ten
     * entries cover five rounds. countKnockdown adds the downed fighter's maxHealth to the entry
     * of the fighter who scored the knockdown, and startResults compares each pair.
     */
    public int roundTallies[] = new int[10];
    /**
     * Rebuilt at every turn change by buildStepTable; the acting fighter works through it one step
     * at a time as stepIndex advances.
     */
    public int stepTable[];
    private Image spotlightImage;
    /**
     * Reused counter: the number of text pages shown during the opening (4 ends them) and the fade
     * stage of the round banner in updateCountdown.
     */
    public int lapCount;
    /**
     * 0, 1 or 3 when finishRound takes the lastEvent 2 branch, 4 to 7 otherwise; updateFinish
     * moves the camera only for 2 and 3 and leaves it still for the rest.
     */
    public int finishKind;
    /**
     * Fade stage 0 to 4 of the opening overlays in updateOpening subState 10: wait, fade in, hold,
     * fade out, done.
     */
    public byte finishPhase;
    private Image ringImage;
    private Image introBanner;
    public Image startImage;
    /**
     * The round banner built by updateCountdown; it is non-null only while the countdown runs and
     * is cleared when the fight state begins.
     */
    public OverlayImage fadeOverlay = null;
    public int stepIndex;
    /**
     * While positive, updateCameraFollow jitters the camera angles and counts it down by
     * frameDelta; resetCamera zeroes it.
     */
    public int shakeTimer;
    private Image headerImage;
    /**
     * Milliseconds until the next mode-2 flash; it keeps counting down while a flash is still
     * showing.
     */
    public int aiNextShotTimer;
    private Image countdownImages[] = new Image[5];
    public int phaseTimer;
    private Image gaugeImage;
    public SceneObject flashModel;
    public Image arrowImage;
    /**
     * Per-round scores written by startResults in the same layout as roundTallies; each value is
     * 8, 9 or 10.
     */
    public int roundScores[] = new int[10];
    public Image hudRightImage;
    public Image titleImage;
    /**
     * Strike count of the acting fighter last seen by updateFight; a different count means a new
     * strike and advances stepIndex. buildStepTable resets it to 0.
     */
    public int lastStrikes;
    public Message message;
    /**
     * Main state selector read by onUpdate, onPaint and onEvent: 4 opening, 5 round banner, 6
     * round start, 7 fight, 8 knockdown count, 9 after a knockdown, 10 round scoring, 11 score
     * board, 12 and 13 final result, 14 and 15 get-up minigame.
     */
    public byte sceneState;
    public SceneObject sweatEffect;
    /**
     * The fighter currently knocked down, compared by identity with playerRacer and aiRacer to
     * pick sides for tallies, recovery and key blocking.
     */
    public Combatant downedFighter;
    /**
     * Reused timer: during a round it is the clock counting down from 50000 ms, while the opening,
     * countdown and finish states count it up from zero.
     */
    public int raceTimeLeft;
    /**
     * Milliseconds of fireworks left; fireworksModel is drawn only while it is positive and its
     * alpha factor is fireworksFade / 512.
     */
    public int fireworksFade;
    /**
     * Sub-step of the opening text pages: 0 waits between pages, 1 builds the next message, 3
     * shows it.
     */
    public byte phase;
    public Image flashImage;
    /**
     * scoreOnes is the left sprite and shows the tens digit of the remaining seconds; scoreTens
     * sits at x 88 and shows the units digit.
     */
    public Sprite scoreOnes, scoreTens;
    private Image cornerImage;
    /**
     * Set by updatePlayerHit on each idle player frame and cleared when the player queues a move
     * or a new step table is built; if still set when the player's turn runs out, the player gains
     * a third of maxEnergy.
     */
    public boolean counterActive;
    public Image hudLeftImage;
    /**
     * While true, updateFight counts knockdownTimer down and then enters sceneState 8; the round
     * clock is frozen and player input is ignored when the opponent is the one downed.
     */
    public boolean knockdownActive;
    /**
     * Sub-step inside the current sceneState; each state gives its own meaning to the values, and
     * 100 in state 13 means leave the screen.
     */
    public byte subState;
    /**
     * Which hint arrow drawArrow shows: 0 none, 2 up, 8 down, 4 left, 6 right.
     */
    private int arrowDirection = 0;
    /**
     * steer fields drive the get-up minigame, with steerX and steerY in thousandths of a pixel;
     * sway fields drive the idle camera roll; stepLength and stepCount describe stepTable;
     * racerTimer is the time left for the current step.
     */
    public int steerDirection, steerState, steerSpeed, sweatTimer, swayClock, swayIndex, lastSwayIndex, stepLength, stepCount, racerTimer;
    public int knockdownTimer;
    /**
     * Fill of the get-up gauge; it grows only while the drifting art stays near the centre, and
     * 3000 means success.
     */
    public int steerElapsed;
    public int steerOriginX;
    public int steerOriginY;
    /**
     * Set to 1 when the get-up gauge fills; updateGetUp reads it to choose between recovery and a
     * knockout.
     */
    public int introDone;
    public int steerX;
    public int steerY;
    /**
     * Last direction key (1 to 4) recorded by onEvent in sceneState 15 and read by updateGetUp;
     * any other key sets it to 0.
     */
    public int keyPressed;
    public boolean introSoundPlayed;
    /**
     * Stays false until startRound runs, so the timer and health bars are not drawn before the
     * first round.
     */
    private boolean hudShown = false;
    /**
     * Built by the constructor, faded in and out by updateOpening subState 10, and set to null
     * together once the opening ends.
     */
    public OverlayImage topOverlay;
    public OverlayImage bottomOverlay;
    public Random random = new Random();

    /**
     * Clears the 176 x 208 screen to black and draws the current state's view. Most states render
     * the 3D list first and then overlays in a fixed order: footers, opening overlays, banners,
     * messages, arrows and HUD, knockout art, result art, and finally the victory marker.
     */
    public final void onPaint(Graphics g) {
        // The get-up minigame replaces the 3D scene with 2D art, so this branch returns before
        // renderObjects is reached.
        if (sceneState == 15) {
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
            drawGetUp(g);
            drawTimer(g);
            drawHealthBars(g);
            drawVictory(g);
            return;
        }


        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        try {
            // Any exception thrown while rendering is swallowed, so the 2D layers below are still
            // drawn on that frame.
            fireworksModel.visible = (fireworksFade > 0);
            renderObjects(g, sprites);
        } catch (Exception ex) {
        }

        // The score board covers the scene, and returning here skips every other overlay.
        if (sceneState == 11) {
            drawResults(g);
            drawVictory(g);
            TextRenderer.drawFooter(g, StringTable.strings[49], null);
            return;
        }

        // Footer text is shown only while the mode-2 text pages play, the one part of the opening
        // that a key can skip.
        if ((sceneState == 4) && (lapCount < 4) && (subState == 2)) {
            TextRenderer.drawFooter(g, StringTable.strings[47], null);
        }
        // topOverlay and bottomOverlay are always set and cleared together, so checking one is
        // enough.
        if (topOverlay != null) {
            topOverlay.paint(g);
            bottomOverlay.paint(g);
        }
        if (fadeOverlay != null) {
            fadeOverlay.paint(g);
        }
        // Drawn while updateRound shows the pause between a knockdown and the resumed fight.
        // Anchors come from MIDP Graphics: 20 is TOP|LEFT and 17 is TOP|HCENTER.
        if (introVisible) {
            int drawX = 0;
            g.drawImage(introBanner, 0, 96, 20);
            g.drawImage(ringImage, drawX, 65, 20);
            g.drawImage(sideImage, 88, 98, 17);
        }

        if (message != null) {
            message.paintLines(g);
        }
        // The arrow shows in states 7 to 9, but the timer and bars appear only after startRound
        // has set hudShown.
        if ((sceneState >= 7) && (sceneState <= 9)) {
            drawArrow(g);
            if (hudShown) {
                drawTimer(g);
                drawHealthBars(g);
            }
        }
        // Knockout art is centred (anchor 3 is HCENTER|VCENTER), with flashImage drawn on top when
        // the player is the fighter down.
        if (GameData.knockout == true && ((sceneState == 9) || (sceneState == 12))) {
            g.drawImage(startImage, 88, 104, 3);
            if (downedFighter == playerRacer) {
                g.drawImage(flashImage, 88, 104, 3);
            }

        }
        // The art used here matches what finishRound loaded for the same lastEvent, mode and level
        // test; the overlay images of the other branches stay null and are never drawn.
        if (sceneState == 13) {
            if (GameData.lastEvent == 2) {
                if ((GameData.mode == 2) && (GameData.level > 3)) {
                    g.drawImage(cornerImage, 0, 0, 20);
                    g.drawImage(overlayTopLeft, 0, 0, 20);
                    g.drawImage(overlayBottomRight, 176, 208, 40);
                    g.drawImage(overlayTopRight, 173, 4, 24);
                    g.drawImage(overlayLowerRight, 173, 189, 40);
                } else {
                    g.drawImage(ringImage, 27, 47, 20);
                    g.drawImage(overlayCenter, 148, 161, 40);
                }
            } else if (GameData.lastEvent == 1) {
                g.drawImage(ringImage, 25, 47, 20);
                g.drawImage(overlayMid, 151, 161, 40);
            } else {
                g.drawImage(ringImage, 24, 52, 20);
                g.drawImage(overlayLow, 152, 155, 40);
            }
            TextRenderer.drawFooter(g, StringTable.strings[49], null);
        }
        drawVictory(g);
    }

    /**
     * Draws victoryImage at the bottom-right corner (anchor 40 is BOTTOM|RIGHT) in the same states
     * where key 8 opens the pause layer.
     */
    private final void drawVictory(Graphics g) {
        if (!isResultState()) {
            return;
        }
        g.drawImage(victoryImage, 173, 208, 40);
    }

    /**
     * Runs the handler for sceneState and then, whatever the state, the mode-2 flashes, the sweat
     * and fireworks timers and the 3D animation updates. States 6, 8, 10, 12 and 14 are one-frame
     * transitions that return early, so those timers skip that frame. A Throwable from a handler
     * is logged and the frame goes on.
     */
    public final void onUpdate() {
        try {
            switch (sceneState) {
                case 4:
                    updateOpening(elapsedTime);
                    break;

                case 5:
                    updateCountdown(elapsedTime);
                    break;

                case 6:
                    // startRound prepares the round; subState is cleared here so updateFight
                    // begins from a fresh sub-step.
                    startRound(elapsedTime);
                    subState = 0;
                    sceneState = 7;
                    return;

                case 7:
                    updateFight(elapsedTime);
                    break;

                case 8:
                    countKnockdown(elapsedTime);
                    return;

                case 9:
                    updateRound(elapsedTime);
                    break;

                case 10:
                    startResults(elapsedTime);
                    return;

                case 12:
                    // finishRound may already have run from updateRound after a knockout, and
                    // roundFinished prevents a second pass.
                    if (!roundFinished) {
                        finishRound(elapsedTime);
                    }

                    sceneState = 13;
                    return;

                case 13:
                    roundFinished = false;
                    updateFinish(elapsedTime);
                    break;

                case 14:
                    enterGetUp(elapsedTime);
                    return;

                case 15:
                    updateGetUp(elapsedTime);
                    break;
            }
        } catch (Throwable t) {
            // The state number is part of the log text, and the shared timers below still run this
            // frame.
            App.logError("BattleState.onUpdate " + sceneState, t);
        }
        // Mode 2 only: random flashes appear at one of six points, three across at height 1.6 and
        // three at 1.4. The gap until the next flash depends on level: 1000 to 1600 ms at level 0
        // or below, 750 to 1200 at level 1, 500 to 860 at level 2, and 300 to 600 above that.
        if (GameData.mode == 2) {

            aiNextShotTimer -= frameDelta;
            if (aiShotCooldown > 0) {
                aiShotCooldown -= frameDelta;
                if (aiShotCooldown <= 0) {
                    aiShotCooldown = 0;
                    flashModel.visible = false;
                }
            }

            if (aiNextShotTimer <= 0) {
                switch (random.nextInt(6)) {
                    case 0:
                        flashModel.setOrigin(-7.0F, 15.0F, 1.6F);
                        break;
                    case 1:
                        flashModel.setOrigin(-1.5F, 15.0F, 1.6F);
                        break;
                    case 2:
                        flashModel.setOrigin(7.0F, 15.0F, 1.6F);
                        break;
                    case 3:
                        flashModel.setOrigin(-6.0F, 15.0F, 1.4F);
                        break;
                    case 4:
                        flashModel.setOrigin(1.0F, 15.0F, 1.4F);
                        break;
                    case 5:
                        flashModel.setOrigin(6.0F, 15.0F, 1.4F);
                        break;
                }


                // Restarting the animation at elapsedTime replays it from the start even if a
                // flash is still showing.
                flashModel.visible = true;
                flashModel.playAnimation(0, elapsedTime, false);
                // The cooldown equals the animation length, so the flash hides when the animation
                // ends.
                aiShotCooldown = flashModel.getCurrentLength();


                if (GameData.level <= 0) {
                    aiNextShotTimer = 1000 + random.nextInt(4) * 200;
                } else if (GameData.level == 1) {
                    aiNextShotTimer = 750 + random.nextInt(4) * 150;
                } else if (GameData.level == 2) {
                    aiNextShotTimer = 500 + random.nextInt(4) * 120;
                } else {
                    aiNextShotTimer = 300 + random.nextInt(4) * 100;
                }
            }
        }

        // sweatEffect is animated only while sweatTimer is positive and is hidden on the frame it
        // runs out.
        if (sweatTimer > 0) {
            sweatTimer -= frameDelta;
            if (sweatTimer <= 0) {
                sweatEffect.visible = false;
            }
            sweatEffect.update(elapsedTime);
        }

        if (fireworksFade > 0) {
            // Clamped at zero so the visibility test in onPaint turns off cleanly.
            fireworksFade -= frameDelta;
            if (fireworksFade < 0) {
                fireworksFade = 0;
            }

            try {
                // Values above 512 give a factor above 1, which M3G rejects with
                // IllegalArgumentException; that case is caught and the previous alpha stays.
                fireworksModel.worlds[0].getChild(0).setAlphaFactor(fireworksFade / 512.0F);
            } catch (IllegalArgumentException ex) {
            }
        }
        // The 3D models are frozen during the get-up minigame because onPaint does not render them
        // then.
        if (sceneState != 15) {
            backdrop.animate(elapsedTime);
            track.update(elapsedTime);
            playerCar.update(elapsedTime);
            if (flashModel != null) {
                flashModel.update(elapsedTime);
            }
            if (spotsModel != null) {
                spotsModel.update(elapsedTime);
            }
        }
    }


    /**
     * Runs first in each fight frame. It does nothing while the opponent's knockdown is pending or
     * while the player is busy (phaseTimer above 0). Otherwise it sets counterActive, and if the
     * player has queued a move whose targetId does not match the current step's move id, it drops
     * that move and zeroes racerTimer, so the turn timer in updateFight runs out on the next idle
     * frame.
     */
    private void updatePlayerHit(int time) {
        if (knockdownActive && downedFighter == aiRacer) {
            return;
        }


        if (playerRacer.phaseTimer > 0) {
            return;
        }

        // It stays true only when no move is queued below, which is what grants the energy bonus
        // when the player's turn expires.
        counterActive = true;

        if (playerRacer.moveQueued) {
            counterActive = false;
            playerRacer.defenseRequested = false;
            // Reads the move index of the current step, the even slot of its pair.
            int moveIndex = stepTable[stepIndex * 2];

            int animId = playerRacer.moves[moveIndex].id;
            if (animId != playerRacer.targetId) {
                playerRacer.moveQueued = false;
                racerTimer = 0;
            }
        }
    }

    /**
     * Sets the opponent's request flags for this frame. On the opponent's own turn it queues the
     * current step's move once racerTimer falls below a threshold that depends on the difference
     * in defense. On the player's turn it rolls once per player strike whether to defend, and
     * which stance to use.
     */
    private void planAiMove() {
        // pendingTimer is capped at 500 on every frame, even when the method returns early below.
        if (aiRacer.pendingTimer > 500) {
            aiRacer.pendingTimer = 500;
        }


        if (aiRacer.phaseTimer > 0) {
            return;
        }

        // Both flags are cleared each frame, so they hold only on frames where a decision is made
        // below.
        aiRacer.moveQueued = false;
        aiRacer.defenseRequested = false;

        if (!playerTurn) {
            // Worked example with both defenses at 50 and a 1600 ms step: diffFactor 2000,
            // speedBalance (0 + 60) * 2000 / 1000 + 100 = 220, base 533, adjustment 533 * 220 /
            // 100 = 1172, threshold 1600 - 1172 = 428, so the move is queued once under 428 ms of
            // the step remain.
            int diffFactor = 100000 / playerRacer.defense;
            int speedBalance = (playerRacer.defense - aiRacer.defense + 60) * diffFactor / 1000;
            speedBalance += 100;

            int baseStepTime = stepTable[stepIndex * 2 + 1] / 3;

            int adjustment = baseStepTime * speedBalance / 100;
            // Clamping the adjustment to between 100 and step - 200 keeps the threshold between
            // 200 ms and step - 100 ms when the step is at least 300 ms long.
            if (adjustment < 100) {
                adjustment = 100;
            }
            if (adjustment > stepTable[stepIndex * 2 + 1] - 200) {
                adjustment = stepTable[stepIndex * 2 + 1] - 200;
            }

            int threshold = stepTable[stepIndex * 2 + 1] - adjustment;

            // Queues only while steps remain, with stance 0 and moveQueued, the same pair onEvent
            // sets for the player's attack keys.
            if (racerTimer < threshold && stepIndex < stepCount) {
                int moveIndex = stepTable[stepIndex * 2];
                int animIndex = aiRacer.moves[moveIndex].id;
                aiRacer.moveQueued = true;
                aiRacer.targetId = animIndex;
                aiRacer.stance = 0;
            }
        } else if (playerRacer.phase == 1 && !playerRacer.hitResolved && playerRacer.strikes != aiRacer.answeredStrikes) {
            int moveIndex = playerRacer.selectedMove;

            int timeLeft = playerRacer.moves[moveIndex].duration - playerRacer.elapsed;
            if (timeLeft < 200) {
                aiRacer.answeredStrikes = playerRacer.strikes;
                int roll = random.nextInt(100);

                // Worked example: defenses 50 and 50 give speedFactor 30; a diffSnapshot of 400
                // gives timingFactor 450; blockChance = 30 * 450 / 500 = 27. A roll of 0 to 13
                // gives stance 2, 14 to 26 gives the side-matched stance, and 27 or more gives no
                // defense.
                int speedFactor = aiRacer.defense - playerRacer.defense + 30;
                if (speedFactor < 15) {
                    speedFactor = 15;
                }
                if (speedFactor > 80) {
                    speedFactor = 80;
                }

                int timingFactor = playerRacer.diffSnapshot / 2 + 250;
                if (timingFactor < 300) {
                    timingFactor = 300;
                }
                if (timingFactor > 800) {
                    timingFactor = 800;
                }
                int blockChance = speedFactor * timingFactor / 500;
                if (blockChance < 15) {
                    blockChance = 15;
                }
                if (blockChance > 80) {
                    blockChance = 80;
                }

                // Half the chance goes to stance 2 whatever the side of the move.
                if (roll <= blockChance / 2) {
                    aiRacer.defenseRequested = true;
                    aiRacer.stance = 2;
                } else if (roll < blockChance) {
                    aiRacer.defenseRequested = true;
                    int moveType = playerRacer.moves[moveIndex].side;
                    // For a side other than 0 or 1 only defenseRequested is set, and stance keeps
                    // its previous value.
                    if (moveType == 0) {
                        aiRacer.stance = 3;
                    } else if (moveType == 1) {
                        aiRacer.stance = 1;
                    }
                }
            }
        }
    }

    /**
     * Drives sceneState 4. subState 0 resets the camera and chooses the path: mode 2 first circles
     * the ring showing up to four text pages (subStates 1 and 2), other modes go straight to the
     * overlay fly-by (subStates 9 and 10), which hands over to the round banner state after 5 s.
     */
    private void updateOpening(int time) {
        switch (subState) {
            case 0:
                resetCamera(time);
                playerCar.visible = false;
                track.setOrigin(0.0F, 0.0F, 0.0F);
                track.playAnimation(0, time, true);
                if (GameData.mode == 2) {
                    subState = 1;
                } else {
                    subState = 9;
                }
                // The recursive call runs the setup of the chosen sub-step in the same frame.
                updateOpening(time);
                break;

            case 1:
                track.visible = false;
                // Sound 7 plays through the text pages and is stopped when they end.
                SoundManager.setSequence(new byte[]{7});
                SoundManager.play((byte) 7);
                transform.setOrigin(0.0F, 0.0F, 5.0F);
                transform.setAngles(0.0F, 320.0F);
                if (spotsModel != null) {
                    spotsModel.playAnimation(0, time, true);
                    spotsModel.visible = true;
                }

                phase = 0;
                subState = 2;
                phaseTimer = 0;
                raceTimeLeft = 0;
                lapCount = 0;
                break;

            case 2:
                raceTimeLeft += frameDelta;
                phaseTimer += frameDelta;

                if (phase == 0) {
                    message = null;
                    // 400 ms gap between pages; no new page starts once four have been shown.
                    if (phaseTimer >= 400 && lapCount < 4) {
                        phaseTimer = 0;
                        phase = 1;
                    }
                }


                if (phase == 1) {
                    // Four pages per level starting at string 104, so level 2, page 1 reads string
                    // 104 + 8 + 1 = 113.
                    int index = 104 + GameData.level * 4 + lapCount;

                    // Built with zero height, then centred vertically from totalHeight; 16777215
                    // is 0xFFFFFF, white.
                    message = new Message(0, 0, 176, 0, StringTable.strings[index], FontSet.bodyFont, 16777215);

                    message.setPosition(0, (208 - message.totalHeight) / 2);
                    phase = 3;
                    phaseTimer = 0;
                }


                // Each page stays for 6000 ms before the next gap.
                if (phase == 3 && phaseTimer >= 6000) {
                    phaseTimer = 0;
                    phase = 0;
                    lapCount++;
                }


                // The camera circles at radius 12, one lap every 7200 ms. At 1800 ms, yaw is 90
                // degrees, giving x 0, y 12 and angleZ 180 after the wrap to the range 0 up to
                // 360.
                float yaw = (raceTimeLeft % 7200) / 20.0F;
                transform.x = (float) (12.0D * Math.cos(Math.toRadians(yaw)));
                transform.y = (float) (12.0D * Math.sin(Math.toRadians(yaw)));
                transform.angleZ = yaw + 90.0F;
                while (transform.angleZ < 0.0F) {
                    transform.angleZ = (float) (transform.angleZ + 360.0D);
                }

                while (transform.angleZ >= 360.0F) {
                    transform.angleZ = (float) (transform.angleZ - 360.0D);
                }


                // Reached after four pages or when onEvent sets lapCount to 4. spotsModel is
                // hidden before its field is cleared because the sprites array still holds the
                // object.
                if (lapCount >= 4) {
                    message = null;
                    track.visible = true;
                    SoundManager.stop((byte) 7);
                    spotsModel.visible = false;
                    spotsModel = null;

                    backdrop.clearBackgrounds();
                    subState = 9;
                }
                break;

            case 9:
                // Plays one of track animations 11 to 14 once and moves the camera close in for
                // the fly-by.
                track.playAnimation(11 + random.nextInt(4), time, false);
                transform.setOrigin(0.0F, -1.5F, 1.5F);
                transform.setAngles(0.0F, 320.0F);
                phaseTimer = 0;
                raceTimeLeft = 0;
                lapCount = 0;
                subState = 10;
                finishPhase = 0;
                break;

            case 10:
                raceTimeLeft += frameDelta;
                phaseTimer += frameDelta;
                // Turns 0.02 degrees per millisecond, one full turn every 18 s, while staying 1.5
                // units from the centre.
                transform.angleZ += frameDelta * 0.02F;

                while (transform.angleZ > 360.0F) {
                    transform.angleZ -= 360.0F;
                }

                float f = transform.angleZ + 90.0F;
                if (f > 360.0F) {
                    f -= 360.0F;
                }

                transform.x = (float) Math.cos(Math.toRadians(f)) * -1.5F;
                transform.y = (float) Math.sin(Math.toRadians(f)) * -1.5F;

                // Fade timeline: 512 ms wait, 512 ms fade in at phaseTimer / 2 (about 255 at the
                // end), 2500 ms hold, 512 ms fade out, about 4036 ms in all, which finishes before
                // the 5000 ms exit.
                if (finishPhase < 4) {
                    int alpha = 0;
                    if (finishPhase == 0 && phaseTimer > 512) {
                        phaseTimer = 0;
                        finishPhase = 1;
                    }

                    if (finishPhase == 1) {
                        alpha = phaseTimer / 2;
                        if (phaseTimer > 512) {
                            phaseTimer = 0;
                            finishPhase = 2;
                        }
                    }

                    if (finishPhase == 2) {
                        alpha = 255;
                        if (phaseTimer > 2500) {
                            phaseTimer = 0;
                            finishPhase = 3;
                        }
                    }

                    if (finishPhase == 3) {
                        alpha = 255 - phaseTimer / 2;
                        if (phaseTimer > 512) {
                            phaseTimer = 0;
                            finishPhase = 4;
                        }
                    }

                    if (alpha < 0) {
                        alpha = 0;
                    }


                    if (alpha > 255) {
                        alpha = 255;
                    }
                    if (topOverlay != null) {
                        topOverlay.setTint(alpha);
                    }
                    if (bottomOverlay != null) {
                        bottomOverlay.setTint(alpha);
                    }
                }


                // Dropping the overlays makes onPaint stop drawing them; state 5 then shows the
                // round banner.
                if (raceTimeLeft > 5000) {
                    topOverlay = null;
                    bottomOverlay = null;
                    sceneState = 5;
                    subState = 0;
                }
                break;
        }
    }

    /**
     * Drives sceneState 5. subState 0 counts the round, builds the banner image and falls through
     * into subState 1 without a break, so the first frame already animates. subState 1 dollies the
     * camera, fades the banner in and out, and after 3 s enters state 6.
     */
    private void updateCountdown(int time) {
        switch (subState) {
            case 0:
                arrowDirection = 0;
                backdrop.dualRing = false;
                // GameData.round starts at 0 from the constructor, so the first banner shows round
                // 1.
                GameData.round++;

                // A sixth round is never started: round stays 5, which keeps the score loops
                // inside the ten-entry arrays, and the bout goes to the final result.
                if (GameData.round > 5) {
                    GameData.round = 5;
                    sceneState = 12;
                    return;
                }
                resetCamera(time);
                // Resets the camera roll to neutral; swayClock at 2000 makes updateFight pick a
                // new sway target on its first idle frame.
                swayClock = 2000;
                swayIndex = 0;
                lastSwayIndex = 0;
                transform.offsetX = 0.0F;
                transform.offsetY = 0.0F;
                transform.offsetZ = 0.0F;
                transform.offsetAngleX = 0.0F;
                transform.offsetAngleZ = 0.0F;
                updateSway();

                playerCar.visible = false;
                transform.setOrigin(2.0F, 1.0F, 1.2F);
                transform.setAngles(7.0F, 350.0F);

                Image roundBanner;
                // Composes a 176 x 122 banner: background fill, introBanner, ringImage at the
                // bottom centre (anchor 33 is BOTTOM|HCENTER), headerImage at the top, and the
                // round's countdown image centred in the ring. countdownImages is indexed round -
                // 1, so 0 to 4.
                Graphics g = (roundBanner = Image.createImage(176, 122)).getGraphics();
                g.setColor(33412);
                g.fillRect(0, 0, roundBanner.getWidth(), roundBanner.getHeight());
                g.drawImage(introBanner, 0, 19, 20);
                g.drawImage(ringImage, 88, roundBanner.getHeight(), 33);
                g.drawImage(headerImage, 88, 0, 17);
                int j = GameData.round - 1;

                g.drawImage(countdownImages[j], 88, roundBanner.getHeight() - ringImage.getHeight() / 2, 3);
                // Centred vertically: (208 - 122) / 2 = 43.
                fadeOverlay = new OverlayImage(roundBanner, 0, (208 - roundBanner.getHeight()) / 2);

                introSoundPlayed = false;
                phaseTimer = 0;
                raceTimeLeft = 0;
                lapCount = 0;
                subState = 1;
                SoundManager.closeAll();
                // Sound 5 from this sequence starts 2 s into the banner.
                SoundManager.setSequence(new byte[]{10, 11, 5, 4});

            case 1:
                raceTimeLeft += frameDelta;

                if (raceTimeLeft > 2000 && !introSoundPlayed) {
                    SoundManager.play((byte) 5);
                    introSoundPlayed = true;
                }

                // Over 3 s the camera slides x from 2.0 to 1.5 and y from 1.0 to -0.6 (1 - 3000 /
                // 1875 = -0.6), and the yaw turns from -5 degrees, stored as 355, up to 50
                // degrees, reached at 2475 ms.
                float f = 2.0F - raceTimeLeft / 6000.0F;
                if (f < 1.5F) {
                    f = 1.5F;
                }


                float f1 = 1.0F - raceTimeLeft / 1875.0F;
                if (f1 < -0.6F) {
                    f1 = -0.6F;
                }


                float f2 = -5.0F + raceTimeLeft / 45.0F;
                if (f2 > 50.0F) {
                    f2 = 50.0F;
                }
                if (f2 < 0.0F) {
                    f2 += 360.0F;
                }
                transform.setOrigin(f, f1, transform.z);
                transform.setAngles(transform.angleX, f2);

                phaseTimer += frameDelta;
                // Banner fade with lapCount as stage: 512 ms in, 1000 ms hold, 512 ms out, about
                // 2024 ms; at stage 3 the tint is left near zero until the 3000 ms exit.
                if (lapCount < 4) {
                    int i = 0;
                    if (lapCount == 0) {
                        i = phaseTimer / 2;
                        if (phaseTimer > 512) {
                            phaseTimer = 0;
                            lapCount = 1;
                        }
                    }
                    if (lapCount == 1) {
                        i = 255;
                        if (phaseTimer > 1000) {
                            phaseTimer = 0;
                            lapCount = 2;
                        }
                    }
                    if (lapCount == 2) {
                        i = 255 - phaseTimer / 2;
                        if (phaseTimer > 512) {
                            phaseTimer = 0;
                            lapCount = 3;
                        }
                    }
                    if (i < 0) {
                        i = 0;
                    }
                    if (i > 255) {
                        i = 255;
                    }
                    if (fadeOverlay != null) {
                        fadeOverlay.setTint(i);
                    }
                }
                if (raceTimeLeft > 3000) {
                    fadeOverlay = null;
                    raceTimeLeft = 0;
                    subState = 0;
                    sceneState = 6;
                }
                break;
        }
    }

    /**
     * Fills the rectangle with 9572368 and then draws every second row from y1 + 1 in 11014931; x2
     * and y2 are exclusive.
     */
    private void fillStripes(Graphics g, int x1, int y1, int x2, int y2) {
        g.setColor(9572368);
        g.fillRect(x1, y1, x2 - x1, y2 - y1);
        g.setColor(11014931);
        for (int yy = y1 + 1; yy < y2; yy += 2) {
            g.drawLine(x1, yy, x2 - 1, yy);
        }
    }

    /**
     * Draws the fixed score board: a 104 x 148 box at (36, 4), two striped bands, the round-label
     * row and two score rows split into five 20-pixel columns, one per round, and a total box in
     * the last column.
     */
    private void drawBoardFrame(Graphics g) {
        int bx = 0;
        int by = 0;
        int boardLeft = bx + 36;
        int boardTop = by + 4;
        int boardW = 104;
        int boardH = 148;
        int gridLeft = boardLeft + 2;
        int gridTop = boardTop + 18;
        int gridW = boardW - 4;
        int gridY = by + 70;
        g.setColor(0);
        g.fillRoundRect(boardLeft, boardTop, boardW, boardH, 2, 2);
        g.setColor(8816262);
        g.drawRoundRect(boardLeft, boardTop, boardW - 1, boardH - 1, 2, 2);
        fillStripes(g, gridLeft, 6 + by, gridLeft + gridW, gridTop);
        fillStripes(g, gridLeft, by + 102, gridLeft + gridW, by + 118);
        g.setColor(12632256);
        g.fillRect(gridLeft, gridTop, gridW, 16);
        g.setColor(15263976);
        g.fillRect(gridLeft, gridTop + 16, gridW, 16);
        g.setColor(15263976);
        g.fillRect(gridLeft, gridY, gridW, 16);
        g.setColor(15263976);
        // The total box is 80 pixels wide; the vertical line drawn last closes off the 20-pixel
        // total column beside it.
        g.fillRect(gridLeft, by + 118, gridW - 20, 32);
        g.setColor(4079166);
        g.drawLine(gridLeft, gridTop, gridLeft + gridW - 1, gridTop);
        g.drawLine(gridLeft, gridTop + 16, gridLeft + gridW - 1, gridTop + 16);
        for (int i = 20; i < gridW; i += 20) {
            g.drawLine(gridLeft + i, gridTop, gridLeft + i, gridTop + 16);
        }
        g.setColor(8816262);
        for (int y = 48; y < 144; y += 16) {
            g.drawLine(gridLeft, by + 6 + y, gridLeft + gridW - 1, by + 6 + y);
        }
        for (int i = 20; i < gridW; i += 20) {
            g.drawLine(gridLeft + i, gridTop + 16 + 16, gridLeft + i, gridTop + 16 + 16 + 16);
            g.drawLine(gridLeft + i, gridTop + 16 + 48, gridLeft + i, gridTop + 16 + 64);
        }
        g.drawLine(gridLeft + gridW - 20, by + 118, gridLeft + gridW - 20, by + 149);
    }

    /**
     * Draws the board, then the score digits only for rounds already played, the round and row
     * labels, and the two totals built by startResults.
     */
    private void drawResults(Graphics g) {
        int bx = 0;
        int by = 0;
        int boardLeft = bx + 36;
        int boardTop = by + 4;
        int boardW = 104;
        int gridLeft = boardLeft + 2;
        int gridTop = boardTop + 18;
        int gridW = boardW - 4;
        int gridY = by + 70;
        drawBoardFrame(g);
        // Digit layout: entries i * 2 and i * 2 + 1 are the two digits of the player's score for
        // round i, and i * 2 + 10 and i * 2 + 11 are the opponent's.
        for (int i = 0; i < GameData.round; i++) {

            resultDigits[i * 2].draw(g);
            resultDigits[i * 2 + 1].draw(g);
            resultDigits[i * 2 + 10].draw(g);
            resultDigits[i * 2 + 11].draw(g);
        }
        TextRenderer.drawOutlinedText(g, StringTable.strings[1], 88, 8, 17, FontSet.proportionalBoldFont, 0, 16777215);
        g.setFont(FontSet.labelFont);
        g.setColor(0);
        for (int i = 0; i < 5; i++) {
            // Each label is centred in its column: gridLeft + i * 20 + 11, anchor 17
            // (TOP|HCENTER).
            g.drawString("" + StringTable.strings[2] + (i + 1), gridLeft + i * gridW / 5 + 10 + 1, gridTop + 3, 17);
        }
        g.setFont(FontSet.proportionalBoldFont);
        g.drawString(StringTable.strings[3], gridLeft + 5, gridY - 29, 20);
        g.drawString(StringTable.strings[4], gridLeft + 5, gridY + 3, 20);
        TextRenderer.drawOutlinedText(g, StringTable.strings[5], 88, 105, 17, FontSet.proportionalBoldFont, 0, 16777215);
        g.setFont(FontSet.proportionalBoldFont);
        g.setColor(0);
        g.drawString(StringTable.strings[3], gridLeft + 5, gridY + 51, 20);
        g.drawString(StringTable.strings[4], gridLeft + 5, gridY + 67, 20);
        resultOnes.draw(g);
        resultTens.draw(g);
        resultSumOnes.draw(g);
        resultSumTens.draw(g);
    }

    /**
     * Turns the round's tallies into scores: over twice the other side's tally gives 10 to 8, over
     * the other's tally / 10 * 11 gives 10 to 9, otherwise 10 to 10. Example: 300 against 100
     * gives 10 to 8, and 250 against 200 (limit 220) gives 10 to 9. Both at zero give 10 to 10.
     */
    private void startResults(int time) {
        if (roundTallies[(GameData.round - 1) * 2] > roundTallies[(GameData.round - 1) * 2 + 1] * 2) {
            roundScores[(GameData.round - 1) * 2] = 10;
            roundScores[(GameData.round - 1) * 2 + 1] = 8;
        } else if (roundTallies[(GameData.round - 1) * 2] > roundTallies[(GameData.round - 1) * 2 + 1] / 10 * 11) {
            roundScores[(GameData.round - 1) * 2] = 10;
            roundScores[(GameData.round - 1) * 2 + 1] = 9;
        } else if (roundTallies[(GameData.round - 1) * 2 + 1] > roundTallies[(GameData.round - 1) * 2] * 2) {
            roundScores[(GameData.round - 1) * 2] = 8;
            roundScores[(GameData.round - 1) * 2 + 1] = 10;
        } else if (roundTallies[(GameData.round - 1) * 2 + 1] > roundTallies[(GameData.round - 1) * 2] / 10 * 11) {
            roundScores[(GameData.round - 1) * 2] = 9;
            roundScores[(GameData.round - 1) * 2 + 1] = 10;
        } else {
            roundScores[(GameData.round - 1) * 2] = 10;
            roundScores[(GameData.round - 1) * 2 + 1] = 10;
        }
        // Hides both fighters and points the camera away, so the board is drawn over an empty
        // scene.
        playerCar.visible = false;
        track.visible = false;
        transform.setOrigin(0.0F, 0.0F, 2.0F);
        transform.setAngles(0.0F, 0.0F);
        swayClock = 2000;
        swayIndex = 0;
        lastSwayIndex = 0;
        transform.offsetX = 0.0F;
        transform.offsetY = 0.0F;
        transform.offsetZ = 0.0F;
        transform.offsetAngleX = 0.0F;
        transform.offsetAngleZ = 0.0F;
        updateSway();
        // Digit sprites are rebuilt for all five columns: column centres start at x 48 and step
        // 20, matching the board columns; the first digit sits one digitSheet width left of the
        // centre and the second at the centre, both vertically centred on rows 62 and 94.
        int digitX = 48;
        for (int i = 0; i < 5; i++) {

            resultDigits[i * 2] = new Sprite(digitSheet, digitX - digitSheet.getWidth(), 62);
            resultDigits[i * 2].y -= resultDigits[i * 2].height / 2;
            resultDigits[i * 2 + 1] = new Sprite(digitSheet, digitX, 62);
            resultDigits[i * 2 + 1].y -= resultDigits[i * 2 + 1].height / 2;
            resultDigits[i * 2 + 10] = new Sprite(digitSheet, digitX - digitSheet.getWidth(), 94);
            resultDigits[i * 2 + 10].y -= resultDigits[i * 2 + 10].height / 2;
            resultDigits[i * 2 + 11] = new Sprite(digitSheet, digitX, 94);
            resultDigits[i * 2 + 11].y -= resultDigits[i * 2 + 11].height / 2;
            digitX += 20;
        }

        for (int i = 0; i < GameData.round; i++) {

            resultDigits[i * 2].frame = roundScores[i * 2] / 10;
            resultDigits[i * 2 + 1].frame = roundScores[i * 2] % 10;
        }

        for (int i = 0; i < GameData.round; i++) {

            resultDigits[i * 2 + 10].frame = roundScores[i * 2 + 1] / 10;
            resultDigits[i * 2 + 11].frame = roundScores[i * 2 + 1] % 10;
        }
        // After the loop digitX is 148, so digitX - 20 puts the totals in the last column at
        // centre 128, on rows 126 and 142.
        resultOnes = new Sprite(digitSheet, digitX - 20 - digitSheet.getWidth() + 0, 126);
        resultOnes.y -= resultOnes.height / 2;
        resultTens = new Sprite(digitSheet, digitX - 20 + 0, 126);
        resultTens.y -= resultTens.height / 2;
        int total = 0;
        for (int i = 0; i < GameData.round; i++) {

            total += roundScores[i * 2];
        }
        // The first sprite gets the tens digit, so a total of 48 shows 4 then 8; five rounds
        // cannot pass 50.
        resultOnes.frame = total / 10;
        resultTens.frame = total % 10;
        resultSumOnes = new Sprite(digitSheet, digitX - 20 - digitSheet.getWidth() + 0, 142);
        resultSumOnes.y -= resultSumOnes.height / 2;
        resultSumTens = new Sprite(digitSheet, digitX - 20 + 0, 142);
        resultSumTens.y -= resultSumTens.height / 2;
        total = 0;
        for (int i = 0; i < GameData.round; i++) {

            total += roundScores[i * 2 + 1];
        }
        resultSumOnes.frame = total / 10;
        resultSumTens.frame = total % 10;
        SoundManager.closeAll();
        SoundManager.setSequence(new byte[]{1});
        SoundManager.play((byte) 1);
        // State 11 waits for key 6 or 7 in onEvent, which goes back to the round banner for the
        // next round.
        sceneState = 11;
        subState = 0;
    }

    /**
     * Settles the bout. A knockout scores 100 to 0 against the downed fighter; otherwise each side
     * sums its round scores. The outcome passed to setOutcome is 2 when the player is ahead, 1 for
     * a draw and 0 otherwise. It then picks music and result art from GameData.lastEvent, releases
     * images that only earlier states use, loads the result art, and starts the final camera
     * animation.
     */
    private void finishRound(int time) {
        int playerDamage;
        int aiDamage;
        playerCar.visible = false;
        track.visible = false;


        if (GameData.knockout) {
            if (downedFighter == playerRacer) {
                playerDamage = 0;
                aiDamage = 100;
            } else {
                playerDamage = 100;
                aiDamage = 0;
            }
        } else {
            playerDamage = 0;
            for (int i = 0; i < GameData.round; i++) {

                playerDamage += roundScores[i * 2];
            }
            aiDamage = 0;
            for (int i = 0; i < GameData.round; i++) {

                aiDamage += roundScores[i * 2 + 1];
            }
        }

        if (playerDamage > aiDamage) {
            GameData.setOutcome(2);
        } else if (playerDamage == aiDamage) {
            GameData.setOutcome(1);
        } else {
            GameData.setOutcome(0);
        }
        SoundManager.closeAll();

        // lastEvent is read after setOutcome; event 1 gets no music, event 2 gets sound 9 and
        // anything else sound 8.
        if (GameData.lastEvent == 2) {
            SoundManager.setSequence(new byte[]{9});
            SoundManager.play((byte) 9);
        } else if (GameData.lastEvent != 1) {
            SoundManager.setSequence(new byte[]{8});
            SoundManager.play((byte) 8);
        }
        // These images are used by the banner, board and get-up screens; clearing the fields lets
        // them be garbage collected before the result art is loaded.
        introBanner = null;
        sideImage = null;
        headerImage = null;
        countdownImages = null;
        digitSheet = null;
        gaugeImage = null;
        spotlightImage = null;
        carSheetImage = null;
        sceneArt = null;

        if (GameData.lastEvent == 2) {
            if ((GameData.mode == 2) && (GameData.level > 3)) {
                ImageBank.loadLevelImages((byte) 12);
                overlayTopLeft = ImageBank.getImage((byte) 35);
                overlayBottomRight = ImageBank.getImage((byte) 36);
                overlayTopRight = ImageBank.getImage((byte) 37);
                overlayLowerRight = ImageBank.getImage((byte) 38);
            } else {
                ImageBank.loadLevelImages((byte) 13);
                overlayCenter = ImageBank.getImage((byte) 39);
            }
        } else if (GameData.lastEvent == 1) {
            ImageBank.loadLevelImages((byte) 15);
            overlayMid = ImageBank.getImage((byte) 40);
        } else {
            ImageBank.loadLevelImages((byte) 14);
            overlayLow = ImageBank.getImage((byte) 41);
        }

        // The result art stays reachable through the fields set above after the bank is cleared.
        ImageBank.clearImages();
        track.visible = true;
        transform.setOrigin(0.0F, -0.6F, 1.5F);
        transform.setAngles(0.0F, 0.0F);
        transform.offsetX = 0.0F;
        transform.offsetY = 0.0F;
        transform.offsetZ = 0.0F;
        transform.offsetAngleX = 0.0F;
        transform.offsetAngleZ = 0.0F;
        // For lastEvent 2 the track plays animation 15 or 16 at random, always 15 above level 3,
        // and 18 after a knockout; finishKind records the same offset (0, 1 or 3) for
        // updateFinish.
        if (GameData.lastEvent == 2) {
            int animId = random.nextInt(2);
            if (GameData.level > 3) {
                animId = 0;
            }
            if (GameData.knockout) {
                animId = 3;
            }
            track.playAnimation(15 + animId, time, true);


            finishKind = animId;
            backdrop.dualRing = true;
        } else {
            int animId = random.nextInt(4);
            track.playAnimation(19 + animId, time, true);


            // finishKind 4 to 7 matches track animations 19 to 22.
            finishKind = 4 + animId;
        }
        swayClock = 2000;
        swayIndex = 0;
        lastSwayIndex = 0;
        updateSway();
        phaseTimer = 0;
        raceTimeLeft = 0;
        roundFinished = true;
        subState = 0;

    }

    /**
     * Drives sceneState 13. subState 100, set by key 6 or 7, replaces this layer with layer 14.
     * Otherwise the camera follows finishKind: 0 and 1 hold still, 2 arcs up once, 3 orbits while
     * climbing, and other values only let raceTimeLeft count.
     */
    private void updateFinish(int time) {
        if (subState == 100) {
            App.replaceLayer((byte) 14, true);
            ImageBank.clearImages();
            return;
        }
        raceTimeLeft += frameDelta;
        switch (finishKind) {
            case 0:
                raceTimeLeft = 0;
                return;
            case 1:
                raceTimeLeft = 0;
                return;
            case 2:
                if (raceTimeLeft > 4000) {
                    raceTimeLeft = 4000;
                }


                // At 4000 ms f is about 90 degrees, so y moves from 1.1 to -0.9 and z from 0.8 to
                // 1.8 in a quarter sine.
                float f = raceTimeLeft / 44.4F;
                transform.y = 1.1F - (float) Math.sin(Math.toRadians(f)) * 2.0F;
                transform.z = 0.8F + (float) Math.sin(Math.toRadians(f));
                transform.angleX = -20.0F;
                return;
            case 3:
                if (raceTimeLeft > 5000) {
                    // raceTimeLeft wraps every 5000 ms, and 5000 / 13.9 is about 360 degrees, so
                    // the orbit repeats each wrap.
                    raceTimeLeft -= 5000;
                }
                phaseTimer += frameDelta;
                if (phaseTimer > 5000) {
                    phaseTimer = 5000;
                }
                float f1 = raceTimeLeft / 13.9F;
                if (f1 > 360.0F) {
                    f1 = (float) (f1 - 360.0D);
                }


                float f2 = f1 - 90.0F;
                if (f2 < 0.0F) {
                    f2 = (float) (f2 + 360.0D);
                }


                // Orbits at radius 1 around (0, 1), facing angle f1.
                transform.x = (float) Math.cos(Math.toRadians(f2));
                transform.y = (float) Math.sin(Math.toRadians(f2)) + 1.0F;
                transform.z = 1.6F;
                transform.angleZ = f1;
                transform.angleX = -60.0F;
                // Over the first 5 s the camera climbs up to 2.5 units and tilts up to 20 degrees
                // further down, then holds that offset.
                transform.z += phaseTimer / 2000.0F;
                transform.angleX -= phaseTimer / 250.0F;
                break;
        }
    }

    /**
     * Draws the get-up screen: a centred spotlight, the drifting scene art, the two icons, the
     * optional hint and a gauge at the right edge (anchor 10 is VCENTER|RIGHT) filled in red from
     * the bottom. Example: a gauge 100 pixels tall has a 98-pixel inside, filled 49 pixels at
     * steerElapsed 1500.
     */
    private void drawGetUp(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.drawImage(spotlightImage, 88, 104, 3);

        sceneSprite.draw(g);
        carIcon.draw(g);
        driverIcon.draw(g);

        if (message != null) {
            message.paintLines(g);
        }
        g.drawImage(gaugeImage, 176, 104, 10);
        g.setColor(16711680);
        int gaugeHeight = gaugeImage.getHeight() - 2;
        gaugeHeight = gaugeHeight * steerElapsed / 3000;
        int gaugeX = 176 - gaugeImage.getWidth() + 1;
        int gaugeY = (208 + gaugeImage.getHeight()) / 2 - 1;
        int gaugeWidth = gaugeImage.getWidth() - 2;
        g.fillRect(gaugeX, gaugeY - gaugeHeight, gaugeWidth, gaugeHeight);
    }


    /**
     * Enters the get-up minigame: builds the two icons from the same sheet, centres the scene art,
     * shows the hint only while getUpHintShown is false, and runs the first updateGetUp step at
     * once.
     */
    private void enterGetUp(int time) {
        carIcon = new Sprite(carSheetImage, 27, 47);
        driverIcon = new Sprite(new AlphaImage(carSheetImage, 120), 27, 47);

        sceneSprite = new AlphaImage(sceneArt);
        int width = sceneSprite.width;
        int height = sceneSprite.height;
        sceneSprite.x = (176 - width) / 2;
        sceneSprite.y = (208 - height) / 2;
        if (!GameData.getUpHintShown) {
            message = new Message(0, 168, 176, 40, StringTable.strings[6], FontSet.bodyFont, 16777215);
        }

        phaseTimer = 0;
        sceneState = 15;
        subState = 0;
        steerElapsed = 0;
        updateGetUp(time);
    }

    /**
     * Steps the minigame through subState 0 (one-frame reset), 2 (hint for up to 3 s, skipped once
     * seen), 3 (setup), 4 (play) and 5 (teardown). In play, the art drifts in a random direction,
     * the right key sends it back to the centre, and the gauge fills while it stays near the
     * centre; 3000 on the gauge within 10 s means recovery, otherwise a knockout.
     */
    private void updateGetUp(int time) {
        phaseTimer += frameDelta;
        if (subState == 0) {
            phaseTimer = 0;
            subState = 2;
            return;
        }
        if (subState == 2) {
            // Once the hint has been shown, later get-ups skip this wait entirely.
            if (phaseTimer > 3000 || GameData.getUpHintShown) {
                GameData.getUpHintShown = true;
                message = null;
                phaseTimer = 0;
                subState = 3;
            }
        } else if (subState == 3) {
            phaseTimer = 0;
            subState = 4;
            steerSpeed = Tuning.steerSpeed;
            // Directions: 0 moves the art up (y falls), 1 right, 2 down, 3 left.
            steerDirection = random.nextInt(4);
            steerState = 0;
            steerOriginX = 88;
            steerOriginY = 104;
            introDone = 0;
            steerX = 0;
            steerY = 0;
            keyPressed = 0;
        } else if (subState == 4) {
            // Each key counters only one direction: key 1 against 2, key 2 against 0, key 3
            // against 1 and key 4 against 3. Countering switches to the return speed and heads
            // back to the centre; keys are ignored while a new drift is being chosen.
            if (steerState != 2) {
                switch (keyPressed) {
                    case 1:
                        if (steerDirection == 2) {
                            steerSpeed = Tuning.steerReturnSpeed;
                            steerState = 1;
                        }
                        break;
                    case 2:
                        if (steerDirection == 0) {
                            steerSpeed = Tuning.steerReturnSpeed;
                            steerState = 1;
                        }
                        break;
                    case 3:
                        if (steerDirection == 1) {
                            steerSpeed = Tuning.steerReturnSpeed;
                            steerState = 1;
                        }
                        break;
                    case 4:
                        if (steerDirection == 3) {
                            steerSpeed = Tuning.steerReturnSpeed;
                            steerState = 1;
                        }
                        break;
                    default:
                        break;
                }
            }
            if (steerState == 0) {
                if (steerDirection == 3) {
                    // Moves frameDelta * 176 * steerSpeed / 100 thousandths of a pixel; at
                    // steerSpeed 50 and a 50 ms frame that is 4400, about 4.4 pixels.
                    steerX -= frameDelta * 176 * steerSpeed / 100;
                }

                if (steerDirection == 1) {
                    steerX += frameDelta * 176 * steerSpeed / 100;
                }

                if (steerDirection == 0) {
                    steerY -= frameDelta * 176 * steerSpeed / 100;
                }

                if (steerDirection == 2) {
                    steerY += frameDelta * 176 * steerSpeed / 100;
                }
            }
            // Returning moves the opposite way and ends, with steerState 2, once the offset
            // crosses zero.
            if (steerState == 1) {
                if (steerDirection == 1) {
                    steerX -= frameDelta * 176 * steerSpeed / 100;
                    if (steerX < 0) {
                        steerState = 2;
                    }
                }
                if (steerDirection == 3) {
                    steerX += frameDelta * 176 * steerSpeed / 100;
                    if (steerX > 0) {
                        steerState = 2;
                    }
                }
                if (steerDirection == 2) {
                    steerY -= frameDelta * 176 * steerSpeed / 100;
                    if (steerY < 0) {
                        steerState = 2;
                    }
                }
                if (steerDirection == 0) {
                    steerY += frameDelta * 176 * steerSpeed / 100;
                    if (steerY > 0) {
                        steerState = 2;
                    }
                }
            }
            // Picks a new drift direction and restarts from the centre at normal speed.
            if (steerState == 2) {
                steerDirection = random.nextInt(4);
                steerState = 0;
                steerSpeed = Tuning.steerSpeed;
                keyPressed = 0;
                steerY = 0;
                steerX = 0;
            }
            // The drift is limited to steerRangeX and steerRangeY percent of the screen; hitting
            // the limit during a drift bounces the art back at steerBounceSpeed.
            int maxX = Tuning.steerRangeX * 176 / 100;
            int maxY = Tuning.steerRangeY * 208 / 100;
            if (steerX / 1000 < -maxX) {
                steerX = -maxX * 1000;
                if (steerState == 0 && steerDirection == 3) {
                    steerState = 1;
                    steerSpeed = Tuning.steerBounceSpeed;
                }
            }
            if (steerX / 1000 > maxX) {
                steerX = maxX * 1000;
                if (steerState == 0 && steerDirection == 1) {
                    steerState = 1;
                    steerSpeed = Tuning.steerBounceSpeed;
                }
            }
            if (steerY / 1000 < -maxY) {
                steerY = -maxY * 1000;
                if (steerState == 0 && steerDirection == 0) {
                    steerState = 1;
                    steerSpeed = Tuning.steerBounceSpeed;
                }
            }
            if (steerY / 1000 > maxY) {
                steerY = maxY * 1000;
                if (steerState == 0 && steerDirection == 2) {
                    steerState = 1;
                    steerSpeed = Tuning.steerBounceSpeed;
                }
            }
            int width = sceneSprite.width;
            int height = sceneSprite.height;
            sceneSprite.x = steerX / 1000 - width / 2 + steerOriginX;
            sceneSprite.y = steerY / 1000 - height / 2 + steerOriginY;
            int absX = steerX;
            if (absX < 0) {
                absX *= -1;
            }
            int absY = steerY;
            if (absY < 0) {
                absY *= -1;
            }
            // The gauge fills only while both offsets are within 8.8 pixels (8800 thousandths) of
            // the centre.
            if (absX < 8800 && absY < 8800) {
                steerElapsed += frameDelta * Tuning.gaugeRate / 100;
            }
            // The second icon moves opposite to the drift at half scale: steerX / 2000 pixels.
            driverIcon.x = 27 - steerX / 2000;
            driverIcon.y = 47 - steerY / 2000;
            // Both icons show the whole seconds elapsed, up to frame 9.
            int frameIndex = phaseTimer / 1000;
            if (frameIndex > 9) {
                frameIndex = 9;
            }

            carIcon.frame = frameIndex;
            driverIcon.frame = frameIndex;
            // Success ends play; the 10 s check below then also sees the large phaseTimer and
            // resets it to 0 on the same frame.
            if (steerElapsed >= 3000) {
                phaseTimer = 100000;
                subState = 5;
                introDone = 1;
            }
            if (phaseTimer > 10000) {
                phaseTimer = 0;
                subState = 5;
            }
        } else if (subState == 5) {
            carIcon = null;
            driverIcon = null;
            sceneSprite = null;

            // On success, phaseTimer 2000 lets updateRound move straight to its recovery step on
            // the next frame. On failure the player's knockdowns are forced to 3 and the bout is a
            // knockout.
            if (introDone == 1) {
                sceneState = 9;
                subState = 0;
                phaseTimer = 2000;
            } else {
                playerRacer.knockdowns = 3;
                GameData.knockout = true;
                subState = 0;
                sceneState = 9;
            }
        }
    }

    /**
     * Runs for one frame in sceneState 8 and counts the knockdown. The default next state is 9. A
     * player knockdown below the third goes to the get-up minigame (state 14) instead, and any
     * third knockdown sets GameData.knockout. The scoring side's tally then gains the downed
     * fighter's maxHealth; for example, the player down in round 2 adds to roundTallies[3].
     */
    private void countKnockdown(int time) {
        phaseTimer = 0;
        sceneState = 9;
        subState = 0;
        arrowDirection = 0;
        int side;

        if (downedFighter == playerRacer) {

            side = 1;
            playerRacer.knockdowns++;
            if (playerRacer.knockdowns >= 3) {
                GameData.knockout = true;
            } else {
                sceneState = 14;
                subState = 0;
            }
        } else {
            side = 0;
            aiRacer.knockdowns++;
            if (aiRacer.knockdowns >= 3) {
                GameData.knockout = true;
            }
        }
        roundTallies[(GameData.round - 1) * 2 + side] += downedFighter.maxHealth;
    }

    /**
     * Prepares a round: a 50000 ms clock, reset fighters, and for each fighter regen grows by
     * maxHealth * stamina / 1000, clamped between health and maxHealth, and health is set to it,
     * then energy grows by maxEnergy / 4 + maxEnergy * stamina / 400. Example: maxHealth 1000,
     * stamina 100, health 400, regen 500 gives regen and health 600; maxEnergy 200 gives 50 + 50
     * more energy.
     */
    private void startRound(int time) {
        hudShown = true;
        raceTimeLeft = 50000;
        knockdownActive = false;
        playerRacer.reset();
        aiRacer.reset();
        Combatant[] racers = {aiRacer, playerRacer};
        for (int i = 0; i < racers.length; i++) {

            if (racers[i].health > racers[i].maxHealth) {
                racers[i].health = racers[i].maxHealth;
            }


            racers[i].regen += racers[i].maxHealth * racers[i].stamina / 1000;

            if (racers[i].regen > racers[i].maxHealth) {
                racers[i].regen = racers[i].maxHealth;
            }

            if (racers[i].regen < racers[i].health) {
                racers[i].regen = racers[i].health;
            }

            racers[i].health = racers[i].regen;
            racers[i].resetRegenDelay();
            racers[i].energy += racers[i].maxEnergy / 4 + racers[i].maxEnergy * racers[i].stamina / 400;


            if (racers[i].energy > racers[i].maxEnergy) {
                racers[i].energy = racers[i].maxEnergy;
            }
            racers[i].resetEnergyDelay();
        }
        resetCamera(time);
        // Refreshes the clock digits; it also subtracts one frameDelta from the fresh 50000 ms.
        updateTimer();
        // Either fighter may act first, and the step table is built for that fighter.
        playerTurn = (random.nextInt(2) == 0) ? true : false;
        buildStepTable(time);
    }

    /**
     * Drives sceneState 9, after a knockdown. A knockout settles the bout once and after 4000 ms
     * ends up in state 13. Otherwise subState 0 waits 2 s (playing track animation 8 after 450 ms
     * when the opponent is down), subState 10 restores both fighters, and subState 20 waits 1 s,
     * picks who acts and returns to the fight.
     */
    private void updateRound(int time) {
        phaseTimer += frameDelta;
        if (GameData.knockout) {
            if (!roundFinished) {
                finishRound(time);
            }
            roundFinished = true;
            if (phaseTimer > 4000) {
                sceneState = 12;
                subState = 0;
            }
            if (phaseTimer > 4000) {
                sceneState = 13;
            }
            return;
        }

        if (subState < 10) {


            if (phaseTimer >= 2000) {
                phaseTimer = 0;
                subState = 10;
                introVisible = true;
            }
            // Plays once: moving to subState 1 stops this test from firing again.
            if (phaseTimer > 450 && subState == 0 && downedFighter == aiRacer) {

                subState = 1;
                track.playAnimation(8, time, false);
            }
        } else if (subState == 10) {


            playerRacer.reset();
            aiRacer.reset();
            resetCamera(time);
            Combatant[] racers = {playerRacer, aiRacer};
            for (int i = 0; i < racers.length; i++) {

                // Recovery example with maxHealth 1000 and stamina 100: the downed fighter gets
                // 250 + 250 = 500 health after a first knockdown and 166 + 250 = 416 after later
                // ones, while the other fighter gains 125.
                if (racers[i] == downedFighter) {
                    if (racers[i].knockdowns == 1) {
                        racers[i].health = racers[i].maxHealth / 4 + racers[i].maxHealth * racers[i].stamina / 400;
                    } else {
                        racers[i].health = racers[i].maxHealth / 6 + racers[i].maxHealth * racers[i].stamina / 400;
                    }
                } else {
                    racers[i].health += racers[i].maxHealth * racers[i].stamina / 800;
                }
                if (racers[i].health > racers[i].maxHealth) {
                    racers[i].health = racers[i].maxHealth;
                }
                if (racers[i].regen < racers[i].health) {
                    racers[i].regen = racers[i].health;
                }
                racers[i].resetRegenDelay();
                racers[i].energy += racers[i].maxEnergy / 6 + racers[i].maxEnergy * racers[i].stamina / 350;
                if (racers[i].energy > racers[i].maxEnergy) {
                    racers[i].energy = racers[i].maxEnergy;
                }
                racers[i].resetEnergyDelay();
            }
            phaseTimer = 0;
            subState = 20;
        } else if (subState == 20 && phaseTimer > 1000) {
            introVisible = false;
            playerTurn = (random.nextInt(2) == 0) ? true : false;
            buildStepTable(time);
            knockdownActive = false;
            sceneState = 7;
            subState = 0;
        }
    }

    /**
     * One fight frame: the player check and the opponent's plan run before the two Combatant
     * updates, then the step and turn bookkeeping, knockdown delay, hint arrow, camera, round
     * clock and idle camera sway.
     */
    private void updateFight(int time) {
        updatePlayerHit(time);
        planAiMove();
        playerRacer.update(this, frameDelta, time);
        aiRacer.update(this, frameDelta, time);

        Combatant racer = playerTurn ? playerRacer : aiRacer;


        // A changed strike count while the acting fighter is in phase 1 marks one new strike and
        // moves to the next step.
        if (racer.phase == 1 && racer.strikes != lastStrikes) {

            lastStrikes = racer.strikes;
            stepIndex++;
        }


        // During a strike the step timer is refilled with the next step's allowance, or set to 0
        // when steps are used up, so the turn ends when that fighter goes idle.
        if (racer.phase == 1) {
            if (stepIndex < stepCount) {
                stepLength = stepTable[stepIndex * 2 + 1];
                racerTimer = stepLength;
            } else {
                racerTimer = 0;
            }
        }


        // The idle acting fighter uses up time; when it runs out the turn passes to the other
        // fighter with a new step table.
        if (racer.phase == 0) {
            racerTimer -= frameDelta;
            if (racerTimer < 0) {
                if (playerRacer == racer && counterActive == true) {
                    playerRacer.energy += playerRacer.maxEnergy / 3;
                    if (playerRacer.energy > playerRacer.maxEnergy) {
                        playerRacer.energy = playerRacer.maxEnergy;
                    }
                }
                playerTurn = !playerTurn;
                buildStepTable(time);
            }
        }

        if (knockdownActive) {
            knockdownTimer -= frameDelta;
            if (knockdownTimer <= 0) {
                knockdownTimer = 0;
                subState = 0;
                sceneState = 8;
            }
        }


        // On the player's idle turn the arrow shows the next step's move: 1 up, 0 down. On the
        // opponent's turn, once it is busy for over 100 ms, the arrow shows the side of the
        // previous step's move as listed in playerRacer.moves: 0 left, 1 right, 2 up.
        if (playerTurn && stepIndex < stepCount && playerRacer.phase == 0) {
            int moveType = stepTable[stepIndex * 2];
            if (moveType == 1) {
                arrowDirection = 2;
            } else if (moveType == 0) {
                arrowDirection = 8;
            }
        } else if (!playerTurn && stepIndex > 0 && stepIndex <= stepCount && aiRacer.phaseTimer > 100) {
            int moveIndex = stepTable[stepIndex * 2 - 2];
            int moveType = playerRacer.moves[moveIndex].side;
            if (moveType == 0) {
                arrowDirection = 4;
            } else if (moveType == 1) {
                arrowDirection = 6;
            } else if (moveType == 2) {
                arrowDirection = 2;
            }

        } else {
            arrowDirection = 0;
        }

        updateCameraFollow(time);

        // The clock is frozen while a knockdown is pending; reaching zero sends the round to
        // scoring in state 10.
        if (!knockdownActive) {
            updateTimer();
            if (raceTimeLeft <= 0) {
                sceneState = 10;
                subState = 0;
            }
        }
        // The camera sways only while both fighters show animation 0, and a new target is picked
        // every 2 s that is never the same as the previous one.
        if (playerRacer.animId == 0 && aiRacer.animId == 0) {
            swayClock += frameDelta;
            if (swayClock >= 2000) {
                swayClock = 0;

                lastSwayIndex = swayIndex;
                swayIndex = random.nextInt(3);
                if (swayIndex == lastSwayIndex) {
                    swayIndex = (lastSwayIndex + 1) % 3;
                }
            }


            updateSway();
        }
    }

    /**
     * Rolls the camera toward 0, 15 or -15 degrees by frameDelta / 100 degrees a frame, 10 degrees
     * a second, snapping onto the target when one more step would pass it. Going from 0 to 15
     * takes 1.5 s.
     */
    private void updateSway() {
        float f = 0.0F;
        switch (swayIndex) {
            case 0:
                f = 0.0F;
                break;
            case 1:
                f = 15.0F;
                break;
            case 2:
                f = -15.0F;
                break;
        }
        float f1 = frameDelta / 100.0F;
        if (transform.offsetAngleZ > f) {
            if (transform.offsetAngleZ - f1 < f) {
                transform.offsetAngleZ = f;
            } else {
                transform.offsetAngleZ -= f1;
            }
        }
        if (transform.offsetAngleZ < f) {
            if (transform.offsetAngleZ + f1 > f) {
                transform.offsetAngleZ = f;
            } else {
                transform.offsetAngleZ += f1;
            }
        }
    }

    /**
     * Restores the standard fight camera and fighter placement and restarts animation 0 looping on
     * both fighters; it also stops the camera shake and the fireworks.
     */
    private void resetCamera(int time) {
        transform.setOrigin(0.0F, -0.5F, 1.7F);
        transform.setAngles(-5.0F, 0.0F);
        shakeTimer = 0;
        fireworksFade = 0;
        playerCar.setOrigin(-0.35F, -0.45F, -0.7F);
        playerCar.setRotation(0.0F, 0.0F, 180.0F);
        playerCar.playAnimation(0, time, true);
        playerCar.visible = true;
        track.setOrigin(0.0F, 1.0F, 0.0F);
        track.setRotation(0.0F, 0.0F, 0.0F);
        track.playAnimation(0, time, true);
        track.visible = true;
    }

    /**
     * Builds the acting fighter's step table with stepStart up to context.stepCount - 1 steps.
     * context.stepCount must exceed stepStart, because Random.nextInt rejects a bound of zero or
     * less, and at least one step is needed for the first read at the end.
     */
    private void buildStepTable(int time) {
        Combatant racer = playerTurn ? playerRacer : aiRacer;
        counterActive = false;

        int upDiff = racer.context.stepCount - racer.context.stepStart;
        stepCount = random.nextInt(upDiff) + racer.context.stepStart;
        stepIndex = 0;
        lastStrikes = 0;
        stepTable = new int[stepCount * 2];
        int i = 0;

        // each step is a pair: move index, time allowed for it
        for (i = 0; i < stepCount; ++i) {
            stepTable[i * 2] = random.nextInt(2);
            if (playerTurn) {
                // Player steps use playerStepTime for the difficulty; opponent steps get 1000 ms
                // plus aiStepTime.
                stepTable[i * 2 + 1] = Tuning.playerStepTime[difficulty];
            } else {
                stepTable[i * 2 + 1] = 1000 + Tuning.aiStepTime[difficulty];
            }
        }

        stepLength = stepTable[stepIndex * 2 + 1];
        racerTimer = stepLength;
    }

    /**
     * Resets the camera to the fight pose each frame, then adds motion keyed to playerRacer.phase,
     * and finally moves the player model with the camera. Most phases use a half-sine over
     * phaseDuration: with a duration of 600, phaseTimer 150 and 450 both give 45 degrees, and 300
     * gives the 90-degree peak.
     */
    private void updateCameraFollow(int time) {
        transform.setOrigin(0.0F, -0.5F, 1.7F);
        transform.setAngles(-5.0F, 0.0F);
        float f2;
        if (playerRacer.phase == 2) {
            int i = playerRacer.phaseDuration / 2;
            if (playerRacer.phaseTimer >= i) {
                f2 = (float) Math.toRadians((playerRacer.phaseDuration - playerRacer.phaseTimer) * 90 / i);
            } else {

                f2 = (float) Math.toRadians(playerRacer.phaseTimer * 90 / i);
            }
            transform.angleX = -5.0F;

            // Animation 10 swings the camera left and rolls it negative, 11 does the mirror image,
            // up to 0.7 units and 25 degrees at the peak.
            if (playerRacer.animId == 10) {
                transform.x = (float) (-Math.sin(f2) * 0.7D);
                transform.angleZ = (float) (-Math.sin(f2) * 25.0D);
            } else if (playerRacer.animId == 11) {
                transform.x = (float) (Math.sin(f2) * 0.7D);
                transform.angleZ = (float) (Math.sin(f2) * 25.0D);
            }
        } else if (playerRacer.phase == 4) {
            int i = playerRacer.phaseDuration / 2;
            if (playerRacer.phaseTimer >= i) {
                f2 = (float) Math.toRadians((playerRacer.phaseDuration - playerRacer.phaseTimer) * 90 / i);
            } else {

                f2 = (float) Math.toRadians(playerRacer.phaseTimer * 90 / i);
            }
            transform.x = 0.0F;
            if (playerRacer.animId == 32) {
                transform.angleX = (float) (Math.sin(f2) * 15.0D - 5.0D);
                transform.angleZ = 0.0F;
            } else if (playerRacer.animId == 30) {
                transform.angleX = (float) (Math.sin(f2) * 15.0D - 5.0D);
                transform.angleZ = (float) (Math.sin(f2) * 15.0D);
            } else if (playerRacer.animId == 31) {
                transform.angleX = (float) (Math.sin(f2) * 15.0D - 5.0D);
                transform.angleZ = -(float) (Math.sin(f2) * 15.0D);
            } else if (playerRacer.animId == 35) {
                transform.angleX = (float) (Math.sin(f2) * 15.0D - 5.0D);
                transform.angleZ = 0.0F;
            } else if (playerRacer.animId == 33) {
                transform.angleX = -(float) (Math.sin(f2) * 15.0D - 5.0D);
                transform.angleZ = (float) (Math.sin(f2) * 15.0D);
            } else if (playerRacer.animId == 34) {
                transform.angleX = -(float) (Math.sin(f2) * 15.0D - 5.0D);
                transform.angleZ = -(float) (Math.sin(f2) * 15.0D);
            }
        } else if (playerRacer.phase == 5) {
            // Above 4000 ms the camera swings from f 0 to about 90 degrees as phaseTimer falls to
            // 4000; at 90 degrees y is -1.7 - 0.6 = -2.3 and z is 0, the same pose the else branch
            // holds.
            if (playerRacer.phaseTimer > 4000) {
                float f = (5000 - playerRacer.phaseTimer) / 11.1F;
                transform.x = 0.0F;
                transform.y = -(float) Math.sin(Math.toRadians(f)) * 1.7F - 0.6F;
                transform.z = (float) Math.cos(Math.toRadians(f)) * 1.7F;
                transform.angleX = f;
                transform.angleZ = 0.0F;
            } else {
                transform.x = 0.0F;
                transform.y = -2.3000002F;
                transform.z = 0.0F;
                transform.angleX = 90.0F;
                transform.angleZ = 0.0F;
            }
        } else if (playerRacer.phase == 3) {
            int i = playerRacer.phaseDuration / 2;
            if (playerRacer.phaseTimer >= i) {
                f2 = (float) Math.toRadians((playerRacer.phaseDuration - playerRacer.phaseTimer) * 90 / i);
            } else {

                f2 = (float) Math.toRadians(playerRacer.phaseTimer * 90 / i);
            }
            transform.y = (float) (transform.y + Math.sin(f2) * 0.20000000298023224D);
            transform.angleX = (float) (transform.angleX - Math.sin(f2) * 10.0D);
        } else if (playerRacer.phase == 1) {
            // The lunge is keyed to the boundary phaseDuration minus the move's duration. At that
            // point the offset is largest (y +0.3, x and roll ±0.5 and ±20 by side) and it shrinks
            // to nothing as sin(j * 0.36 degrees) reaches 1 at j = 250; before the boundary j is
            // halved, so the offset builds up at half speed.
            int moveIndex = playerRacer.selectedMove;
            int i = playerRacer.phaseDuration - playerRacer.moves[moveIndex].duration;
            int j = 0;
            if (playerRacer.phaseTimer > i) {
                j = playerRacer.phaseTimer - i;
            } else {

                j = (i - playerRacer.phaseTimer) / 2;
            }
            if (j <= 250 && j >= 0) {
                float f1 = j * 0.36F;
                float f = (float) Math.sin(Math.toRadians(f1));
                transform.y += 0.3F - f * 0.3F;
                if (playerRacer.moves[moveIndex].side == 0) {
                    transform.angleZ += 20.0F - f * 20.0F;
                    transform.x += 0.5F - f * 0.5F;
                } else if (playerRacer.moves[moveIndex].side == 1) {
                    transform.angleZ -= 20.0F - f * 20.0F;
                    transform.x -= 0.5F - f * 0.5F;
                }
            }
        }

        // The player model starts from the same placement as resetCamera and is nudged by the
        // camera offset in phases 4, 5 and 2, so it moves along with the camera.
        float f1 = -0.35F, f3 = -0.45F, f4 = -0.7F, f5 = 180.0F;
        if (playerRacer.phase == 4) {

            f1 += transform.x * 0.7F;

            f3 += transform.angleX * 0.01F;
        } else if (playerRacer.phase == 5) {

            f1 += transform.x * 0.7F;
            f4 += -transform.angleX * 0.05F;
        } else if (playerRacer.phase == 2) {

            f1 += transform.x * 0.7F;
            if (transform.x < 0.0F) {
                f3 += transform.x * 0.5F;
            } else {

                f3 -= transform.x * 0.5F;
            }
        }

        playerRacer.owner.setOrigin(f1, f3, f4);
        playerRacer.owner.rotationZ = f5;
        if (shakeTimer > 0) {

            shakeTimer -= frameDelta;
            // nextInt(3) - 2 gives -2, -1 or 0, so each axis moves by -4, -2 or 0 degrees per
            // shaking frame.
            int j = random.nextInt(3) - 2;
            transform.angleZ += j * 2;
            j = random.nextInt(3) - 2;
            transform.angleX += j * 2;
        }
    }

    /**
     * Counts the round clock down by one frame and shows raceTimeLeft / 1000 + 1 seconds on two
     * digits: 49500 ms shows 50, and anything from 0 to 999 ms shows 1. A negative clock shows 00.
     */
    public final void updateTimer() {

        raceTimeLeft -= frameDelta;
        if (raceTimeLeft >= 0) {
            int i = (raceTimeLeft + 1000) / 1000;
            scoreOnes.frame = i / 10;
            scoreTens.frame = i % 10;
            return;
        }
        scoreOnes.frame = 0;
        scoreTens.frame = 0;

    }

    /**
     * arrowImage holds four frames stacked vertically, each a quarter of its height. The clip
     * shows one frame and the image is drawn shifted up by clipY: frame 0 for direction 2, 1 for
     * 6, 2 for 8 and 3 for 4. The clip is reset to the full screen afterwards.
     */
    private final void drawArrow(Graphics g) {
        if (arrowDirection == 0) {
            return;
        }

        int width = arrowImage.getWidth();
        int arrowSize = arrowImage.getHeight() / 4;

        int x;
        int y;
        int clipY;

        switch (arrowDirection) {
            case 8: // 下箭头
                x = (176 - width) / 2;
                y = 208 - arrowSize;
                clipY = 2 * arrowSize;
                break;
            case 2: // 上箭头
                x = (176 - width) / 2;
                y = 30;
                clipY = 0;
                break;
            case 4: // 左箭头
                x = 0;
                y = (208 - arrowSize) / 2;
                clipY = 3 * arrowSize;
                break;
            case 6: // 右箭头
                x = 176 - width;
                y = (208 - arrowSize) / 2;
                clipY = arrowSize;
                break;
            default:
                return;
        }

        g.setClip(x, y, width, arrowSize);

        g.drawImage(arrowImage, x, y - clipY, 20);

        g.setClip(0, 0, 176, 208);
    }

    /**
     * Draws the clock title and both digits with the clip set to the full screen.
     */
    private void drawTimer(Graphics g) {
        g.setClip(0, 0, 176, 208);
        g.drawImage(titleImage, 76, 12, 20);
        scoreOnes.draw(g);
        scoreTens.draw(g);
        g.setClip(0, 0, 176, 208);
    }


    /**
     * Health bars are up to 64 pixels and energy bars up to 56, scaled by value over maximum. The
     * player's bars grow right from x 1 and the opponent's grow left from x 175. regen is drawn
     * first in dark red and health over it in red, so the darker strip shows how far regen exceeds
     * health. Example: health 500 of 1000 gives 32 pixels.
     */
    private void drawHealthBars(Graphics g) {
        g.drawImage(hudLeftImage, 0, 2, 20);
        g.drawImage(hudRightImage, 176, 2, 24);


        int y = 3;
        int barHeight = 5;

        g.setColor(9175040);
        int i = playerRacer.regen * 64 / playerRacer.maxHealth;

        g.fillRect(1, y, i, barHeight);
        i = aiRacer.regen * 64 / aiRacer.maxHealth;

        g.fillRect(175 - i - 0, y, i, barHeight);
        g.setColor(16711680);
        i = playerRacer.health * 64 / playerRacer.maxHealth;

        g.fillRect(1, y, i, barHeight);
        i = aiRacer.health * 64 / aiRacer.maxHealth;

        g.fillRect(175 - i - 0, y, i, barHeight);
        y += barHeight + 1;
        g.setColor(56320);
        i = playerRacer.energy * 56 / playerRacer.maxEnergy;

        g.fillRect(1, y, i, barHeight - 1);
        i = aiRacer.energy * 56 / aiRacer.maxEnergy;

        g.fillRect(175 - i - 0, y, i, barHeight - 1);
    }


    /**
     * Handles a key and returns true when it is consumed. Key 8 opens the pause layer in the
     * states listed by isResultState. On the board, keys 6 and 7 go to the next round; in the
     * minigame direction keys are recorded; in the opening they skip the text pages; on the final
     * screen they leave. Fight keys count only in sceneState 7, not during the opponent's
     * knockdown and not while the player is busy.
     */
    public final boolean onEvent(int keyCode) {
        if (keyCode == 8 && isResultState()) {
            App.pushLayerSimple((byte) 10);
            paused = true;
            return true;
        }
        if (sceneState == 11) {
            if (keyCode == 6 || keyCode == 7) {
                // The digit sprites are dropped here and rebuilt by startResults for the next
                // board.
                for (int i = 0; i < resultDigits.length; i++) {
                    resultDigits[i] = null;
                }
                resultSumTens = null;
                resultSumOnes = null;
                resultTens = null;
                resultOnes = null;
                sceneState = 5;
                subState = 0;
                return true;
            }
            return false;
        }


        if (sceneState == 15) {
            switch (keyCode) {
                case 1:
                    keyPressed = 1;
                    break;
                case 2:
                    keyPressed = 2;
                    break;
                case 3:
                    keyPressed = 3;
                    break;
                case 4:
                    keyPressed = 4;
                    break;
                default:
                    keyPressed = 0;
                    break;
            }
            return true;
        }
        if (sceneState == 4) {
            if (keyCode == 6 || keyCode == 7) {
                // Only the mode-2 text pages can be skipped; updateOpening ends them on its next
                // frame.
                if (lapCount < 4 && subState == 2) {
                    lapCount = 4;
                }
                return true;
            }
            return false;
        }
        if (sceneState == 13) {
            if (keyCode == 6 || keyCode == 7) {
                subState = 100;
                return true;
            }
            return false;
        }
        if (sceneState != 7) {
            return false;
        }
        if (knockdownActive && downedFighter == aiRacer) {
            return false;
        }

        if (playerRacer.phaseTimer > 0) {
            return false;
        }

        // Keys 1 and 2 attack with targetId 4 and 9 only on the player's turn. Keys 3 and 4 defend
        // with stance 3 and 1 at any time. Key 6 ends the player's own turn or blocks with stance
        // 2. Keys 9 to 12 attack on the player's turn (9 and 10 target 4, 11 and 12 target 9) and
        // otherwise defend (9 and 11 with stance 3, 10 and 12 with stance 1).
        switch (keyCode) {
            case 1:
                if (playerTurn) {
                    playerRacer.moveQueued = true;
                    playerRacer.stance = 0;
                    playerRacer.targetId = 4;
                }
                return true;

            case 2:
                if (playerTurn) {
                    playerRacer.moveQueued = true;
                    playerRacer.stance = 0;
                    playerRacer.targetId = 9;
                }
                return true;

            case 3:
                playerRacer.defenseRequested = true;
                playerRacer.stance = 3;
                return true;

            case 4:
                playerRacer.defenseRequested = true;
                playerRacer.stance = 1;
                return true;

            case 6:
                if (playerTurn) {
                    playerRacer.moveQueued = false;
                    racerTimer = 0;
                } else {
                    playerRacer.defenseRequested = true;
                    playerRacer.stance = 2;
                }
                return true;

            case 9:
                if (playerTurn) {
                    playerRacer.moveQueued = true;
                    playerRacer.stance = 0;
                    playerRacer.targetId = 4;
                } else {
                    playerRacer.defenseRequested = true;
                    playerRacer.stance = 3;
                }
                return true;

            case 10:
                if (playerTurn) {
                    playerRacer.moveQueued = true;
                    playerRacer.stance = 0;
                    playerRacer.targetId = 4;
                } else {
                    playerRacer.defenseRequested = true;
                    playerRacer.stance = 1;
                }
                return true;

            case 11:
                if (playerTurn) {
                    playerRacer.moveQueued = true;
                    playerRacer.stance = 0;
                    playerRacer.targetId = 9;
                } else {
                    playerRacer.defenseRequested = true;
                    playerRacer.stance = 3;
                }
                return true;

            case 12:
                if (playerTurn) {
                    playerRacer.moveQueued = true;
                    playerRacer.stance = 0;
                    playerRacer.targetId = 9;
                } else {
                    playerRacer.defenseRequested = true;
                    playerRacer.stance = 1;
                }
                return true;
        }
        return false;
    }


    public final void pause() {
        super.pause();
    }

    /**
     * Returning to the app opens the pause layer unless the opening is running or the game is
     * already paused; the resume that follows closing that layer clears paused.
     */
    public final void resume() {
        super.resume();
        if (isNotIntroState() && !paused) {
            paused = true;
            App.pushLayerSimple((byte) 10);
            return;
        }
        paused = false;
    }

    private boolean isNotIntroState() {
        if (sceneState != 4) {
            return true;
        }
        return false;
    }

    /**
     * True for states 5, 7, 9, 11, 13 and 15, the states where the victory marker is drawn and key
     * 8 pauses.
     */
    private boolean isResultState() {
        switch (sceneState) {
            case 5:
            case 7:
            case 9:
            case 11:
            case 13:
            case 15:
                return true;
            default:
                return false;
        }
    }

    /**
     * Sets difficulty: sparringWins capped at 3 in mode 1 level 0, otherwise 3. It loads the
     * fireworks, player, opponent and sweat models (and the spots and flash models in mode 2),
     * takes every HUD and screen image from bank set 1, builds the two opening overlays, resets
     * the round counter and knockout flag, saves, and starts in the opening state.
     */
    public BattleState() {
        eventTable = FontSet.keyCodesAlt;
        SoundManager.closeAll();
        if (GameData.mode == 1 && GameData.level == 0) {
            difficulty = GameData.sparringWins;
            if (difficulty > 3) {
                difficulty = 3;
            }
        } else {
            difficulty = 3;
        }
        fireworksModel = new SceneObject("/fflash.m3g", transform, false);
        fireworksModel.setOrigin(0.0F, 0.0F, 0.0F);
        fireworksModel.update(0);
        playerCar = new SceneObject("/" + ModelData.boxerModel.modelName + ".m3g", transform);
        playerCar.setAnimations(ModelData.boxerModel.animSet.animations);
        playerCar.visible = false;
        track = new BoxerSceneObject(ModelData.model, transform);
        track.visible = false;
        aiRacer = new Combatant(track, ModelData.model);
        // The opponent's first two move durations come from the Tuning tables for this difficulty.
        aiRacer.moves[0].duration = Tuning.aiFirstMoveRange[difficulty];
        aiRacer.moves[1].duration = Tuning.aiSecondMoveRange[difficulty];
        playerRacer = new Combatant(playerCar, ModelData.boxerModel);
        sweatEffect = new SceneObject("/sweat0.m3g", transform);
        sweatEffect.setOrigin(0.0F, 0.8F, 1.6F);
        sweatEffect.setAnimations(new float[][]{
                {100.0F, 100.0F, 600.0F},
                {100.0F, 800.0F, 1300.0F}
        });
        sweatEffect.visible = false;
        if (GameData.mode == 2) {
            spotsModel = new SceneObject("/spots.m3g", transform);
            spotsModel.setAnimations(new float[][]{
                    {100.0F, 100.0F, 2666.0F}
            });
            spotsModel.visible = false;
            flashModel = new SceneObject("/flash.m3g", transform);
            flashModel.setAnimations(new float[][]{
                    {60.0F, 0.0F, 460.0F}
            });
            flashModel.visible = false;
        }
        backdrop = new RingBackdrop(transform);
        ImageBank.loadLevelImages((byte) 1);
        victoryImage = ImageBank.getImage((byte) 32);
        startImage = ImageBank.getImage((byte) 5);
        flashImage = ImageBank.getImage((byte) 6);
        hudLeftImage = ImageBank.getImage((byte) 3);
        hudRightImage = ImageBank.getImage((byte) 4);
        arrowImage = ImageBank.getImage((byte) 0);
        titleImage = ImageBank.getImage((byte) 1);
        // scoreTens sits at x 88 and scoreOnes one sprite width to its left.
        scoreTens = new Sprite(ImageBank.getImage((byte) 2), 88, 12);
        scoreOnes = new Sprite(ImageBank.getImage((byte) 2), 88 - scoreTens.width, 12);
        introBanner = ImageBank.getImage((byte) 19);
        sideImage = ImageBank.getImage((byte) 31);
        cornerImage = ImageBank.getImage((byte) 7);
        headerImage = ImageBank.getImage((byte) 20);
        ringImage = ImageBank.getImage((byte) 8);
        for (int j = 0; j < 5; j++) {
            countdownImages[j] = ImageBank.getImage((byte) (21 + j));
        }

        digitSheet = ImageBank.getImage((byte) 2);
        gaugeImage = ImageBank.getImage((byte) 29);
        spotlightImage = ImageBank.getImage((byte) 26);
        carSheetImage = ImageBank.getImage((byte) 28);
        sceneArt = ImageBank.getImage((byte) 27);
        // Top overlay, 176 x 70: background fill, corner art, ringImage partly off the left edge
        // (anchor 36 is BOTTOM|LEFT) and a title image chosen by mode.
        Image rightPart = GameData.mode == 1 ? ImageBank.getImage((byte) 9) : ImageBank.getImage((byte) 10);
        Image rightPartImage;
        Graphics g;
        (g = (rightPartImage = Image.createImage(176, 70)).getGraphics()).setColor(33412);
        g.fillRect(0, 0, rightPartImage.getWidth(), rightPartImage.getHeight());
        g.drawImage(cornerImage, 0, 0, 20);
        g.drawImage(ringImage, -35, rightPartImage.getHeight(), 36);
        g.drawImage(rightPart, 52, 3, 20);
        topOverlay = new OverlayImage(rightPartImage, 0, 0);

        rightPart = ImageBank.getImage((byte) 11);
        int index = 0;
        // The bottom overlay's label image is chosen by opponent % 4 in mode 1 (12, 13, or 14 for
        // 2 and 3) and by level % 4 otherwise (15 to 18).
        if (GameData.mode == 1) {
            switch (GameData.opponent % 4) {
                case 0:
                    index = 12;
                    break;
                case 1:
                    index = 13;
                    break;
                default:
                    index = 14;
                    break;
            }
        } else {
            switch (GameData.level % 4) {
                case 0:
                    index = 15;
                    break;
                case 1:
                    index = 16;
                    break;
                case 2:
                    index = 17;
                    break;
                default:
                    index = 18;
                    break;
            }
        }
        Image leftPartImage = ImageBank.getImage((byte) index);
        (g = (rightPartImage = Image.createImage(176, 74)).getGraphics()).setColor(33412);
        g.fillRect(0, 0, rightPartImage.getWidth(), rightPartImage.getHeight());
        g.drawImage(rightPart, rightPartImage.getWidth(), rightPartImage.getHeight(), 40);
        g.drawImage(leftPartImage, rightPartImage.getWidth() - 2, 51, 24);
        // Anchor 72 is BASELINE|RIGHT, lining the text up with the right edge of the label image.
        TextRenderer.drawOutlinedText(g, StringTable.strings[0], rightPartImage.getWidth() - 2, 51 - FontSet.headingFont.getHeight() / 3, 72, FontSet.headingFont, FontSet.accentColor, FontSet.shadowOffset);
        // Placed at the bottom-right of the screen: (176 - 176, 208 - 74) = (0, 134).
        bottomOverlay = new OverlayImage(rightPartImage, 176 - rightPartImage.getWidth(), 208 - rightPartImage.getHeight());
        GameData.round = 0;
        GameData.knockout = false;
        // The images taken above stay reachable through their fields after the bank is cleared.
        ImageBank.clearImages();

        // Fixed draw order for renderObjects: backdrop first, fireworks last; flashModel and
        // spotsModel are null here outside mode 2.
        sprites = new Drawable[]{backdrop, flashModel, track, playerCar, sweatEffect, spotsModel, fireworksModel};
        GameData.save((byte) 0);
        sceneState = 4;
        subState = 0;
    }

    private Image sceneArt;
    /**
     * The result-screen overlays; finishRound loads only those its branch needs.
     */
    private Image overlayTopLeft;
    private Image overlayBottomRight;
    private Image overlayTopRight;
    private Image overlayLowerRight;
    private Image overlayCenter;
    private Image overlayMid;
    private Image overlayLow;
    private Image victoryImage;
    public AlphaImage sceneSprite;
    public Sprite carIcon;
    public Sprite driverIcon;
    private Image digitSheet;
    public Sprite resultTens, resultOnes, resultSumTens, resultSumOnes;
    /**
     * Twenty entries: five rounds, two digits, two fighters.
     */
    public Sprite[] resultDigits = new Sprite[20];
    private Image carSheetImage;
}
