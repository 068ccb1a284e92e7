/*
 * Drives the running game through its first screens, from the opening sound question and the intro
 * to the main menu, the sound, help and about screens, and exit. Every test reads fields of live
 * game objects and presses keys on one shared game, and each test begins on the screen where the
 * one before it left off. The method order follows the names, so renaming or renumbering a test
 * changes what screen the next one starts on.
 */
package com.cymevia.aliboxing3d;

import static com.cymevia.aliboxing3d.Game.*;
import static org.junit.Assert.*;

import java.util.jar.JarFile;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** From the start to the main menu and the menu's own screens, in the order a user meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartIT {
    @BeforeClass
    public static void startGame() throws Exception {
        // The game starts once for the whole class, so later tests see the settings and saved
        // career written by earlier ones.
        start();
    }

    @Test
    public void job01_startLoadsTheTextsAndAsksForSound() throws Exception {
        // Type 0 is the opening sound question; the exit question in job18 is type 1.
        assertEquals(0, num(await("SelectionLayer"), "type"));
        String[] texts = (String[]) get("StringTable", "strings");
        // Texts 39 and 40 are the Yes and No labels that the question shows.
        assertEquals(171, texts.length);
        for (String text : texts) assertNotNull(text);
        assertEquals("Yes", texts[39]);
        assertEquals("No", texts[40]);
    }

    @Test
    public void job02_soundAnswerSetsTheLevelAndSavesIt() throws Exception {
        // DOWN then UP puts the cursor back where it started, so FIRE confirms the first
        // highlighted option, and that answer gives volume level 1.
        press(DOWN, UP, FIRE);
        await("SplashLayer");
        assertEquals(1, num("SoundManager", "volumeLevel"));
        // Passing false means the open fails unless the answer was already saved, and record 1
        // holds the level as a single byte.
        RecordStore settings = RecordStore.openRecordStore("ab3djlo", false);
        assertArrayEquals(new byte[] {1}, settings.getRecord(1));
        settings.closeRecordStore();
    }

    @Test
    public void job03_introShowsTheLogoPlaysTheMusicAndSkipsToTheMenu() throws Exception {
        Object intro = await("SplashLayer");
        assertSame(intro, get("SoundManager", "endListener"));
        // The intro has to reach phase 1 and then phase 3 in turn; the menu music, sound 12, plays
        // by phase 3.
        until(() -> num(intro, "phase") == 1, 6000);
        until(() -> num(intro, "phase") == 3, 6000);
        assertTrue((Boolean) call("SoundManager", "isPlaying", (byte) 12));
        press(FIRE);
        await("MainMenuLayer");
    }

    @Test
    public void job04_menuMovesAndAsksBeforeANewGameOverASavedCareer() throws Exception {
        Object menu = await("MainMenuLayer");
        until(() -> (Boolean) get(menu, "menuReady"), 5000);
        // From index 0, two DOWN presses reach 2, and three UP presses go 2, 1, 0, then wrap to 4.
        assertEquals(5, ((int[]) get(menu, "activeMenu")).length);
        press(DOWN, DOWN);
        assertEquals(2, num(menu, "selectedIndex"));
        press(UP, UP, UP);
        assertEquals(4, num(menu, "selectedIndex"));

        // Saving slot 0 creates a career, so the reopened menu shows entry 34 first.
        call("GameData", "save", (byte) 0);
        Object withSave = open(3, "MainMenuLayer");
        until(() -> (Boolean) get(withSave, "menuReady"), 5000);
        assertEquals(34, ((int[]) get(withSave, "activeMenu"))[0]);
        // With a saved career, choosing a new game first asks a question. RIGHT_SOFT declines and
        // stays on the menu, while LEFT_SOFT accepts and goes to weight selection.
        press(DOWN, FIRE);
        assertTrue((Boolean) get(withSave, "infoOpen"));
        press(RIGHT_SOFT);
        assertFalse((Boolean) get(withSave, "infoOpen"));
        assertEquals("MainMenuLayer", screen());
        press(FIRE, LEFT_SOFT);
        await("WeightSelectLayer");
    }

    @Test
    public void job15_soundSettingsChangeTheVolumeSaveItAndRestoreTheMusic() throws Exception {
        // job04 left the game on weight selection, so the menu is opened again here.
        open(3, "MainMenuLayer");
        choose(35);
        Object sound = await("VolumeLayer");
        // The selection starts at 1, the level saved in job02. RIGHT raises it to level 2, which
        // sets volume 60 and plays sound 6 as a sample.
        assertEquals(1, num(sound, "selected"));
        press(RIGHT);
        assertEquals(2, num("SoundManager", "volumeLevel"));
        assertEquals(60, num("SoundManager", "volume"));
        assertTrue((Boolean) call("SoundManager", "isPlaying", (byte) 6));
        press(FIRE, RIGHT);
        assertEquals(0, num("SoundManager", "volumeLevel"));
        press(LEFT, LEFT);
        assertEquals(2, num(sound, "selected"));
        press(RIGHT_SOFT);
        await("MainMenuLayer");
        RecordStore settings = RecordStore.openRecordStore("ab3djlo", false);
        // The level saved on leaving is the final selection, 2.
        assertArrayEquals(new byte[] {2}, settings.getRecord(1));
        settings.closeRecordStore();
        until(() -> (Boolean) call("SoundManager", "isPlaying", (byte) 12), 3000);
    }

    @Test
    public void job16_helpShowsTheControlsThenScrollsTheInstructions() throws Exception {
        choose(37);
        Object help = await("ScrollLayer");
        // State 1 shows the controls, and FIRE moves to state 2, the scrolling instructions in
        // text 142. Each RIGHT_SOFT steps back one state.
        assertEquals(1, num(help, "state"));
        press(FIRE);
        assertEquals(2, num(help, "state"));
        assertEquals(text(142), get(get(help, "scrollPanel"), "text"));
        assertTrue((Boolean) get(help, "canScroll"));
        hold(DOWN, 800);
        assertTrue(((Number) get(help, "scrollOffset")).floatValue() > 0);
        press(RIGHT_SOFT);
        assertEquals(1, num(help, "state"));
        press(RIGHT_SOFT);
        await("MainMenuLayer");
    }

    @Test
    public void job17_aboutScrollsItsTextWithTheMidletVersion() throws Exception {
        choose(36);
        Object about = await("AboutLayer");
        String version;
        try (JarFile jar = new JarFile(System.getProperty("midlet.jar"))) {
            version = jar.getManifest().getMainAttributes().getValue("MIDlet-Version");
        }
        // Text 133 carries a #VERSION# placeholder, filled from the manifest of the jar named by
        // the midlet.jar property.
        assertEquals(text(133).replace("#VERSION#", version), get(get(about, "versionBox"), "text"));
        float top = ((Number) get(about, "scrollOffset")).floatValue();
        // The about text scrolls by itself, with no key held.
        until(() -> ((Number) get(about, "scrollOffset")).floatValue() > top + 10, 5000);
        press(LEFT_SOFT);
        assertFalse((Boolean) get(about, "scrolling"));
        press(RIGHT_SOFT);
        await("MainMenuLayer");
    }

    @Test
    public void job18_exitAsksThenEndsTheMidlet() throws Exception {
        choose(38);
        assertEquals(1, num(await("SelectionLayer"), "type"));
        press(FIRE);
        await("MainMenuLayer");
        choose(38);
        await("SelectionLayer");
        // FIRE on the first option cancelled the exit; DOWN then FIRE picks the second option,
        // which ends the app.
        press(DOWN, FIRE);
        until(() -> MIDletBridge.getCurrentMIDlet() != app, 5000);
    }
}
