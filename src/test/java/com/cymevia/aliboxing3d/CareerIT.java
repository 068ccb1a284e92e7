/*
 * Checks the career flow in the running game through key presses and reflected fields: starting a
 * new career and its save, continuing a saved one from the main menu, walking the training
 * stations, the stats screen, the training pause menu, and the pause that follows another screen
 * taking the display. The tests share one game and run in name order, so later ones find the
 * career the earlier ones left, including its station, its stats and its save.
 */
package com.cymevia.aliboxing3d;

import static com.cymevia.aliboxing3d.Game.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** A career from the weight select to the training room, its stats and pause screens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CareerIT {
    @BeforeClass
    public static void startGame() throws Exception {
        startWithSound();
    }

    @Test
    public void job05_newCareerPicksAWeightSavesAndOpensTraining() throws Exception {
        open(12, "WeightSelectLayer");
        // RIGHT_SOFT leaves the weight select back to the main menu without starting a career.
        press(RIGHT_SOFT);
        await("MainMenuLayer");

        Object select = open(12, "WeightSelectLayer");
        Object[] digits = (Object[]) get(select, "digits");
        press(RIGHT);
        // The test expects selection 2 after one RIGHT.
        assertEquals(2, num(select, "selected"));
        assertEquals(5, num(digits[2], "frame"));
        assertEquals(4, num(digits[3], "frame"));
        // FIRE starts the career with the selected class, and the training room opens.
        press(FIRE);
        room();
        assertEquals(2, num("GameData", "weightClass"));
        assertEquals(54, num("GameData", "speed"));
        set("GameData", "speed", 0);
        // Loading slot 0 after zeroing speed must bring back 54, so starting a career saves it.
        call("GameData", "load", (byte) 0);
        assertEquals(54, num("GameData", "speed"));
    }

    @Test
    public void job06_continueLoadsTheSavedCareer() throws Exception {
        call("GameData", "selectWeightClass", 1);
        set("GameData", "power", 61);
        call("GameData", "save", (byte) 0);
        set("GameData", "power", 1);
        open(3, "MainMenuLayer");
        // 34 is the text index of the menu item picked here, reached with DOWN as a user would.
        choose(34);
        room();
        // The value saved before (61), not the 1 set afterwards, comes back from the save.
        assertEquals(61, num("GameData", "power"));
    }

    @Test
    public void job07_trainingRoomWalksTheStationsAndSaysWhyOneIsShut() throws Exception {
        Object room = room();
        assertEquals(1, num("GameData", "mode"));
        press(RIGHT);
        room();
        assertEquals(2, num("GameData", "mode"));
        press(FIRE);
        // On a shut station FIRE shows an info box instead of opening it: state 8, with text 20
        // for station 2.
        assertEquals(8, num(room, "state"));
        assertEquals(text(20), get(get(room, "infoBox"), "text"));
        press(FIRE);
        room();
        press(LEFT);
        room();
        press(LEFT);
        room();
        // Two LEFT presses from station 2 end at 4, so the walk wraps from 1 round to 4.
        assertEquals(4, num("GameData", "mode"));
        press(FIRE);
        // Station 4 gives text 19 as its reason for being shut.
        assertEquals(text(19), get(get(room, "infoBox"), "text"));
        press(FIRE);
        room();
    }

    @Test
    public void job10_statsScreenShowsTheCareerAndGoesBack() throws Exception {
        Object room = room();
        press(LEFT_SOFT);
        Object stats = await("ScoreScreen");
        Object[] digits = (Object[]) get(stats, "digits");
        // These frames depend on the career left by the earlier tests.
        assertEquals(-1, num(digits[0], "frame"));
        assertEquals(6, num(digits[1], "frame"));
        assertEquals(1, num(digits[2], "frame"));
        press(RIGHT_SOFT);
        // RIGHT_SOFT returns to the same training room instance.
        assertSame(room, await("TrainingScreen"));
    }

    @Test
    public void job14_trainingPauseMenuResumesAndQuitsToTheMenu() throws Exception {
        Object room = room();
        press(RIGHT_SOFT);
        // Type 2 is the training room's pause menu.
        assertEquals(2, num(await("SelectionLayer"), "type"));
        press(FIRE);
        assertSame(room, await("TrainingScreen"));
        press(RIGHT_SOFT);
        await("SelectionLayer");
        // The fourth item quits to the main menu at once, with no question here.
        press(DOWN, DOWN, DOWN, FIRE);
        await("MainMenuLayer");
    }

    @Test
    public void job19_interruptionMutesAndPausesUntilResumedOrExited() throws Exception {
        open(2, "TrainingScreen");
        Object room = room();
        Display display = Display.getDisplay((MIDlet) app);
        Displayable canvas = display.getCurrent();
        // Another Displayable taking the screen, as an incoming call would, makes the host pause
        // the app and the room.
        display.setCurrent(new Form("call"));
        until(() -> (Boolean) call(APP, "isPaused", app), 3000);
        assertTrue((Boolean) get(room, "paused"));
        display.setCurrent(canvas);
        // Waits 300 ms after giving the canvas back, to show the game does not resume by itself.
        Thread.sleep(300);
        assertTrue((Boolean) call(APP, "isPaused", app));
        // LEFT_SOFT resumes both the app and the room.
        press(LEFT_SOFT);
        assertFalse((Boolean) call(APP, "isPaused", app));
        assertFalse((Boolean) get(room, "paused"));

        display.setCurrent(new Form("call"));
        until(() -> (Boolean) call(APP, "isPaused", app), 3000);
        display.setCurrent(canvas);
        // This time RIGHT_SOFT exits, so the test waits until the emulator's current MIDlet is no
        // longer this app.
        press(RIGHT_SOFT);
        until(() -> MIDletBridge.getCurrentMIDlet() != app, 5000);
    }
}
