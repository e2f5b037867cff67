/*
 * Runs the real MIDlet headlessly on a MicroEmulator device and drives the shop with key codes,
 * reading back the text it draws. Each test gets a fresh in-memory record store and unpaid
 * SmsPayment before a new game starts, so both saved progress and the payment outcome are set per
 * test. Payments run on a PaymentThread, so checks after a purchase first join it through
 * screenAfterPayment. The key codes used: -1 and '2' move up, -2 and '8' move down, -5, '5' and -6
 * confirm, and -7 goes back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

public class ShopTest {
    /**
     * Shared by all tests; each test swaps a new record store manager into it.
     */
    private static Common common;
    private GameContext game;

    /**
     * Builds the emulated device once per class. It has a display component with no window, J2SE
     * fonts and input, and a 240 by 320 screen.
     */
    @BeforeClass
    public static void setUpDevice() throws Exception {
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
            // Always answers false, so no URL is ever opened.
            public boolean platformRequest(String url) { return false; }
        };
        common = new Common(context);
        DeviceImpl device = DeviceImpl.create(context, ShopTest.class.getClassLoader(), DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class);
        common.setDevice(device);
        ((DeviceDisplayImpl) device.getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, 240, 320));
    }

    /**
     * Memory records keep each test free of saved progress. paid is static, so it is reset here to
     * stop one test's payment result leaking into the next.
     */
    @Before
    public void startOnEmptyStore() throws Exception {
        common.setRecordStoreManager(new MemoryRecordStoreManager());
        SmsPayment.paid = false;
        game = startGame();
    }

    /**
     * Goes through MIDletBridge so startApp runs as the emulator would call it. A new GameMidlet
     * always builds a new GameContext, so calling this again reloads saved progress from the
     * current store.
     */
    private static GameContext startGame() throws Exception {
        GameMidlet midlet = new GameMidlet();
        MIDletBridge.setCurrentMIDlet(midlet);
        MIDletBridge.getMIDletAccess(midlet).startApp();
        return GameContext.instance;
    }

    /** Collects the text that a paint draws, in drawing order. */
    private static final class TextRecorder extends Graphics {
        final StringBuffer text = new StringBuffer();
        /**
         * Only drawString records; the other overrides do nothing, so painting needs no real
         * surface. Strings are joined without separators, which is why the assertions compare
         * concatenated text.
         */
        public void drawString(String str, int x, int y, int anchor) { text.append(str); }
        public void setColor(int rgb) { }
        public void setFont(Font font) { }
        public void setClip(int x, int y, int width, int height) { }
        public void fillRect(int x, int y, int width, int height) { }
        public void drawRect(int x, int y, int width, int height) { }
    }

    /**
     * Calls paint directly on the test thread instead of waiting for repaint, so the text reflects
     * the screen state at this moment.
     */
    private String screenText() {
        TextRecorder recorder = new TextRecorder();
        game.paint(recorder);
        return recorder.text.toString();
    }

    /**
     * Delivers keys straight to GameContext.keyPressed on the test thread, in order, without
     * waiting for a loop tick.
     */
    private void press(int... keys) {
        for (int key : keys) {
            game.keyPressed(key);
        }
    }

    /**
     * Joins every live PaymentThread before painting, so the screen shows the payment result. When
     * none is running, it just paints.
     */
    private String screenAfterPayment() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof PaymentThread) {
                thread.join();
            }
        }
        return screenText();
    }

    private ShopScreen shop() {
        return (ShopScreen) game.screen;
    }

    @Test
    public void opensOnTheListFromTheFirstBoost() {
        String screen = screenText();
        assertTrue(screen, screen.startsWith("确定返回提升朴刀兵提升弓箭兵"));
        assertTrue(screen, screen.endsWith("开启建筑物1/9"));
        assertEquals(3, shop().selected);
    }

    @Test
    public void upAndDownStopAtTheEndsOfTheList() {
        press(-1, '2');
        assertTrue(screenText().endsWith("1/9"));
        // Twelve down presses overshoot the eight steps to the last item, which checks that the
        // bottom of the list clamps.
        for (int i = 0; i < 12; i++) {
            press(i % 2 == 0 ? -2 : '8');
        }
        assertTrue(screenText().endsWith("9/9"));
        press(-1);
        // Position 10 shows as 8/9, confirming that the count shown is selected minus 2.
        assertEquals(10, shop().selected);
        assertTrue(screenText().endsWith("8/9"));
    }

    @Test
    public void confirmKeysShowThePriceFromItemDataAndBackReturnsToTheList() {
        // Sets the archer price (position 4) to 7, so the detail text proves the price comes from
        // itemData.
        game.purchases.itemData[game.purchases.priceOffset + 4] = 7;
        int[] confirmKeys = {-5, '5', -6};
        for (int i = 0; i < confirmKeys.length; i++) {
            // Each round moves from position 3 down to 4 and confirms with one of the three keys;
            // back (-7) and up (-1) then return to the first item.
            press(-2, confirmKeys[i]);
            assertEquals("确定返回您将提升弓箭兵攻击力至999，只需支付7元，点击：确定进入支付页面", screenText());
            press(-7, -1);
            assertTrue(screenText().endsWith("1/9"));
        }
        // Leaving a detail page with back does not change game.state.
        assertEquals(0, game.state);
    }

    @Test
    public void ownedItemsAndFullSkillPointsOpenDialogsThatOnlyConfirmCloses() {
        game.purchases.archerBoosted = true;
        // With archerBoosted set, confirming the archer item opens the already-owned dialog
        // instead of its price.
        press(-2, -5);
        assertTrue(screenText().endsWith("您已经拥有该物品确定"));
        // Back, up and -6 leave the dialog open; -5 or '5' close it, set dialogState to 1 and
        // return to the list at 2/9.
        press(-7, -1, -6);
        assertTrue(screenText().endsWith("您已经拥有该物品确定"));
        press(-5);
        assertEquals(1, game.purchases.dialogState);
        assertTrue(screenText().endsWith("2/9"));

        game.battle.stats.skillPoints = 999;
        // From position 4, five steps down reach position 9, and 999 skill points make it open the
        // full dialog.
        press(-2, -2, -2, -2, -2, '5');
        assertEquals(0, game.purchases.dialogState);
        assertTrue(screenText().endsWith("技能点已满确定"));
        press('5');
        assertEquals(1, game.purchases.dialogState);
        // subState 0 means the list; the last test sets it to 1 to open a detail page.
        assertEquals(0, shop().subState);
    }

    @Test
    public void unpaidPaymentFailsAndBackLeavesToGameState7() throws Exception {
        // With paid false, the first confirm opens the detail page and the second starts a payment
        // that fails.
        press(-5, -5);
        assertEquals("支付失败确定", screenAfterPayment());
        press(-7);
        assertTrue(screenText().endsWith("1/9"));
        // Backing out of the failure page returns to the list with state 7 and leaves the count at
        // position 3 at 0.
        assertEquals(7, game.state);
        assertEquals(0, game.purchases.itemData[3]);
    }

    @Test
    public void completedPurchaseAppliesItsEffectAndSaves() throws Exception {
        // The archer item takes one payment (itemData[16] is 1), so one paid payment completes it.
        // It sets the flag, raises archer attack to 999 and writes record 2.
        SmsPayment.paid = true;
        press(-2, -5, -5);
        assertEquals("返回您好，您已经购买成功，可以继续游戏，祝您游戏愉快！", screenAfterPayment());
        assertTrue(game.purchases.archerBoosted);
        assertEquals(999, game.battle.stats.attack[1][2]);
        assertTrue(game.storage.readRecord(2).length > 0);
        press(-7);
        assertEquals(7, game.state);
    }

    @Test
    public void partPaidItemShowsItsPriceAgainAndF1PaysTheNextPart() throws Exception {
        SmsPayment.paid = true;
        press(-5, -5);
        String screen = screenAfterPayment();
        assertTrue(screen, screen.startsWith("确定返回您将提升朴刀兵攻击力至999，只需支付2元"));
        assertFalse(game.purchases.swordsmanBoosted);
        press(-6);
        screenAfterPayment();
        assertTrue(game.purchases.swordsmanBoosted);
        assertEquals(2, game.purchases.itemData[3]);
    }

    @Test
    public void goldBuysAgainAndSkillPointsStopAt999() throws Exception {
        SmsPayment.paid = true;
        // Five steps down reach position 8, the gold item. Two completed purchases at 1000 gold
        // each show that it can be bought again.
        press(-2, -2, -2, -2, -2);
        for (int i = 0; i < 2; i++) {
            press(-5, -5);
            screenAfterPayment();
            press(-7);
        }
        assertEquals(2000, game.battle.stats.gold);

        game.battle.stats.skillPoints = 900;
        // Position 9 adds skill points from 900, but the total stops at 999.
        press(-2, -5, -5);
        screenAfterPayment();
        assertEquals(999, game.battle.stats.skillPoints);
    }

    @Test
    public void backFromTheListLeavesToGameState7AndFromTheFirstThreeTo3() throws Exception {
        press(-7);
        assertEquals(7, game.state);

        // Positions 0 to 2 are reached only by setting fields directly; backing out of their
        // detail page leaves to state 3.
        shop().selected = 2;
        shop().subState = 1;
        assertTrue(screenText().contains("您将原地复活"));
        press(-7);
        assertEquals(3, game.state);

        // state is reset to 0, so the next check sees a fresh write. Backing out after a failed
        // payment on position 2 also gives 3.
        game.state = 0;
        shop().subState = 1;
        press(-5);
        screenAfterPayment();
        press(-7);
        assertEquals(3, game.state);
    }

    @Test
    public void progressIsReadBackWhenTheGameStartsAgain() throws Exception {
        SmsPayment.paid = true;
        // Set before the purchase because completing a purchase saves. The second startGame then
        // reloads record 2 from the same in-memory store.
        game.battle.stats.skillPoints = 321;
        press(-2, -5, -5);
        screenAfterPayment();

        game = startGame();
        assertTrue(game.purchases.archerBoosted);
        assertFalse(game.purchases.swordsmanBoosted);
        assertEquals(1, game.purchases.itemData[4]);
        assertEquals(321, game.battle.stats.skillPoints);
        // Level 0 at 999 shows that the whole archer row was raised, not only the top level
        // checked earlier.
        assertEquals(999, game.battle.stats.attack[1][0]);
        press(-2, -5);
        // The restored flag alone is enough to make the shop show the owned dialog.
        assertTrue(screenText().endsWith("您已经拥有该物品确定"));
    }

    @Test
    public void wrapSplitsAtTheSeparatorAndBreaksLinesToTheWidth() {
        String text = "您将获得1000金币，只需支付2元~点击：确定进入支付页面";
        // A width of 1000 leaves each separator-split part on one line, which gives 2 lines.
        assertEquals(2, TextWrapper.wrap(text, UiMetrics.font, 1000, "~").size());
        Vector lines = TextWrapper.wrap(text, UiMetrics.font, 60, "~");
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            assertTrue(line, UiMetrics.font.stringWidth(line) <= 60);
            joined.append(line);
        }
        // Rejoining the lines must rebuild the text without the separator, so no character is lost
        // or repeated across the breaks.
        assertEquals(text.replace("~", ""), joined.toString());
        assertTrue(lines.size() > 3);
    }
}
