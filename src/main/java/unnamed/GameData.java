/*
 * Keeps the whole career and match state in static fields and persists it through MIDP record
 * stores. selectWeightClass wipes progress via reset and seeds the four stats from statTable,
 * while the getMax methods read stat caps from weightTable by level and weight class. setOutcome
 * applies a bout result: it bumps tallies, advances level outside sparring, opens or closes
 * training options, then saves the career record. save and load move the same fields in one fixed
 * order, so a field added to one must go in the other at the same position.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameData {

    /**
     * A value of 1 counts a won bout as sparring in setOutcome; any other value advances level
     * instead. Class load sets 1, and reset sets 0.
     */
    public static byte mode;
    public static byte phase;
    public static int round;
    public static int opponent;
    public static int level;
    /**
     * -1 means no pending result, as set by clearEvent and tested by hasEvent; setOutcome stores 0
     * for a loss, 1 for a draw and 2 for a win.
     */
    public static int lastEvent;
    public static boolean knockout;
    public static int power;
    public static int speed;
    public static int stamina;
    public static int chin;
    public static int sparringWins;
    public static int weightClass;
    public static boolean heavyBagHintShown;
    public static boolean speedBagHintShown;
    public static boolean getUpHintShown;
    public static boolean firstRun;
    public static boolean titleBoutOpen;
    public static boolean heavyBagOpen;
    public static boolean heavyBagMaxed;
    public static boolean speedBagOpen;
    public static boolean speedBagMaxed;
    public static int wins;
    public static int knockouts;
    public static int draws;
    public static int losses;
    public static int lastPartner;
    /**
     * One row per weight class, 0 to 2, with columns power, speed, stamina and chin in the order
     * selectWeightClass copies them.
     */
    public static final int[][] statTable = new int[][] { 
        { 50, 47, 54, 50 }, { 50, 50, 50, 50 }, { 50, 54, 46, 50 }
    };
    /**
     * Stat caps at row level * 3 + weightClass, so four levels of three classes fill the twelve
     * rows; level 2 with class 1 reads row 7, {96, 96, 96, 96}.
     */
    public static final int[][] weightTable = new int[][] {
        { 66, 62, 70, 66 }, { 66, 66, 66, 66 }, { 66, 70, 62, 66 },
        { 82, 77, 86, 82 }, { 82, 82, 82, 82 }, { 82, 87, 78, 82 },
        { 96, 90, 101, 96 }, { 96, 96, 96, 96 }, { 96, 102, 91, 96 },
        { 100, 93, 105, 100 }, { 100, 100, 100, 100 }, { 100, 107, 95, 100 }
    };

    static {
        mode = 1;
        heavyBagHintShown = false;
        speedBagHintShown = false;
        getUpHintShown = false;
        firstRun = true;
    }

    /**
     * reset runs first because it forces weightClass to 1. weight must be 0 to 2 to index
     * statTable; for example, 2 gives power 50, speed 54, stamina 46 and chin 50.
     */
    public static final void selectWeightClass(int weight) {
        reset();
        weightClass = weight;
        power = statTable[weightClass][0];
        speed = statTable[weightClass][1];
        stamina = statTable[weightClass][2];
        chin = statTable[weightClass][3];
    }

    /**
     * Clears progress and stats but leaves round, opponent, lastEvent, knockout, lastPartner and
     * the three hint flags untouched.
     */
    public static final void reset() {
        sparringWins = 0;
        speedBagMaxed = false;
        heavyBagOpen = false;
        heavyBagMaxed = false;
        speedBagOpen = false;
        firstRun = true;
        titleBoutOpen = false;
        power = 50;
        speed = 50;
        stamina = 50;
        chin = 50;
        level = 0;
        weightClass = 1;
        mode = 0;
        phase = 0;
        wins = 0;
        draws = 0;
        losses = 0;
        knockouts = 0;
    }

    /**
     * Type 0 writes the career record, with ints for counts and stats, single bytes for
     * weightClass and level, and booleans for the unlock flags; any other type writes only the
     * current volume level.
     */
    public static final void save(byte type) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(buffer);
        try {
            if (type == 0) {
                stream.writeInt(sparringWins);
                stream.writeInt(power);
                stream.writeInt(speed);
                stream.writeInt(stamina);
                stream.writeInt(chin);
                stream.writeByte(weightClass);
                stream.writeBoolean(heavyBagMaxed);
                stream.writeBoolean(heavyBagOpen);
                stream.writeBoolean(speedBagMaxed);
                stream.writeBoolean(speedBagOpen);
                stream.writeBoolean(titleBoutOpen);
                stream.writeByte(level);
                stream.writeInt(lastPartner);
                stream.writeInt(draws);
                stream.writeInt(knockouts);
                stream.writeInt(wins);
                stream.writeInt(losses);
            } else {
                stream.writeByte(SoundManager.getVolumeLevel());
            }
        } catch (IOException e) {
            return;
        }
        byte[] data = buffer.toByteArray();
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(type == 0 ? "ab3djlp" : "ab3djlo", true);
        } catch (Exception e) {
            return;
        }
        try {
            // Each store keeps one record: a fresh store gets it added as id 1, and later saves
            // overwrite id 1.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception ignored) {
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads record 1 of the chosen store. If opening or reading fails, including on a store just
     * created empty, it returns with every field unchanged.
     */
    public static final void load(byte type) {
        RecordStore store = null;
        byte[] record = null;
        try {
            store = RecordStore.openRecordStore(type == 0 ? "ab3djlp" : "ab3djlo", true);
            record = store.getRecord(1);
        } catch (Exception ignored) {
            return;
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception ignored) {
            }
        }
        ByteArrayInputStream buffer = new ByteArrayInputStream(record);
        DataInputStream stream = new DataInputStream(buffer);
        // Fields are read in exactly the order save writes them; a record that ends part way keeps
        // the fields read so far and leaves the rest as they were.
        try {
            if (type == 0) {
                sparringWins = stream.readInt();
                power = stream.readInt();
                speed = stream.readInt();
                stamina = stream.readInt();
                chin = stream.readInt();
                weightClass = stream.readByte();
                heavyBagMaxed = stream.readBoolean();
                heavyBagOpen = stream.readBoolean();
                speedBagMaxed = stream.readBoolean();
                speedBagOpen = stream.readBoolean();
                titleBoutOpen = stream.readBoolean();
                level = stream.readByte();
                lastPartner = stream.readInt();
                draws = stream.readInt();
                knockouts = stream.readInt();
                wins = stream.readInt();
                losses = stream.readInt();
            } else {
                SoundManager.setVolume(stream.readByte());
            }
        } catch (IOException ignored) {
        }
    }

    public static final void loadOpponent() {
        ModelData.model = ModelData.models[opponent];
    }

    /**
     * For example, level 1 with weightClass 0 reads row 3 and gives 82.
     */
    public static final int getMaxPower() {
        return weightTable[level * 3 + weightClass][0];
    }

    public static final int getMaxSpeed() {
        return weightTable[level * 3 + weightClass][1];
    }

    public static final int getMaxStamina() {
        return weightTable[level * 3 + weightClass][2];
    }

    public static final int getMaxChin() {
        return weightTable[level * 3 + weightClass][3];
    }

    /**
     * Deletes the career store first once level passes 3, so a finished career reports no save.
     * The store is opened without create, so an absent store gives false, and true needs exactly
     * one record.
     */
    public static final boolean hasSave() {
        if (level > 3) {
            deleteSave();
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("ab3djlp", false);
            if (store.getNumRecords() == 1) {
                return true;
            }
        } catch (RecordStoreNotFoundException e) {
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Failures, such as the store not existing, are ignored.
     */
    public static final void deleteSave() {
        try {
            RecordStore.deleteRecordStore("ab3djlp");
        } catch (Exception ignored) {
        }
    }

    public static final boolean hasEvent() {
        if (lastEvent != -1) {
            return true;
        }
        return false;
    }

    public static final void clearEvent() {
        lastEvent = -1;
    }

    /**
     * Trace: outside sparring at level 2, a win makes level 3. The title bout is closed by the win
     * branch and reopened by the level check, with sparringWins forced to 3. A further win makes
     * level 4, which saves and then deletes the store.
     */
    public static final void setOutcome(int event) {
        lastEvent = event;
        switch (lastEvent) {
            case 0:
                losses++;
                break;
            case 1:
                draws++;
                break;
            case 2:
                wins++;
                if (knockout) {
                    knockouts++;
                }
                if (mode == 1) {
                    sparringWins++;
                } else {
                    sparringWins = 0;
                    level++;
                }
                break;
        }
        // In sparring, any result, even a loss, opens whichever bags are not maxed; three counted
        // sparring wins open the title bout.
        if (mode == 1) {
            if (!heavyBagMaxed) {
                heavyBagOpen = true;
            }
            if (!speedBagMaxed) {
                speedBagOpen = true;
            }
            if (sparringWins >= 3) {
                titleBoutOpen = true;
            }
        } else {
            if (lastEvent == 2) {
                titleBoutOpen = false;
                speedBagOpen = false;
                heavyBagOpen = false;
            }
            if (level >= 3) {
                sparringWins = 3;
                titleBoutOpen = true;
            }
        }
        // The save comes before the delete, so reaching level 4 leaves no career store behind.
        save((byte) 0);
        if (level >= 4) {
            deleteSave();
        }
    }
}
