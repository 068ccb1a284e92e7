/*
 * Screen with two states: state 1 draws a fixed menu of headings and lines, and state 2 shows a
 * long text panel scrolled by keys. onEvent only sets direction flags, onUpdate turns them into
 * clamped motion scaled by frameDelta, and onFrame and resume clear them. scrolledDown and
 * canScroll decide both which keys act and which arrows are drawn.
 */
package unnamed;

import com.cymevia.aliboxing3d.App;

import javax.microedition.lcdui.Graphics;

public final class ScrollLayer extends Layer {
    
    /**
     * Static and true here; it gates the loading, drawing and clearing of set 16 together, which
     * keeps them consistent.
     */
    private static boolean showArt = true;
    public byte state = 1;
    public Message scrollPanel;
    /**
     * A float, so fractional per-update steps add up; -3 is the top rest position.
     */
    public float scrollOffset;
    public int viewHeight;
    public boolean scrollingForward;
    public boolean scrollingBack;
    public boolean scrolledDown;
    public boolean canScroll;
    
    public ScrollLayer() {
        eventTable = FontSet.keyCodes;
        viewHeight = 168;
        // The panel starts at y 20, below the title, and is 168 high, the value canScroll compares
        // against the text height.
        scrollPanel = new Message(0, 20, 176, viewHeight, StringTable.strings[142], FontSet.bodyFont, 16777215);
        scrollPanel.setScrollBarVisible(true);
        if (showArt) {
            ImageBank.loadLevelImages((byte) 16);
        }
    }

    public final void resume() {
        scrollingForward = false;
        scrollingBack = false;
        super.resume();
    }

    public final boolean onEvent(int event) {
        if (state == 1) {
            // Event 8 in the menu state clears the image cache before popping, matching the load
            // done in the constructor.
            if (event == 8) {
                if (showArt) {
                    ImageBank.clearImages();
                }
                App.popLayer();
                return true;
            }
            // Entering the text restarts at the top; scrolling down is possible only when the text
            // is taller than the 168-pixel view.
            if (event == 7 || event == 5) {
                state = 2;
                scrollOffset = -3.0F;
                scrollingForward = false;
                scrollingBack = false;
                scrolledDown = false;
                canScroll = viewHeight < scrollPanel.totalHeight;
            }
            return false;
        }
        switch (event) {
            case 1:
                // Back scrolling needs some downward offset and forward scrolling needs text left
                // below; setting one direction clears the other.
                if (scrolledDown) {
                    scrollingBack = true;
                    scrollingForward = false;
                }
                return true;
            case 2:
                if (canScroll) {
                    scrollingForward = true;
                    scrollingBack = false;
                }
                return true;
            case 8:
                state = 1;
                return true;
            default:
                return false;
        }
    }

    public final void onPaint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        drawTitle(g);
        if (state == 1) {
            drawMenuItems(g);
        } else {
            drawScrollArea(g);
        }
    }

    private final void drawTitle(Graphics g) {
        g.setFont(FontSet.headingFont);
        g.setColor(16777215);
        g.drawString(StringTable.strings[37].toUpperCase(), 88, 2, 17);
    }

    private final void drawMenuItems(Graphics g) {
        if (showArt) {
            g.drawImage(ImageBank.getImage((byte) 85), 176, 18, 24);
            g.drawImage(ImageBank.getImage((byte) 90), 131, 43, 20);
            g.drawImage(ImageBank.getImage((byte) 91), 163, 120, 24);
        }
        int textX = 88;
        if (showArt) {
            textX = 49;
        }
        g.setColor(16567814);
        g.setFont(FontSet.headingFont);
        g.drawString(StringTable.strings[124], textX, 22, 17);
        g.drawString(StringTable.strings[125], textX, 56, 17);
        g.drawString(StringTable.strings[126], textX, 90, 17);
        g.drawString(StringTable.strings[127], textX, 124, 17);
        g.drawString(StringTable.strings[128], textX, 158, 17);
        g.setColor(16777215);
        g.setFont(FontSet.labelFont);
        g.drawString(StringTable.strings[129], textX, 37, 17);
        g.drawString(StringTable.strings[130], textX, 71, 17);
        g.drawString(StringTable.strings[131], textX, 105, 17);
        g.drawString(StringTable.strings[131], textX, 139, 17);
        g.drawString(StringTable.strings[132], textX, 173, 17);
        TextRenderer.drawFooter(g, StringTable.strings[49], StringTable.strings[45]);
    }

    private final void drawScrollArea(Graphics g) {
        if (showArt) {
            // The up arrow appears once the text is scrolled past the top rest position, and the
            // down arrow while more text remains below.
            if (scrolledDown) {
                g.drawImage(ImageBank.getImage((byte) 80), 88, 197, 33);
            }
            if (canScroll) {
                g.drawImage(ImageBank.getImage((byte) 81), 88, 199, 17);
            }
        }
        TextRenderer.drawFooter(g, null, StringTable.strings[45]);
        scrollPanel.paintScrolled(g, (int) scrollOffset, viewHeight);
    }

    public final void onFrame(int frame) {
        scrollingForward = false;
        scrollingBack = false;
    }

    public final void onUpdate() {
        if (state != 2) {
            return;
        }
        int rowHeight = 0 + FontSet.bodyFont.getHeight();
        // Moves one body-font row per 250 units of frameDelta; for example, a 12-pixel row and a
        // frameDelta of 50 give 2.4 pixels.
        float scrollStep = (float) frameDelta * rowHeight / 250.0F;
        if (scrollingForward) {
            scrollOffset += scrollStep;
            // Clamps at the last full view: text 300 high gives a cap of 132, and canScroll turns
            // false, so forward scrolling stops and its arrow hides.
            if (scrollOffset > scrollPanel.totalHeight - viewHeight) {
                scrollOffset = scrollPanel.totalHeight - viewHeight;
                canScroll = false;
            }
        } else if (scrollingBack) {
            scrollOffset -= scrollStep;
            canScroll = true;
        }
        // Any offset above -3 counts as scrolled down. Moving back to or past -3 snaps to -3, so
        // the text never rests above its top position.
        if (scrollOffset > -3.0F) {
            scrolledDown = true;
            return;
        }
        scrolledDown = false;
        if (scrollingBack) {
            scrollOffset = -3.0F;
        }
    }
}
