/*
 * Runs one of four fixed menus chosen by type. The constructor loads the type's images and layout,
 * onPaint draws the items with an arrow at the selected row, and onEvent moves a wrapping
 * selection. activateSelected performs the chosen action through App layer calls, GameData and
 * SoundManager. Types 2 and 3 share a five-item menu and differ only at index 3, where type 3
 * first shows a popup that onEvent confirms or dismisses; while the popup is set, it replaces the
 * menu in painting and input.
 */
package unnamed;

import com.cymevia.aliboxing3d.App;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectionLayer extends Layer
{

    /**
     * Must be 0 to 3: any other value leaves itemTextIds null, which the constructor dereferences
     * for itemCount.
     */
    public byte type;
    public int selected;
    public int itemCount;
    public Image labelImage;
    public Image footerImage;
    public Image iconImage;
    public Image arrowImage;
    public int itemHeight;
    public int firstItemY;
    public int itemX;
    public int footerY;
    public int labelX;
    public int labelY;
    public int iconX;
    public int iconY;
    public int itemTextIds[];
    /**
     * Set only by type 3's fourth item; while non-null it takes over painting and input.
     */
    private Message popup;

    public final void onPaint(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        if(popup != null)
        {
            TextRenderer.drawMessageBox(g, popup);
            TextRenderer.drawFooter(g, StringTable.strings[39], StringTable.strings[40]);
            return;
        }
        g.drawImage(footerImage, 0, footerY, 20);
        g.drawImage(labelImage, labelX, labelY, 20);
        g.drawImage(iconImage, iconX, iconY + 0, 20);
        // Anchor 6 is LEFT|VCENTER. The arrow starts 6/5 of its width left of itemX and is centred
        // half a font height into the selected row, e.g. a 10-pixel arrow at itemX 124 starts at x
        // 112.
        g.drawImage(arrowImage, itemX - arrowImage.getWidth() * 6 / 5, firstItemY + selected * itemHeight + FontSet.labelFont.getHeight() / 2, 6);
        for(int i = 0; i < itemCount; i++)
            TextRenderer.drawOutlinedText(g, StringTable.strings[itemTextIds[i]], itemX, firstItemY + i * itemHeight, 20, FontSet.labelFont, 0xffffff, 0);

        TextRenderer.drawFooter(g, StringTable.strings[46], null);
    }

    public final boolean onEvent(int keyEvent)
    {
        // While the popup shows, event 7 confirms with the same clear-and-replace as type 2's
        // fourth item, event 8 dismisses the popup, and any other event is left unhandled.
        if(popup != null)
        {
            if(keyEvent == 7)
            {
                App.clearLayers();
                App.replaceLayer((byte)3, true);
                return true;
            } else
            if(keyEvent == 8)
            {
                popup = null;
                return true;
            } else
            {
                return false;
            }
        }
        switch(keyEvent)
        {
        case 1:
            // Selection wraps: event 1 on item 0 goes to the last item, and event 2 on the last
            // item goes back to 0.
            selected = selected != 0 ? selected - 1 : itemCount - 1;
            return true;

        case 2:
            selected = selected != itemCount - 1 ? selected + 1 : 0;
            return true;

        case 5:
        case 7:
            // activateSelected always ends in return false, so events 5 and 7 are reported as
            // unhandled here.
            return activateSelected();
        }
        return false;
    }

    public final boolean activateSelected()
    {
        int v;
        switch(type)
        {
        case 0:
            // Item 0 loads saved settings and raises a zero volume to level 1 before saving; item
            // 1 saves volume 0. Both then move to layer 11.
            if(selected == 0)
            {
                GameData.load((byte)1);
                if(SoundManager.getVolumeLevel() == 0)
                {
                    SoundManager.setVolume((byte)1);
                    GameData.save((byte)1);
                }
            } else
            {
                SoundManager.setVolume((byte)0);
                GameData.save((byte)1);
            }
            App.replaceLayer((byte)11, false);
            break;

        case 1:
            // Item 0 pops this layer; any other item destroys the app.
            if(selected == 0)
                App.popLayer();
            else
                App.destroy();
            break;

        case 2:
            switch(selected)
            {
            case 0:
                App.popLayer();
                break;

            case 1:
                App.pushLayerSimple((byte)6);
                break;

            case 2:
                App.pushLayerSimple((byte)4);
                break;

            case 3:
                App.clearLayers();
                App.replaceLayer((byte)3, true);
                break;

            case 4:
                App.pushLayerSimple((byte)7);
                break;
            }
            break;

        case 3:
            switch(selected)
            {
            case 0:
                App.popLayer();
                break;

            case 1:
                App.pushLayerSimple((byte)6);
                break;

            case 2:
                App.pushLayerSimple((byte)4);
                break;

            case 3:
                // The popup text depends on GameData.hasEvent(). The box is 168 wide at x 4 and
                // centred vertically, e.g. totalHeight 100 gives y 54.
                v = GameData.hasEvent() ? 144 : 143;
                popup = new Message(0, 0, 168, 0, StringTable.strings[v], FontSet.bodyFont, 0xffffff);
                popup.setPosition(4, (208 - popup.totalHeight) / 2);
                break;

            case 4:
                App.pushLayerSimple((byte)7);
                break;
            }
            break;
        }
        return false;
    }

    public SelectionLayer(byte type)
    {
        popup = null;
        eventTable = FontSet.keyCodes;
        this.type = type;
        switch(type)
        {
        case 0:
            ImageBank.loadLevelImages((byte)9);
            iconImage = ImageBank.getImage((byte)58);
            break;

        case 1:
            ImageBank.loadLevelImages((byte)8);
            iconImage = ImageBank.getImage((byte)59);
            break;

        case 2:
        case 3:
            ImageBank.loadLevelImages((byte)7);
            iconImage = ImageBank.getImage((byte)60);
            break;
        }
        // The shared images are fetched after the type's level images load, and clearImages runs
        // only once all four references are held.
        labelImage = ImageBank.getImage((byte)8);
        footerImage = ImageBank.getImage((byte)19);
        arrowImage = ImageBank.getImage((byte)57);
        ImageBank.clearImages();
        selected = 0;
        switch(type)
        {
        case 0:
            itemX = 124;
            firstItemY = 117;
            footerY = 99;
            labelX = 0;
            labelY = 52;
            iconX = 39;
            iconY = 96;
            itemTextIds = new int[] {
                39, 40
            };
            break;

        case 1:
            itemX = 124;
            firstItemY = 117;
            footerY = 99;
            labelX = 0;
            labelY = 52;
            // Types 0 and 1 differ only in iconX and item order, so the same row positions map to
            // opposite text ids and actions.
            iconX = 80;
            iconY = 96;
            itemTextIds = new int[] {
                40, 39
            };
            break;

        case 2:
        case 3:
            itemX = 94;
            firstItemY = 80;
            footerY = 59;
            labelX = 48;
            labelY = 21;
            iconX = 86;
            iconY = 60;
            itemTextIds = new int[] {
                41, 37, 35, 42, 38
            };
            break;
        }
        itemCount = itemTextIds.length;
        // Rows are 5/4 of the label font height apart, e.g. a 16-pixel font gives 20-pixel rows.
        itemHeight = FontSet.labelFont.getHeight() * 5 / 4;
    }
}
