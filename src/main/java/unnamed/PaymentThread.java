/*
 * Carries one ShopScreen to the static ShopScreen.startPurchase on its own thread; the tests find
 * these threads by type and join them.
 */
package unnamed;

/** Runs the shop's payment off the key handler. */
public final class PaymentThread extends Thread {
    private final ShopScreen screen;

    public PaymentThread(ShopScreen screen) {
        this.screen = screen;
    }

    public void run() {
        ShopScreen.startPurchase(screen);
    }
}
