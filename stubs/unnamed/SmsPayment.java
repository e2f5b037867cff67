package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS billing SDK that the game pays through. No SMS is sent and nothing is
 * charged: pay answers unpaid unless a test's own call sets paid.
 */
public final class SmsPayment {
    static boolean paid;

    public static boolean pay(MIDlet midlet, Display display, String text, String gameId, String channel,
                              String productCode, String version, int amount) {
        return paid;
    }

    public static void report(String productCode, int status) {
    }
}
