/*
 * Produces the display lines for the shop's text by measuring ever longer substrings with the
 * given font.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/** Breaks text into lines that fit a width. */
public final class TextWrapper {
    /**
     * Splits text at separator, then breaks each part between characters into lines no wider than
     * width (the shop's Chinese text has no spaces). Returns a Vector of Strings.
     */
    public static Vector wrap(String text, Font font, int width, String separator) {
        Vector lines = new Vector();
        int start = 0;
        while (true) {
            int end = text.indexOf(separator, start);
            // An empty part, such as one between two adjacent separators or after a trailing
            // separator, still adds one empty line.
            String part = text.substring(start, end < 0 ? text.length() : end);
            int lineStart = 0;
            for (int i = 1; i < part.length(); i++) {
                // Checks the line with character i appended. If that overflows, the line ends
                // before i and i starts the next one. Each line keeps at least one character, so a
                // single glyph wider than width still makes progress.
                if (font.substringWidth(part, lineStart, i + 1 - lineStart) > width) {
                    lines.addElement(part.substring(lineStart, i));
                    lineStart = i;
                }
            }
            lines.addElement(part.substring(lineStart));
            if (end < 0) {
                return lines;
            }
            start = end + separator.length();
        }
    }
}
