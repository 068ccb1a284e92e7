/*
 * Checks the rules the game's screens rest on, by calling its classes directly through reflection:
 * result counting, unlocks and level-ups, save and load, hits, blocks, dodges and knockdowns,
 * round scoring and bout decisions, the string file's count check, the order of the tuning file,
 * text wrapping and the sound volume levels. No method order is fixed, so each test sets up the
 * state it reads, mostly through selectWeightClass and direct field writes. bout builds a fight
 * the game thread never runs, so its fighters only change when a test calls them.
 */
package com.cymevia.aliboxing3d;

import static com.cymevia.aliboxing3d.Game.*;
import static org.junit.Assert.*;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.classloader.MIDletClassLoader;

/** The rules the jobs rest on, run in the game while it waits at its first question. */
public class RulesIT {
    @BeforeClass
    public static void startGame() throws Exception {
        start();
        // The sound question is left unanswered, so the game goes no further.
        await("SelectionLayer");
    }

    static void result(int event) throws Exception {
        // Event 0 is a loss, 1 a draw and 2 a win, as the counts checked below show.
        call("GameData", "setOutcome", event);
    }

    @Test
    public void gameDataCountsResultsUnlocksTheStationsAndLevelsUp() throws Exception {
        call("GameData", "selectWeightClass", 1);
        set("GameData", "mode", 1);
        // A sparring win (mode 1).
        result(2);
        assertEquals(1, num("GameData", "wins"));
        assertEquals(0, num("GameData", "knockouts"));
        assertTrue((Boolean) get("GameData", "heavyBagOpen"));
        assertTrue((Boolean) get("GameData", "speedBagOpen"));
        // One sparring win opens both bags but not the title bout.
        assertFalse((Boolean) get("GameData", "titleBoutOpen"));
        set("GameData", "knockout", true);
        // With the knockout flag set, a win also counts as a knockout.
        result(2);
        assertEquals(1, num("GameData", "knockouts"));
        result(1);
        result(0);
        assertEquals(1, num("GameData", "draws"));
        assertEquals(1, num("GameData", "losses"));
        // Only the two wins count as sparring wins; the draw and the loss do not.
        assertEquals(2, num("GameData", "sparringWins"));
        set("GameData", "heavyBagOpen", false);
        set("GameData", "speedBagOpen", false);
        set("GameData", "heavyBagMaxed", true);
        set("GameData", "speedBagMaxed", true);
        // The third sparring win, with both bags maxed, opens the title bout, and bags that were
        // shut stay shut.
        result(2);
        assertTrue((Boolean) get("GameData", "titleBoutOpen"));
        assertFalse((Boolean) get("GameData", "heavyBagOpen"));
        assertFalse((Boolean) get("GameData", "speedBagOpen"));

        set("GameData", "mode", 2);
        // In title mode (2) a loss keeps the level.
        result(0);
        assertEquals(0, num("GameData", "level"));
        result(2);
        // A title win raises the level, and sparringWins and the title bout start over.
        assertEquals(1, num("GameData", "level"));
        assertEquals(0, num("GameData", "sparringWins"));
        assertFalse((Boolean) get("GameData", "titleBoutOpen"));
        set("GameData", "level", 2);
        result(2);
        // From level 2, a title win leaves sparringWins at 3 with the title bout already open, and
        // a save can be found.
        assertEquals(3, num("GameData", "sparringWins"));
        assertTrue((Boolean) get("GameData", "titleBoutOpen"));
        assertTrue((Boolean) call("GameData", "hasSave"));
        result(2);
        assertEquals(4, num("GameData", "level"));
        // The next title win reaches level 4, where no save is found.
        assertFalse((Boolean) call("GameData", "hasSave"));
    }

    @Test
    public void careerSavesLoadsAndIsFoundOnlyWhileItRuns() throws Exception {
        // Deleting first, so that hasSave starts from false.
        call("GameData", "deleteSave");
        assertFalse((Boolean) call("GameData", "hasSave"));
        call("GameData", "selectWeightClass", 0);
        String[] fields = {"level", "sparringWins", "power", "speed", "stamina", "chin", "lastPartner", "draws", "knockouts", "wins", "losses"};
        // Values 1 to 11, one per field, so a field read back into the wrong place shows.
        for (int i = 0; i < fields.length; i++) set("GameData", fields[i], i + 1);
        set("GameData", "speedBagMaxed", true);
        call("GameData", "save", (byte) 0);
        assertTrue((Boolean) call("GameData", "hasSave"));
        // reset clears the values in memory, so only load can bring them back.
        call("GameData", "reset");
        call("GameData", "load", (byte) 0);
        for (int i = 0; i < fields.length; i++) assertEquals(fields[i], i + 1, num("GameData", fields[i]));
        assertEquals(0, num("GameData", "weightClass"));
        assertTrue((Boolean) get("GameData", "speedBagMaxed"));
        set("GameData", "level", 4);
        // Only the level changes and nothing is written, yet hasSave turns false: a save counts
        // only while the career runs.
        assertFalse((Boolean) call("GameData", "hasSave"));
    }

    /** A bout as App opens it, for the rules of its fighters; the game thread does not run it. */
    static Object bout() throws Exception {
        call("GameData", "selectWeightClass", 1);
        set("GameData", "mode", 1);
        set("GameData", "opponent", 0);
        // The opponent is loaded before the bout is built from it.
        call("GameData", "loadOpponent");
        Object bout = type("BattleState").getConstructor().newInstance();
        set("GameData", "round", 1);
        return bout;
    }

    @Test
    public void punchesHitOrAreBlockedOrDodgedAndNoHealthMeansAKnockdown() throws Exception {
        Object bout = bout();
        Object player = get(bout, "playerRacer"), opponent = get(bout, "aiRacer");
        // The damage of move 0 is 18000 * power / 100, so a power of 110 gives 19800.
        int damage = 18000 * num(player, "power") / 100;
        int health = num(opponent, "health"), energy = num(opponent, "energy");
        call(player, "applyHit", bout, 0);
        assertEquals(health - damage, num(opponent, "health"));
        // The damage is added to the player's tally, roundTallies[0].
        assertEquals(damage, ((int[]) get(bout, "roundTallies"))[0]);
        assertTrue(num(opponent, "energy") < energy);
        // A clean hit is expected to leave the opponent in phase 4.
        assertEquals(4, num(opponent, "phase"));

        set(opponent, "phase", 3);
        set(opponent, "animId", 21);
        health = num(opponent, "health");
        energy = num(opponent, "energy");
        call(player, "applyHit", bout, 0);
        // With phase 3 and animId 21 the hit costs a third of the damage, by integer division
        // (19800 gives 6600), and no energy.
        assertEquals(health - damage / 3, num(opponent, "health"));
        assertEquals(energy, num(opponent, "energy"));

        set(opponent, "animId", 10);
        set(opponent, "phaseTimer", 200);
        health = num(opponent, "health");
        // Against animId 10 with phaseTimer 200, move 0 (side 0 in the player's move set) does
        // nothing, while move 1 (side 1) still lands.
        call(player, "applyHit", bout, 0);
        assertEquals(health, num(opponent, "health"));
        set(player, "selectedMove", 1);
        call(player, "applyHit", bout, 0);
        assertTrue(num(opponent, "health") < health);

        health = num(player, "health");
        call(opponent, "applyHit", bout, 0);
        assertTrue(num(player, "health") < health);
        // A hit on the player sets fireworksFade to 512.
        assertEquals(512, num(bout, "fireworksFade"));

        set(opponent, "health", 0);
        set(opponent, "regenDelay", 1000);
        call(opponent, "update", bout, 10, 0);
        // With health at 0, one update puts the opponent into phase 5 and starts the bout's
        // knockdown, with a timer of 1500.
        assertEquals(5, num(opponent, "phase"));
        assertTrue((Boolean) get(bout, "knockdownActive"));
        assertSame(opponent, get(bout, "downedFighter"));
        assertEquals(1500, num(bout, "knockdownTimer"));
        health = num(opponent, "health");
        call(player, "applyHit", bout, 0);
        // A downed fighter takes no more damage.
        assertEquals(health, num(opponent, "health"));
    }

    @Test
    public void roundsAreScoredTenToEightNineOrTenAndTheCardsDecideTheBout() throws Exception {
        Object bout = bout();
        int[] tallies = (int[]) get(bout, "roundTallies"), scores = (int[]) get(bout, "roundScores");
        // Each row holds the player's tally, the opponent's tally and the expected scores: a tally
        // three times the other's gives 10-8, 120 to 100 gives 10-9, and 105 to 100 gives 10-10.
        int[][] rounds = {{300, 100, 10, 8}, {120, 100, 10, 9}, {105, 100, 10, 10}, {100, 120, 9, 10}, {100, 300, 8, 10}};
        for (int[] round : rounds) {
            tallies[0] = round[0];
            tallies[1] = round[1];
            // startResults turns the tallies into the round's entries in roundScores.
            call(bout, "startResults", 0);
            assertEquals(round[2], scores[0]);
            assertEquals(round[3], scores[1]);
        }
        set("GameData", "round", 2);
        // With round 2, the first four entries of roundScores hold two rounds, so the totals run
        // 19-18, 19-19 and 19-20, and the last column is the expected lastEvent.
        int[][] cards = {{10, 9, 9, 9, 2}, {10, 9, 9, 10, 1}, {9, 10, 10, 10, 0}};
        for (int[] card : cards) {
            System.arraycopy(card, 0, scores, 0, 4);
            set(bout, "roundFinished", false);
            // roundFinished is cleared before each call, so finishRound decides the bout again.
            call(bout, "finishRound", 0);
            assertEquals(card[4], num("GameData", "lastEvent"));
        }
        scores[0] = 10;
        set("GameData", "knockout", true);
        set(bout, "downedFighter", get(bout, "playerRacer"));
        // A knockout with the player down is a loss, whatever the cards say.
        call(bout, "finishRound", 0);
        assertEquals(0, num("GameData", "lastEvent"));
    }

    @Test
    public void stringTableRefusesAFileWithAnotherCount() throws Exception {
        File folder = new File(System.getProperty("java.io.tmpdir"), "aliboxing3d-rules");
        folder.mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(folder, "wrong.lng")))) {
            // Two UTF strings of 170 characters each; the loader is expected to refuse the file
            // with a message naming 170.
            out.writeUTF(new String(new char[170]).replace('\0', 'x'));
            out.writeUTF(new String(new char[170]).replace('\0', '\1'));
        }
        ((MIDletClassLoader) loader).addURL(folder.toURI().toURL());
        // The folder added to the MIDlet class loader lets "/wrong.lng" be found as a resource.
        try {
            call("StringTable", "loadStrings", "/wrong.lng");
            fail();
        } catch (IOException e) {
            assertEquals("Wrong string count: 170", e.getMessage());
        }
        // The table loaded before stays in place after the refusal.
        assertEquals("Yes", text(39));
    }

    @Test
    public void tuningTakesTheNumbersOfItsFileInOrder() throws Exception {
        String file;
        try (JarFile jar = new JarFile(System.getProperty("midlet.jar"));
             InputStream in = jar.getInputStream(jar.getEntry("mgtuning.txt"))) {
            // The \A delimiter makes the whole entry one token, so next() returns the full text.
            file = new Scanner(in, StandardCharsets.US_ASCII.name()).useDelimiter("\\A").next();
        }
        // Every run of digits counts as a number, read in order; only the first 30 are used.
        Matcher number = Pattern.compile("\\d+").matcher(file);
        int[] n = new int[30];
        for (int i = 0; i < 30; i++) {
            assertTrue(number.find());
            n[i] = Integer.parseInt(number.group());
        }
        String tuning = "Tuning";
        assertEquals(n[0], ((int[]) get(tuning, "speedBagPause"))[2]);
        // Truncated after scaling: a file value of 250 gives 175.
        assertEquals((int) (n[1] * 0.7F), ((int[]) get(tuning, "speedBagHitTime"))[2]);
        assertEquals(n[2], ((int[]) get(tuning, "heavyBagPause"))[3]);
        // A file value of 800 gives 450.
        assertEquals((int) (n[3] * 0.5625F), ((int[]) get(tuning, "heavyBagTargetTime"))[3]);
        String[] scalars = {"steerSpeed", "steerReturnSpeed", "steerBounceSpeed", "steerRangeX", "steerRangeY", "gaugeRate"};
        // n[4] to n[9] go to the six scalars in this order.
        for (int i = 0; i < 6; i++) assertEquals(n[4 + i], num(tuning, scalars[i]));
        String[] rows = {"playerStepTime", "aiStepTime", "aiFirstMoveRange", "aiWindUpTime", "aiSecondMoveRange"};
        // Four rows of five: n[10 + row * 5 + i] goes to rows[i][row], so n[17] is
        // aiFirstMoveRange[1].
        for (int row = 0; row < 4; row++)
            for (int i = 0; i < 5; i++) assertEquals(n[10 + row * 5 + i], ((int[]) get(tuning, rows[i]))[row]);
    }

    @Test
    public void messageWrapsItsTextToItsWidthAndAtLineBreaks() throws Exception {
        Font font = (Font) get("FontSet", "bodyFont");
        String text = "one two three four five six seven eight nine ten\neleven twelve";
        // The third constructor argument, 80, is the width the text is wrapped to.
        Object message = type("Message").getConstructors()[0].newInstance(0, 0, 80, 0, text, font, 0);
        String[] lines = (String[]) get(message, "lines");
        assertTrue(lines.length > 2);
        StringBuilder joined = new StringBuilder();
        for (String line : lines) {
            // Every line must be narrower than 76, the width less 4.
            assertTrue(line, font.stringWidth(line) < 80 - 4);
            // Lines are joined with a space, except before "eleven", which follows the line break,
            // so the joined lines must give back the text unchanged.
            joined.append(joined.length() == 0 ? "" : line.startsWith("eleven") ? "\n" : " ").append(line);
        }
        assertEquals(text, joined.toString());
        // The height is one font height per line.
        assertEquals(lines.length * font.getHeight(), num(message, "totalHeight"));
    }

    @Test
    public void soundHasFourVolumeLevelsAndIgnoresOthers() throws Exception {
        // Levels 0 to 3 map to volumes 0, 30, 60 and 100.
        int[] volumes = {0, 30, 60, 100};
        for (int level = 0; level < 4; level++) {
            call("SoundManager", "setVolume", (byte) level);
            assertEquals(volumes[level], num("SoundManager", "volume"));
            assertEquals(level, ((Number) call("SoundManager", "getVolumeLevel")).intValue());
        }
        call("SoundManager", "setVolume", (byte) 4);
        call("SoundManager", "setVolume", (byte) -1);
        // Levels 4 and -1 are ignored, so level 3 set last stays.
        assertEquals(3, ((Number) call("SoundManager", "getVolumeLevel")).intValue());
    }
}
