/*
 * Builds the shared game state, restores saved progress from record 2, shows the shop and drives
 * it from a background thread. The Canvas forwards each paint and key press to whichever Screen is
 * current. Meanwhile run calls that screen's update, asks for a repaint and sleeps 50 ms, so
 * update and key handling reach the same screen from different threads. Construction order
 * matters: instance is set and progress is loaded before ShopScreen is constructed and before the
 * loop starts.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import J2ME.Screen;

/** The game's full-screen Canvas and shared state. It shows the shop and runs its loop. */
public final class GameContext extends Canvas implements Runnable {
    /**
     * Set by the constructor and replaced by each later construction; the tests read it right
     * after startApp to reach the game.
     */
    public static GameContext instance;

    public MIDlet midlet;
    public Display display;
    public Purchases purchases = new Purchases();
    public Battle battle = new Battle();
    public Storage storage = new Storage();
    public Screen screen;
    /** The game state that the shop leaves to: 3 or 7. */
    public int state;

    public GameContext(MIDlet midlet) {
        setFullScreenMode(true);
        instance = this;
        this.midlet = midlet;
        this.display = Display.getDisplay(midlet);
        // Runs before new ShopScreen(), so the screen is created over the restored purchases and
        // stats.
        loadProgress();
        this.screen = new ShopScreen();
        // The loop never ends on its own; it returns only when interrupted during its sleep.
        new Thread(this).start();
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Reads record 2 back in the order and sizes that ShopScreen.saveProgress writes it. */
    private void loadProgress() {
        try {
            byte[] data = storage.readRecord(2);
            // readRecord gives null for a missing store or record, so both a first launch and an
            // empty record leave every field at its default.
            if (data == null || data.length == 0) {
                return;
            }
            // Reads, in order, 36 itemData ints, nine booleans, skillPoints, 15 attack ints (5 by
            // 3) and 24 buildingUnlocks ints. Any change in order or count must match the writer,
            // or every later field shifts.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            for (int i = 0; i < purchases.itemData.length; i++) {
                purchases.itemData[i] = in.readInt();
            }
            purchases.fullVersion = in.readBoolean();
            purchases.levelsUnlocked = in.readBoolean();
            purchases.swordsmanBoosted = in.readBoolean();
            purchases.archerBoosted = in.readBoolean();
            purchases.mageBoosted = in.readBoolean();
            purchases.drumBoosted = in.readBoolean();
            purchases.catapultBoosted = in.readBoolean();
            purchases.doubleRewards = in.readBoolean();
            purchases.buildingsUnlocked = in.readBoolean();
            battle.stats.skillPoints = in.readInt();
            for (int i = 0; i < battle.stats.attack.length; i++) {
                for (int j = 0; j < battle.stats.attack[i].length; j++) {
                    battle.stats.attack[i][j] = in.readInt();
                }
            }
            for (int i = 0; i < battle.stats.buildingUnlocks.length; i++) {
                for (int j = 0; j < battle.stats.buildingUnlocks[i].length; j++) {
                    for (int k = 0; k < battle.stats.buildingUnlocks[i][j].length; k++) {
                        battle.stats.buildingUnlocks[i][j][k] = in.readInt();
                    }
                }
            }
        } catch (Exception e) {
            // A short or corrupt record stops reading partway, for example with an EOFException.
            // Fields read so far keep their loaded values, and the rest keep their defaults.
            e.printStackTrace();
        }
    }

    protected void paint(Graphics graphics) {
        screen.paint(graphics);
    }

    protected void keyPressed(int keyCode) {
        screen.keyPressed(keyCode);
    }

    public void run() {
        while (true) {
            screen.update();
            repaint();
            try {
                // A 50 ms sleep gives roughly 20 update-and-repaint ticks per second.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
