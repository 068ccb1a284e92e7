/*
 * Plays bouts through the running game with key presses and checks, by reflection, the round
 * scores, the results that are counted and saved, the title win that ends the career, the talk
 * screen after a bout, the bout pause menu and the get-up game after a knockdown. bout opens a
 * station's bout from the training room and waits until the fighting state, sceneState 7. play is
 * called again and again from a polling loop and makes at most one move per look: it punches on
 * the player's turn, dodges shortly before the opponent's punch lands, and steers in the get-up
 * game. The tests share one career and run in name order.
 */
package com.cymevia.aliboxing3d;

import static com.cymevia.aliboxing3d.Game.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Bouts from the training room to the talk screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BoutIT {
    @BeforeClass
    public static void startCareer() throws Exception {
        startWithSound();
        // Weight class 1 is the career the first tests start from.
        call("GameData", "selectWeightClass", 1);
    }

    /** Opens the station's bout from the training room and waits for its first round. */
    static Object bout(int station) throws Exception {
        open(2, "TrainingScreen");
        room();
        while (num("GameData", "mode") != station) {
            press(RIGHT);
            room();
        }
        press(FIRE);
        Object bout = await("BattleState");
        // Station 2 is the title bout, which opens with a message: text 104 + level * 4, so text
        // 116 at level 3.
        if (station == 2) {
            until(() -> get(bout, "message") != null, 5000);
            assertEquals(text(104 + num("GameData", "level") * 4), get(get(bout, "message"), "text"));
            press(FIRE);
        }
        // State 7 is the one in which play fights.
        until(() -> num(bout, "sceneState") == 7, 20000);
        return bout;
    }

    /** One look at the bout as a player: punch as the arrows ask, dodge the opponent's punch, steer to get up. */
    static void play(Object bout) throws Exception {
        Object player = get(bout, "playerRacer"), opponent = get(bout, "aiRacer");
        int arrow = num(bout, "arrowDirection");
        if (num(bout, "sceneState") == 15) {
            // Steers only while steerState is 0; steerDirection 0 to 3 maps to DOWN, LEFT, UP and
            // RIGHT.
            if (num(bout, "subState") == 4 && num(bout, "steerState") == 0)
                hold(new int[] {DOWN, LEFT, UP, RIGHT}[num(bout, "steerDirection")], 40);
        } else if (num(bout, "sceneState") != 7 || num(player, "phaseTimer") > 0) {
            // Outside the fighting state, or while the player's own phaseTimer still runs, there
            // is nothing to do on this look.
            return;
        } else if ((Boolean) get(bout, "playerTurn")) {
            // An arrow of 2 punches with UP and 8 with DOWN; any other arrow gets no punch.
            if (arrow == 2 || arrow == 8) hold(arrow == 2 ? UP : DOWN, 30);
        } else if (num(opponent, "phase") == 1) {
            Object move = ((Object[]) get(opponent, "moves"))[num(opponent, "selectedMove")];
            // Time left until the opponent's punch lands; with a duration of 350 and 120 elapsed,
            // 230 remains, which is inside the window, while at 0 elapsed the 350 left is still
            // too early.
            int left = num(move, "duration") - num(opponent, "elapsed");
            // An arrow of 4 dodges LEFT, any other RIGHT.
            if (left > 0 && left < 300) hold(arrow == 4 ? LEFT : RIGHT, 30);
        }
    }

    static int[] results() throws Exception {
        // Ordered losses, draws, wins, so that lastEvent 0, 1 or 2 indexes it directly.
        return new int[] {num("GameData", "losses"), num("GameData", "draws"), num("GameData", "wins")};
    }

    @Test
    public void job11_sparringBoutPlaysRoundsToAResultThatIsCountedAndSaved() throws Exception {
        int[] before = results();
        Object bout = bout(1);
        assertEquals(1, num("GameData", "mode"));
        Object opponent = get(bout, "aiRacer");
        int health = num(opponent, "maxHealth");
        set(bout, "raceTimeLeft", 15000);
        until(() -> {
            play(bout);
            return num(bout, "sceneState") == 11;
        }, 40000);
        // The test expects the opponent's maxHealth to have fallen during the round.
        assertTrue(num(opponent, "maxHealth") < health);
        int[] scores = (int[]) get(bout, "roundScores");
        // Each round goes 10-8, 10-9 or 10-10 either way, so the two scores add up to at least 18
        // and the higher one is 10.
        assertTrue(scores[0] + scores[1] >= 18 && Math.max(scores[0], scores[1]) == 10);

        set("GameData", "round", 4);
        // With round set to 4 just above, FIRE leaves the round's end for the next round; the loop
        // below presses FIRE at each round end (11) until the bout ends (13).
        press(FIRE);
        until(() -> num(bout, "sceneState") == 7, 10000);
        set(bout, "raceTimeLeft", 15000);
        until(() -> {
            if (num(bout, "sceneState") == 11) press(FIRE);
            play(bout);
            return num(bout, "sceneState") == 13;
        }, 60000);
        int result = num("GameData", "lastEvent");
        int[] after = results();
        // lastEvent indexes results, so taking one off the counter it names must give back the
        // counts from before the bout: exactly one result was counted.
        after[result]--;
        assertArrayEquals(before, after);
        set("GameData", "wins", 0);
        set("GameData", "losses", 0);
        set("GameData", "draws", 0);
        // After zeroing all three counts, loading slot 0 must bring back the counts with this
        // bout's result included, which shows it was saved.
        call("GameData", "load", (byte) 0);
        after[result]++;
        assertArrayEquals(after, results());
        press(FIRE);
        await("TalkScreen");
    }

    @Test
    public void job12_titleBoutWonRaisesTheLevelAndTheLastOneEndsTheCareer() throws Exception {
        set("GameData", "level", 3);
        set("GameData", "titleBoutOpen", true);
        int knockouts = num("GameData", "knockouts");
        Object bout = bout(2);
        // Opponent 15 is models[3 * 4 + 3] in ModelData, the title opponent of level 3.
        assertEquals(15, num("GameData", "opponent"));
        assertNotNull(get(bout, "flashModel"));
        Object opponent = get(bout, "aiRacer");
        set(opponent, "knockdowns", 2);
        set(opponent, "regenDelay", 5000);
        set(opponent, "health", 0);
        // With two knockdowns already recorded and health at 0, the bout is expected to end
        // (sceneState 13) without any key press.
        until(() -> num(bout, "sceneState") == 13, 15000);
        assertEquals(2, num("GameData", "lastEvent"));
        // Winning the last title takes the level to 4, where hasSave reports no save, as RulesIT
        // also checks.
        assertEquals(4, num("GameData", "level"));
        assertEquals(knockouts + 1, num("GameData", "knockouts"));
        assertFalse((Boolean) call("GameData", "hasSave"));
        press(FIRE);
        Object talk = await("TalkScreen");
        press(FIRE);
        // The second FIRE on the talk screen is expected to show text 141 as its title.
        assertEquals(text(141), get(get(talk, "titleText"), "text"));
        press(FIRE);
        assertEquals(2, num(talk, "state"));
        press(FIRE);
        await("MainMenuLayer");
    }

    @Test
    public void job13_talkScreenSpeaksOfTheResultThenGoesBackToTraining() throws Exception {
        // Starts a fresh career, since job12 left this one at level 4.
        call("GameData", "selectWeightClass", 1);
        set("GameData", "mode", 1);
        set("GameData", "lastEvent", 2);
        set("GameData", "phase", 1);
        // mode, lastEvent and phase are set so that the talk screen speaks of a sparring win.
        Object talk = open(14, "TalkScreen");
        String message = (String) get(get(talk, "textBox"), "text");
        int index = 53;
        while (index < 58 && !message.equals(text(index))) index++;
        assertTrue(message, index < 58);
        // Only a text taller than 60 scrolls; holding DOWN must then move it.
        if (num(get(talk, "textBox"), "totalHeight") > 60) {
            hold(DOWN, 600);
            assertTrue(num(talk, "scrollOffset") > 0);
        }
        press(FIRE);
        room();
        // FIRE leads back to the training room, at the sparring station.
        assertEquals(1, num("GameData", "mode"));
    }

    @Test
    public void job14_boutPauseMenuResumesAndAsksBeforeQuitting() throws Exception {
        call("GameData", "selectWeightClass", 1);
        Object bout = bout(1);
        press(RIGHT_SOFT);
        // Type 3 is the bout's pause menu; CareerIT sees type 2 for the training room's.
        assertEquals(3, num(await("SelectionLayer"), "type"));
        press(FIRE);
        // Resuming returns to the same bout instance, not a new one.
        assertSame(bout, await("BattleState"));
        press(RIGHT_SOFT);
        Object pause = await("SelectionLayer");
        // The fourth item asks before quitting; RIGHT_SOFT then closes that question.
        press(DOWN, DOWN, DOWN, FIRE);
        assertNotNull(get(pause, "popup"));
        press(RIGHT_SOFT);
        assertNull(get(pause, "popup"));
        // FIRE asks again and LEFT_SOFT confirms, which quits to the main menu.
        press(FIRE, LEFT_SOFT);
        await("MainMenuLayer");
    }

    @Test
    public void rules_knockdownGetUpGameBringsThePlayerBackOrEndsTheBout() throws Exception {
        call("GameData", "selectWeightClass", 1);
        Object bout = bout(1);
        Object player = get(bout, "playerRacer");
        set(player, "regenDelay", 5000);
        set(player, "health", 0);
        until(() -> num(bout, "sceneState") == 15, 5000);
        // Text 6 is the message of the knockdown.
        assertEquals(text(6), get(get(bout, "message"), "text"));
        until(() -> {
            play(bout);
            return num(bout, "sceneState") != 15;
        }, 15000);
        // Once the player is up, the bout returns to fighting.
        until(() -> num(bout, "sceneState") == 7, 6000);
        assertEquals(1, num(player, "knockdowns"));
        assertTrue(num(player, "health") > 0);

        set(player, "regenDelay", 5000);
        set(player, "health", 0);
        // Waits for the steering part of the get-up game (subState 4), then pushes the bout's
        // phaseTimer to 10001 without steering.
        until(() -> num(bout, "sceneState") == 15 && num(bout, "subState") == 4, 5000);
        set(bout, "phaseTimer", 10001);
        until(() -> num(bout, "sceneState") == 13, 8000);
        // The test expects the bout to end with three knockdowns for the player and lastEvent 0, a
        // loss.
        assertEquals(3, num(player, "knockdowns"));
        assertEquals(0, num("GameData", "lastEvent"));
    }
}
