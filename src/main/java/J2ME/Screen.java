/*
 * Declares the three callbacks that every game screen must implement: drawing, key handling and
 * per-tick updating.
 */
package J2ME;

import javax.microedition.lcdui.Graphics;

/** A screen of the game: GameContext hands it paint, key codes and its loop ticks. */
public interface Screen {
    void paint(Graphics graphics);

    void keyPressed(int key);

    void update();
}
