/*
 * Shows a scrolling about screen: the constructor fills a Message with a version-stamped string,
 * onUpdate moves its scroll offset on each update, and onPaint draws it with indicator images.
 * Automatic scrolling runs until the end of the text is reached; after that only manual steps move
 * it. onEvent only sets flags, onUpdate applies them, and onFrame clears the one-step flags again.
 */
package unnamed;

import com.cymevia.aliboxing3d.App;

import javax.microedition.lcdui.Graphics;

public final class AboutLayer extends Layer
{

    /**
     * True while automatic scrolling advances the offset; a manual step or reaching the end clears
     * it, and event 7 toggles it.
     */
    public boolean scrolling;
    public boolean started;
    public boolean scrollingUp;
    public boolean scrollingDown;
    /**
     * Set once scrollOffset rises above -3; it gates event 1 and the image drawn near the bottom.
     */
    public boolean atTop;
    /**
     * Cleared when the end of the text is reached and set again by an upward step; it gates events
     * 2 and 7.
     */
    public boolean canScroll;
    public Message versionBox;
    public float scrollOffset;
    public int panelHeight;
    public int headerHeight;

    public AboutLayer()
    {
        scrolling = true;
        started = false;
        scrollingUp = false;
        scrollingDown = false;
        atTop = false;
        canScroll = true;
        eventTable = FontSet.keyCodes;
        String verStr = StringTable.strings[133];
        // The source string must contain #VERSION#, or indexOf returns -1 and substring(0, -1)
        // throws; the 9 characters skipped after p are the placeholder's length.
        int p = verStr.indexOf("#VERSION#");
        verStr = (new StringBuffer()).append(verStr.substring(0, p)).append(App.instance.getAppProperty("MIDlet-Version")).append(verStr.substring(p + 9)).toString();
        panelHeight = 168;
        versionBox = new Message(0, 20, 176, panelHeight, verStr, FontSet.bodyFont, 0xffffff);
        versionBox.setScrollBarVisible(true);
        // The offset starts at minus the panel height and climbs toward totalHeight - panelHeight,
        // e.g. from -168 to 232 for text 400 high.
        scrollOffset = -panelHeight;
        // Speed unit: one body-font height per 500 units of frameDelta when scrolling
        // automatically, per 250 when stepping manually.
        headerHeight = FontSet.bodyFont.getHeight() + 0;
        ImageBank.loadLevelImages((byte)18);
    }

    public final void resume()
    {
        scrollingDown = false;
        scrollingUp = false;
        int stage = 0;
        try
        {
            // Sound 12 is restarted only when it is not already playing. stage records the last
            // step reached, for the error log.
            if(!SoundManager.isPlaying((byte)12))
            {
                stage = 1;
                SoundManager.closeAll();
                stage = 2;
                SoundManager.setSequence(new byte[] {
                    12
                });
                stage = 3;
                SoundManager.play((byte)12);
            }
            stage = 4;
        }
        catch(Throwable stageExc)
        {
            App.logErrors(new String[] {
                "AboutLayer.resume()", (new StringBuffer()).append("").append(stage).toString()
            }, stageExc);
        }
        // Runs even when a sound call throws, since the catch only logs.
        super.resume();
    }

    public final boolean onEvent(int keyEvent)
    {
        switch(keyEvent)
        {
        case 1:
            if(atTop)
            {
                scrolling = false;
                scrollingUp = true;
                scrollingDown = false;
            }
            return true;

        case 2:
            if(canScroll)
            {
                scrolling = false;
                scrollingDown = true;
                scrollingUp = false;
            }
            return true;

        case 7:
            if(canScroll)
                scrolling = !scrolling;
            return true;

        case 8:
            App.popLayer();
            return true;
        }
        return false;
    }

    public final void onFrame(int frame)
    {
        // Manual step flags last only until the next frame call, so each event 1 or 2 requests a
        // short burst of movement.
        scrollingDown = false;
        scrollingUp = false;
    }

    public final void onPaint(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setFont(FontSet.headingFont);
        g.setColor(0xffffff);
        // Anchor 17 is HCENTER|TOP, which centres the heading on the 176-pixel-wide screen.
        g.drawString(StringTable.strings[36].toUpperCase(), 88, 2, 17);
        if(atTop)
            g.drawImage(ImageBank.getImage((byte)80), 88, 197, 33);
        if(canScroll)
        {
            g.drawImage(ImageBank.getImage((byte)81), 88, 199, 17);
            g.drawImage(ImageBank.getImage(scrolling ? (byte)32 : (byte)33), 3, 208, 36);
        }
        TextRenderer.drawFooter(g, null, StringTable.strings[45]);
        // The offset is truncated to whole pixels here, while fractional steps keep accumulating
        // in the float.
        versionBox.paintScrolled(g, (int)scrollOffset, panelHeight);
    }

    public final void onUpdate()
    {
        // The first update only arms the layer, so the first frameDelta after construction never
        // moves the text.
        if(!started)
        {
            started = true;
            return;
        }
        if(scrolling)
        {
            // Example: frameDelta 50 and a 14-pixel font advance the text 50*14/500 = 1.4 pixels.
            scrollOffset += (float)frameDelta * (float)headerHeight / 500F;
            // Reaching the end clamps the offset and clears both scrolling and canScroll, stopping
            // automatic and downward movement.
            if(scrollOffset >= (float)(versionBox.totalHeight - panelHeight))
            {
                scrollOffset = versionBox.totalHeight - panelHeight;
                scrolling = false;
                canScroll = false;
            }
        } else
        {
            float f = (float)frameDelta * (float)headerHeight / 250F;
            if(scrollingDown)
            {
                scrollOffset += f;
                if(scrollOffset > (float)(versionBox.totalHeight - panelHeight))
                {
                    scrollOffset = versionBox.totalHeight - panelHeight;
                    canScroll = false;
                }
            } else
            if(scrollingUp)
            {
                scrollOffset -= f;
                // Any upward step makes events 2 and 7 usable again.
                canScroll = true;
            }
        }
        // Below -3, an upward step is clamped to -3. That leaves atTop false, so event 1 stops
        // acting there.
        if(scrollOffset > -3F)
            atTop = true;
        else
        {
            atTop = false;
            if(scrollingUp)
                scrollOffset = -3F;
        }
    }
}
