/*
 * Creates the GameContext once, on the first startApp, and makes it the current display on every
 * start. A resume after a pause therefore reuses the same game.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

/** The MIDlet that the emulator loads: it starts the game in the shop. */
public final class GameMidlet extends MIDlet {
    private GameContext context;

    protected void startApp() {
        if (context == null) {
            context = new GameContext(this);
        }
        context.display.setCurrent(context);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
