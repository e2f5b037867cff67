/*
 * Creates one medium system font when the class loads, so every paint and wrap measures with the
 * same font and line height.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/** The font of all shop text and its line height. */
public final class UiMetrics {
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final int lineHeight = font.getHeight();
}
