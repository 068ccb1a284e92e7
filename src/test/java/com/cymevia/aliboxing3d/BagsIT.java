/*
 * Drives the heavy bag and the speed bag through the running game with key presses, then reads the
 * game's fields by reflection to check the streak, the raised stats, the station that closes after
 * use and the values written to the save. All tests share one career, started once, and run in
 * name order, so the rules_ test, which sorts after the job ones, finds the career they left
 * behind. play is the shared path: walk to a station, open it, pass the instructions, answer each
 * round with the key the bag expects, and wait for the closing state.
 */
package com.cymevia.aliboxing3d;

import static com.cymevia.aliboxing3d.Game.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The two training games and what their results do to the career. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BagsIT {
    /** The number keys for the heavy bag's six targets, in the order of its target sprite. */
    static final int[] TARGET_KEYS = {'1', '4', '7', '3', '6', '9'};
    /** The keys for the speed bag's lit side: left, up, right. */
    static final int[] SIDE_KEYS = {LEFT, UP, RIGHT};

    @BeforeClass
    public static void startCareer() throws Exception {
        startWithSound();
        // Weight class 1 is the career every test in this class works on.
        call("GameData", "selectWeightClass", 1);
    }

    /** Walks to the station, opens it, reads the instructions and plays every round the bag asks for. */
    static Object play(int station, String cue, Object when, int[] keys, String key) throws Exception {
        Object room = room();
        // Each RIGHT moves one station; room() waits for the walk to end before mode is read
        // again.
        while (num("GameData", "mode") != station) {
            press(RIGHT);
            room();
        }
        press(FIRE);
        // The first FIRE opens the station; at subState 5 the second FIRE starts the rounds.
        until(() -> num(room, "subState") == 5, 5000);
        press(FIRE);
        // A one-element array, because a lambda can only change captured state through an
        // effectively final reference; it holds the last round answered, so each round gets
        // exactly one key.
        int[] handled = {-1};
        until(() -> {
            if (when.equals(get(room, cue)) && num(room, "roundsElapsed") != handled[0]) {
                handled[0] = num(room, "roundsElapsed");
                // key names the room field that holds the index into keys, so an expectedKey of 2
                // on the heavy bag presses '7'.
                hold(keys[num(room, key)], 60);
            }
            return num(room, "subState") != 10;
        }, 40000);
        // Once subState has left 10 the rounds are over; 21 is the state the tests then dismiss
        // with FIRE.
        until(() -> num(room, "subState") == 21, 3000);
        return room;
    }

    @Test
    public void job08_heavyBagCountsTheHitsAndRaisesPowerAndSpeed() throws Exception {
        set("GameData", "heavyBagOpen", true);
        open(2, "TrainingScreen");
        Object room = play(3, "showingTarget", true, TARGET_KEYS, "expectedKey");
        // Every target was answered, and the test expects a streak of 16.
        assertEquals(16, num(room, "streak"));
        press(FIRE);
        room();
        assertEquals(58, num("GameData", "power"));
        assertEquals(58, num("GameData", "speed"));
        assertFalse((Boolean) get("GameData", "heavyBagOpen"));
        set("GameData", "power", 0);
        call("GameData", "load", (byte) 0);
        assertEquals(58, num("GameData", "power"));
    }

    @Test
    public void job09_speedBagFollowsTheLitSideAndRaisesStaminaAndChin() throws Exception {
        set("GameData", "speedBagOpen", true);
        open(2, "TrainingScreen");
        Object room = play(4, "phase", 0, SIDE_KEYS, "lastDirection");
        int streak = num(room, "streak");
        assertTrue(streak >= 15);
        press(FIRE);
        room();
        // The test expects stamina plus chin to equal 100 plus the streak, so the streak is split
        // between the two stats.
        assertEquals(100 + streak, num("GameData", "stamina") + num("GameData", "chin"));
        assertFalse((Boolean) get("GameData", "speedBagOpen"));
    }

    @Test
    public void rules_bagResultsAreCappedByTheWeightTableOfTheLevel() throws Exception {
        Object room = open(2, "TrainingScreen");
        // Paused, so the test alone drives the result through commitRoundResult.
        call(room, "pause");
        set("GameData", "power", 64);
        set("GameData", "speed", 50);
        set(room, "offsetX", 5);
        set(room, "offsetY", 5);
        set("GameData", "phase", 3);
        call(room, "commitRoundResult");
        // With offsets of 5, power 64 would reach 69 but is expected to stop at 66, while speed 50
        // reaches 55; phase is expected back at 0.
        assertEquals(66, num("GameData", "power"));
        assertEquals(55, num("GameData", "speed"));
        assertFalse((Boolean) get("GameData", "heavyBagMaxed"));
        assertEquals(0, num("GameData", "phase"));

        set(room, "offsetY", 20);
        set("GameData", "phase", 3);
        call(room, "commitRoundResult");
        // With offsetY now 20, speed 55 would reach 75 but stops at 66, and reaching that cap is
        // expected to set heavyBagMaxed.
        assertEquals(66, num("GameData", "speed"));
        assertTrue((Boolean) get("GameData", "heavyBagMaxed"));

        set("GameData", "level", 1);
        set("GameData", "stamina", 80);
        set("GameData", "chin", 50);
        set("GameData", "phase", 4);
        call(room, "commitRoundResult");
        // At level 1 with phase 4, stamina 80 is expected to stop at 82 while chin 50 reaches 70,
        // and neither bag is marked maxed.
        assertEquals(82, num("GameData", "stamina"));
        assertEquals(70, num("GameData", "chin"));
        assertFalse((Boolean) get("GameData", "speedBagMaxed"));
        assertFalse((Boolean) get("GameData", "heavyBagMaxed"));
    }
}
