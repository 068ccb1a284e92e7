package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameData {

    public static byte mode;
    public static byte phase;
    public static int round;
    public static int opponent;
    public static int level;
    public static int lastEvent;
    public static boolean knockout;
    public static int power;
    public static int speed;
    public static int stamina;
    public static int chin;
    public static int comboCount;
    public static int weightClass;
    public static boolean paused;
    public static boolean bonusUnlocked;
    public static boolean gameOver;
    public static boolean firstRun;
    public static boolean streakBonus;
    public static boolean hitPending;
    public static boolean blocked;
    public static boolean counterReady;
    public static boolean guardUp;
    public static int wins;
    public static int knockouts;
    public static int draws;
    public static int losses;
    public static int bonusPoints;
    public static final int[][] statTable = new int[][] { 
        { 50, 47, 54, 50 }, { 50, 50, 50, 50 }, { 50, 54, 46, 50 }
    };
    public static final int[][] weightTable = new int[][] {
        { 66, 62, 70, 66 }, { 66, 66, 66, 66 }, { 66, 70, 62, 66 },
        { 82, 77, 86, 82 }, { 82, 82, 82, 82 }, { 82, 87, 78, 82 },
        { 96, 90, 101, 96 }, { 96, 96, 96, 96 }, { 96, 102, 91, 96 },
        { 100, 93, 105, 100 }, { 100, 100, 100, 100 }, { 100, 107, 95, 100 }
    };

    static {
        mode = 1;
        paused = false;
        bonusUnlocked = false;
        gameOver = false;
        firstRun = true;
    }

    public static final void selectWeightClass(int weight) {
        reset();
        weightClass = weight;
        power = statTable[weightClass][0];
        speed = statTable[weightClass][1];
        stamina = statTable[weightClass][2];
        chin = statTable[weightClass][3];
    }

    public static final void reset() {
        comboCount = 0;
        guardUp = false;
        hitPending = false;
        blocked = false;
        counterReady = false;
        firstRun = true;
        streakBonus = false;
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

    public static final void save(byte type) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(buffer);
        try {
            if (type == 0) {
                stream.writeInt(comboCount);
                stream.writeInt(power);
                stream.writeInt(speed);
                stream.writeInt(stamina);
                stream.writeInt(chin);
                stream.writeByte(weightClass);
                stream.writeBoolean(blocked);
                stream.writeBoolean(hitPending);
                stream.writeBoolean(guardUp);
                stream.writeBoolean(counterReady);
                stream.writeBoolean(streakBonus);
                stream.writeByte(level);
                stream.writeInt(bonusPoints);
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
        try {
            if (type == 0) {
                comboCount = stream.readInt();
                power = stream.readInt();
                speed = stream.readInt();
                stamina = stream.readInt();
                chin = stream.readInt();
                weightClass = stream.readByte();
                blocked = stream.readBoolean();
                hitPending = stream.readBoolean();
                guardUp = stream.readBoolean();
                counterReady = stream.readBoolean();
                streakBonus = stream.readBoolean();
                level = stream.readByte();
                bonusPoints = stream.readInt();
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

    public static final int getBaseStat0() {
        return weightTable[level * 3 + weightClass][0];
    }

    public static final int getBaseStat1() {
        return weightTable[level * 3 + weightClass][1];
    }

    public static final int getBaseStat2() {
        return weightTable[level * 3 + weightClass][2];
    }

    public static final int getBaseStat3() {
        return weightTable[level * 3 + weightClass][3];
    }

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
                    comboCount++;
                } else {
                    comboCount = 0;
                    level++;
                }
                break;
        }
        if (mode == 1) {
            if (!blocked) {
                hitPending = true;
            }
            if (!guardUp) {
                counterReady = true;
            }
            if (comboCount >= 3) {
                streakBonus = true;
            }
        } else {
            if (lastEvent == 2) {
                streakBonus = false;
                counterReady = false;
                hitPending = false;
            }
            if (level >= 3) {
                comboCount = 3;
                streakBonus = true;
            }
        }
        save((byte) 0);
        if (level >= 4) {
            deleteSave();
        }
    }
}
