/*
 * Shared static values for input mapping and text drawing: two fixed integer tables, MIDP fonts, a
 * colour and a shadow offset. Every field except the two tables and the proportional bold font is
 * non-final, so other code can replace it.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public abstract class GameConstants {
    public static final int[] keyCodes = new int[] { -1, 1, 50, 1, -2, 2, 56, 2, -3, 3, 52, 3, -4, 4, 54, 4, -5, 5, 53, 5, -7, 8, -6, 7 };
    public static final int[] keyCodesAlt = new int[] { -1, 1, 50, 1, -2, 2, 56, 2, -3, 3, 52, 3, -4, 4, 54, 4, -5, 6, 53, 6, 49, 9, 51, 10, 55, 11, 57, 12, 48, 2, 42, 2, 35, 2, -7, 8, -6, 7 };
    public static Font defaultFont = Font.getFont(0, 0, 0);
    public static int accentColor = 16736010; 
    public static int shadowOffset = 0;
    public static Font bodyFont = Font.getFont(0, 0, 8);
    public static Font labelFont = Font.getFont(0, 0, 8);
    public static Font headingFont = Font.getFont(0, 1, 8);
    public static final Font proportionalBoldFont = Font.getFont(64, 1, 8);
}
