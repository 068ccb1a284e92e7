/*
 * Draws a label in one of two forms: text over an optional solid fill, or an image inside a black
 * rounded frame with outlined text lines. draw picks the form from textMode and uses the instance
 * fields. Both static helpers can also be called directly with explicit values.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FramedLabel
{
    private String text;
    private int color;
    private boolean textMode;
    private Image image;
    private int width;
    private int height;
    private int lineCount;
    private boolean centered;

    public final void draw(Graphics g, int x, int y)
    {
        if(textMode)
        {
            drawText(g, x, y, text, color, width, height);
            return;
        }
        else
        {
            drawImageFrame(g, x, y, image, width, height, text, lineCount, centered);
        }
    }

    public static final void drawText(Graphics g, int x, int y, String text, int color, int width, int height)
    {
        // 33412 marks "no background fill"
        if(color != 33412)
        {
            g.setColor(color);
            g.fillRect(x, y, width, height);
        }
        TextRenderer.drawLabel(g, text, x + width / 2, y + height / 2);
    }

    public static final void drawImageFrame(Graphics g, int x, int y, Image image, int width, int height, String text, int lineCount, boolean centered)
    {
        // Saves the caller's clip so it can be restored after translating and clipping to the
        // label box.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.translate(x, y);
        // The image is clipped two pixels inside each edge of the box.
        g.setClip(2, 2, width - 4, height - 4);
        // Anchor 3 is HCENTER|VCENTER, which centres the image in the box.
        g.drawImage(image, width / 2, height / 2, 3);
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.drawRect(2, 2, width - 4, height - 4);
        g.drawRect(1, 1, width - 3, height - 3);
        g.drawRoundRect(0, 0, width - 1, height - 1, 8, 8);
        g.drawRoundRect(1, 1, width - 2, height - 2, 8, 8);
        g.drawRoundRect(1, 1, width - 3, height - 3, 8, 8);
        g.drawRoundRect(1, 1, width - 3, height - 4, 8, 8);
        g.drawRoundRect(1, 1, width - 3, height - 2, 8, 8);
        g.setColor(9868950);
        g.drawRoundRect(2, 2, width - 5, height - 5, 8, 8);
        // splitLines must return at least lineCount entries, since the loop reads lines[0] through
        // lines[lineCount-1].
        String lines[] = TextRenderer.splitLines(text, lineCount);
        // Anchor 17 is HCENTER|TOP for centred text; anchor 20 is LEFT|TOP with an 8-pixel left
        // margin.
        int textAnchor = centered ? 17 : 20;
        int textX = centered ? width / 2 : 8;
        // Rows are spaced height/(lineCount+0.6) apart, with the first row at 0.4 of a spacing.
        // Height 60 with two lines gives spacing of about 23.1 and row tops at y 9 and 32.
        float lineSpacing = (float)height / (((float)lineCount + 0.6F));
        for(int i = 0; i < lineCount; i++)
            TextRenderer.drawOutlinedText(g, lines[i], textX, (int)(lineSpacing * ((float)i + 0.39999998F)), textAnchor, FontSet.labelFont, 0xffffff, 0);

        // Undoes the translation and restores the saved clip so later drawing is unaffected.
        g.translate(-x, -y);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public FramedLabel()
    {
    }
}
