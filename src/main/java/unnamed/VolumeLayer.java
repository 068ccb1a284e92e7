/*
 * Volume picker: on entry it stashes the current sound sequence and plays sound 6. It cycles a
 * level from 0 to 3, applying and replaying it on each change, and on event 8 it commits the
 * level, restores the sequence, saves the settings store and leaves.
 */
package unnamed;

import com.cymevia.aliboxing3d.App;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class VolumeLayer extends Layer {

    /**
     * Starts at the current volume level; onEvent keeps it within 0 to 3 by wrapping.
     */
    public byte selected = SoundManager.getVolumeLevel();
    
    public VolumeLayer() {
        eventTable = FontSet.keyCodes;
        ImageBank.loadLevelImages((byte) 17);
        SoundManager.saveSequence();
        SoundManager.closeAll();
        SoundManager.setSequence(new byte[] { 6 });
        SoundManager.play((byte) 6);
    }

    public final void resume() {
        // step records how far the restart got, so a logged error shows which call failed.
        int step = 0;
        try {
            // Starts sound 12 only when neither 12 nor the preview sound 6 is playing.
            if (!SoundManager.isPlaying((byte) 12) && !SoundManager.isPlaying((byte) 6)) {
                step = 1;
                SoundManager.closeAll();
                step = 2;
                SoundManager.setSequence(new byte[] { 12 });
                step = 3;
                SoundManager.play((byte) 12);
            }
            step = 4;
        } catch (Throwable t) {
            App.logErrors(new String[] { "VolumeLayer.resume()", new StringBuffer().append("").append(step).toString() }, t);
        }
        super.resume();
    }

    public final void onUpdate() {
    }

    public final boolean onEvent(int event) {
        switch (event) {
            case 4:
            case 5:
            case 7:
                // Wraps forward: 3 becomes 4 and then 0. Event 3 wraps the other way, from 0 to 3.
                selected++;
                if (selected > 3) {
                    selected = 0;
                }
                // Stopping before setVolume and then replaying lets the new level be heard at
                // once.
                SoundManager.stop((byte) 6);
                SoundManager.setVolume(selected);
                SoundManager.play((byte) 6);
                return true;
            case 3:
                selected--;
                if (selected < 0) {
                    selected = 3;
                }
                SoundManager.stop((byte) 6);
                SoundManager.setVolume(selected);
                SoundManager.play((byte) 6);
                return true;
            case 8:
                SoundManager.stop((byte) 6);
                // setVolume must come before GameData.save(1), which writes
                // SoundManager.getVolumeLevel().
                SoundManager.setVolume(selected);
                SoundManager.restoreSequence();
                GameData.save((byte) 1);
                ImageBank.clearImages();
                App.popLayer();
                return true;
            default:
                return false;
        }
    }

    public final void onPaint(Graphics g) {
        byte id = 0;
        int textId = 0;
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.drawImage(ImageBank.getImage((byte) 85), 176, 18, 24);
        g.setColor(16777215);
        g.setFont(FontSet.headingFont);
        g.drawString(StringTable.strings[134], 88, 2, 17);
        g.drawImage(ImageBank.getImage((byte) 86), 130, 63, 6);
        // Selection 0 leaves id at 0, so no level image is drawn, only text 135.
        switch (selected) {
            case 0:
                textId = 135;
                break;
            case 1:
                id = 87;
                textId = 136;
                break;
            case 2:
                id = 88;
                textId = 137;
                break;
            case 3:
                id = 89;
                textId = 138;
                break;
        }
        if (id != 0) {
            g.drawImage(ImageBank.getImage(id), 146, 65, 6);
        }
        String text = StringTable.strings[textId];
        g.setFont(FontSet.bodyFont);
        g.drawString(text, 49, 104, 65);
        Image arrow = ImageBank.getImage((byte) 57);
        // The text is centred on x 49; the arrow sits 3 pixels right of its end, and a mirrored
        // copy sits 3 pixels left of its start.
        g.drawImage(arrow, 49 + FontSet.bodyFont.stringWidth(text) / 2 + 3, 104, 36);
        g.drawRegion(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), 2, 49 - FontSet.bodyFont.stringWidth(text) / 2 - 3, 104, 40);
        TextRenderer.drawFooter(g, StringTable.strings[46], StringTable.strings[45]);
    }
}
