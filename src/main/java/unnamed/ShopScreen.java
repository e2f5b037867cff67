/*
 * Runs an in-game shop screen that lists items for sale, shows a price confirmation, starts
 * payment through a PaymentThread and applies the bought effect to game state. A byte state picks
 * which painter and key handler run, and both paint and keyPressed switch on it; in the menu
 * state, subState splits the view into the item list and the confirmation text. startPurchase
 * calls SmsPayment, raises the purchase count, sets flags in GameContext.instance.purchases or
 * battle stats, and then saveProgress writes all of them to storage record 2. The item arrays are
 * static and each constructor rebuilds them, so all instances share them.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import J2ME.Screen;

public final class ShopScreen implements Screen {
    /**
     * One flag per item type, in the same order as shopTitles and shopDescriptions; only entries
     * equal to 1 reach the active arrays built by buildActiveItems.
     */
    private static int[] itemEnabled = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    /**
     * Titles are indexed by item type from 0 to 11, matching the cases in the confirm handler and
     * in startPurchase.
     */
    private static final String[] shopTitles = {"激活正版", "开启后续关卡", "原地复活", "提升朴刀兵",
            "提升弓箭兵", "提升术士", "提升战鼓", "提升投石车", "购买金币", "购买技能点", "双倍", "开启建筑物"};
    private static final String[] shopDescriptions = {"激活正版游戏", "开启后续所有关卡",
            "原地复活", "提升朴刀兵攻击力至999", "提升弓箭兵攻击力至999", "提升术士攻击力至999",
            "提升战鼓攻击范围至全屏", "提升投石车攻击力至999", "获得1000金币", "获得200技能点", "杀死敌人获得的金钱双倍，技能点双倍",
            "开启锁定建筑物"};

    static {
        // SMS notice fragments, never used
        String[] smsNotice = {"您已经发送", "条短信，还需发送", "条短信。",
                "条短信，第一条免费短信是用来接收免费游戏信息。"};
    }

    /**
     * The SessionInit object is created and not kept.
     */
    public ShopScreen() {
        new SessionInit();

        this.state = 1;
        // The list starts at index 3 and cannot move above it, so the first three item types never
        // show as list rows; cursorRow stays 0 so that row 3 draws at the top.
        this.selected = 3;
        this.subState = 0;
        this.topRow = 3;
        // Upper bound of rows on screen; buildActiveItems lowers it when fewer items are enabled.
        this.visibleRows = 10;

        this.step = 1;
        this.dialogOpen = false;
        this.price = 0;

        this.lineCount = 0;
        this.scrollOffset = 0;
        this.scrollDown = false;
        this.tickCounter = 0;

        this.screenWidth = 240;
        this.screenHeight = 320;

        // Must run last, because it reads visibleRows and may shrink it.
        buildActiveItems();
    }

    /**
     * Counts the enabled types, caps visibleRows at that count, then fills the three parallel
     * static arrays in type order. With all 12 enabled, count is 12 and visibleRows stays 10; with
     * 8 enabled, visibleRows drops to 8 and each array has 8 slots.
     */
    private void buildActiveItems() {
        int count = 0;
        for (int i = 0; i < itemEnabled.length; i++) {
            if (itemEnabled[i] == 1) count++;
        }
        // Without this cap, cursorRow could move past the last real row before topRow starts to
        // scroll.
        if (this.visibleRows > count) {
            this.visibleRows = count;
        }

        activeTypes = new int[count];
        activeTitles = new String[count];
        activeDescriptions = new String[count];

        int idx = 0;
        for (int i = 0; i < itemEnabled.length; i++) {
            if (itemEnabled[i] == 1) {
                // Keeps the original type number, since selected indexes these compacted arrays
                // while the effect switches need the type.
                activeTypes[idx] = i;
                activeTitles[idx] = shopTitles[i];
                activeDescriptions[idx] = shopDescriptions[i];
                idx++;
            }
        }
    }

    /**
     * Clears the whole screen to black before the state painter runs, so states that draw only
     * text start from an empty frame.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setFont(UiMetrics.font);

        switch (this.state) {
            case 1:
                paintShopMenu(graphics);
                break;
            case 0:
                paintProcessing(graphics);
                break;
            case 2:
                paintInfoFetchError(graphics);
                break;
            case 27:
                paintPaymentFailed(graphics);
                break;
            case 29:
                paintPaymentCancelled(graphics);
                break;
            case 30:
                paintPurchaseInfo(graphics);
                break;
        }

        // The purchase dialog is painted last so it overlays whatever the current state drew.
        if (this.dialogOpen) {
            GameContext.instance.purchases.paintDialog(graphics);
        }
    }

    public final void keyPressed(int key) {
        // While the dialog is open it takes every key: -5 or '5' closes it and sets dialogState to
        // 1, and any other key is dropped without reaching the state handlers.
        if (this.dialogOpen) {
            if (key == -5 || key == '5') {
                this.dialogOpen = false;
                GameContext.instance.purchases.dialogState = 1;
            }
            return;
        }

        switch (this.state) {
            case 30:
                handlePurchaseInfoKeys(key);
                break;
            case 1:
                handleShopMenuKeys(key);
                break;
            case 2:
            case 27:
            // The three message states share one exit: key -7 returns the shop to its menu state
            // and sends the game to state 3 for types 0 to 2 or state 7 for all others.
            case 29: {
                if (key == -7) {
                    this.state = 1;
                    if (activeTypes[this.selected] == 0 || activeTypes[this.selected] == 1 || activeTypes[this.selected] == 2) {
                        GameContext.instance.setState(3);
                    } else {
                        GameContext.instance.setState(7);
                    }
                    this.subState = 0;
                }
                break;
            }
        }
    }

    /**
     * Keys -1 and '2' move the selection up, -2 and '8' move it down, -5, '5' and -6 confirm, and
     * -7 goes back. Movement works only in the list view (subState 0).
     */
    private void handleShopMenuKeys(int key) {
        switch (key) {
            case -1:
            case '2':
                if (this.subState == 0 && this.selected > 3) {
                    this.selected--;
                    // The highlight moves inside the window until it reaches an edge; after that
                    // topRow shifts instead, so the window scrolls and selected stays equal to
                    // topRow plus cursorRow.
                    if (this.cursorRow > 0) {
                        this.cursorRow--;
                    } else {
                        this.topRow--;
                    }
                }
                break;
            case -2:
            case '8':
                // The last reachable index is activeTitles.length - 1; with all 12 items enabled,
                // that limits selected to the range 3 to 11.
                if (this.subState == 0 && this.selected < activeTitles.length - 1) {
                    this.selected++;
                    if (this.cursorRow < this.visibleRows - 1) {
                        this.cursorRow++;
                    } else {
                        this.topRow++;
                    }
                }
                break;
            case -5:
            case '5':
            case -6:
                // A first confirm in the list view either opens the confirmation text (subState 1)
                // or, for an item already at its limit, opens purchase dialog 19 or 18 and sets
                // dialogOpen so that keyPressed catches the next key. A confirm in the
                // confirmation view starts payment.
                if (this.subState == 0) {
                    switch (activeTypes[this.selected]) {
                        default:
                            this.subState = 1;
                            break;
                        case 9:
                            // Skill points are capped at 999 in startPurchase, so buying more at
                            // the cap is refused here.
                            if (GameContext.instance.battle.stats.skillPoints < 999) {
                                this.subState = 1;
                            } else {
                                GameContext.instance.purchases.showDialog(19);
                                this.dialogOpen = true;
                            }
                            break;
                        case 3:
                            if (!GameContext.instance.purchases.swordsmanBoosted) {
                                this.subState = 1;
                            } else {
                                GameContext.instance.purchases.showDialog(18);
                                this.dialogOpen = true;
                            }
                            break;
                        case 4:
                            if (!GameContext.instance.purchases.archerBoosted) {
                                this.subState = 1;
                            } else {
                                GameContext.instance.purchases.showDialog(18);
                                this.dialogOpen = true;
                            }
                            break;
                        case 5:
                            if (!GameContext.instance.purchases.mageBoosted) {
                                this.subState = 1;
                            } else {
                                GameContext.instance.purchases.showDialog(18);
                                this.dialogOpen = true;
                            }
                            break;
                        case 6:
                            if (!GameContext.instance.purchases.drumBoosted) {
                                this.subState = 1;
                            } else {
                                GameContext.instance.purchases.showDialog(18);
                                this.dialogOpen = true;
                            }
                            break;
                        case 7:
                            if (!GameContext.instance.purchases.catapultBoosted) {
                                this.subState = 1;
                            } else {
                                GameContext.instance.purchases.showDialog(18);
                                this.dialogOpen = true;
                            }
                            break;
                        case 10:
                            if (!GameContext.instance.purchases.doubleRewards) {
                                this.subState = 1;
                            } else {
                                GameContext.instance.purchases.showDialog(18);
                                this.dialogOpen = true;
                            }
                            break;
                        case 11:
                            if (!GameContext.instance.purchases.buildingsUnlocked) {
                                this.subState = 1;
                            } else {
                                GameContext.instance.purchases.showDialog(18);
                                this.dialogOpen = true;
                            }
                            break;
                    }
                } else {
                    // State 0 paints the processing text while the PaymentThread runs.
                    this.state = 0;
                    new PaymentThread(this).start();
                }
                break;
            case -7:
                // Clearing messageLines makes the next confirmation view rebuild its text for the
                // current price.
                this.messageLines = null;
                this.state = 1;
                // Types 0 and 1 not yet owned, and type 2 in every case, leave the shop for game
                // state 3. Otherwise back closes the confirmation view first, and a second back
                // from the list goes to game state 7.
                if ((activeTypes[this.selected] == 0 && !GameContext.instance.purchases.fullVersion) ||
                    (activeTypes[this.selected] == 1 && !GameContext.instance.purchases.levelsUnlocked) ||
                    activeTypes[this.selected] == 2) {
                    GameContext.instance.setState(3);
                    this.subState = 0;
                } else if (this.subState == 1) {
                    this.subState = 0;
                } else {
                    GameContext.instance.setState(7);
                }
                break;
        }
    }

    /**
     * Key -6 starts another payment only while canBuy still allows the selected item. Key -7
     * clears the text and leaves for game state 3 or 7, chosen by type only while the item can
     * still be bought; otherwise it always goes to state 7.
     */
    private void handlePurchaseInfoKeys(int key) {
        if (key == -6 && GameContext.instance.purchases.canBuy(this.selected)) {
            this.state = 0;
            new PaymentThread(this).start();
            this.messageLines = null;
        }

        if (key == -7) {
            this.messageLines = null;
            if (GameContext.instance.purchases.canBuy(this.selected)) {
                this.state = 1;
                if (activeTypes[this.selected] == 0 || activeTypes[this.selected] == 1 || activeTypes[this.selected] == 2) {
                    GameContext.instance.setState(3);
                } else {
                    GameContext.instance.setState(7);
                }
                this.subState = 0;
            } else {
                this.state = 1;
                GameContext.instance.setState(7);
                this.subState = 0;
            }
        }
    }

    /**
     * Draws the two footer bars with the two soft-key labels, then either the windowed list or the
     * wrapped confirmation text, then the position counter in the list view.
     */
    private void paintShopMenu(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(68, 69, 71);
        graphics.fillRect(0, this.screenHeight - 30, this.screenWidth, 15);
        graphics.setColor(24, 25, 27);
        graphics.fillRect(0, this.screenHeight - 15, this.screenWidth, 15);
        graphics.setColor(255, 255, 255);

        graphics.drawString("确定", 5, this.screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString("返回", this.screenWidth - 5, this.screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);

        if (this.subState == 0) {
            // Only rows from topRow to topRow + visibleRows - 1 are drawn. Each row sits
            // UiMetrics.lineHeight + 5 pixels below the one above it, starting at y = 30, and the
            // cursor row is drawn in red (0xFF0000).
            for (int i = this.topRow; i < activeTitles.length; i++) {
                if (i - this.topRow < this.visibleRows) {
                    if (this.cursorRow == i - this.topRow) {
                        graphics.setColor(16711680);
                        graphics.drawString(activeTitles[i], 120, 30 + (i - this.topRow) * (UiMetrics.lineHeight + 5),
                            Graphics.TOP | Graphics.HCENTER);
                    } else {
                        graphics.setColor(-1);
                        graphics.drawString(activeTitles[i], 120, 30 + (i - this.topRow) * (UiMetrics.lineHeight + 5),
                            Graphics.TOP | Graphics.HCENTER);
                    }
                }
            }
            // Dropping the cached text on every list frame means opening the confirmation view
            // always rebuilds it.
            this.messageLines = null;
        } else {
            if (this.messageLines == null) {
                // The price is read from itemData at priceOffset + selected, so price entries sit
                // in a block after the purchase counts.
                this.price = GameContext.instance.purchases.itemData[GameContext.instance.purchases.priceOffset + this.selected];
                this.messageLines = TextWrapper.wrap(
                    "您将" + activeDescriptions[this.selected] + "，只需支付" + this.price + "元，点击：确定进入支付页面",
                    UiMetrics.font, this.screenWidth - 10, "~");
                this.lineCount = this.messageLines.size();
            }
            // The clip stops the text 40 pixels above the bottom so that it never covers the
            // footer bars.
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight - 40);
            for (int i = 0; i < this.lineCount; i++) {
                graphics.drawString((String) this.messageLines.elementAt(i),
                    5, 5 + i * (UiMetrics.lineHeight + 1) + this.scrollOffset, Graphics.TOP | Graphics.LEFT);
            }
            // The auto-scroll runs on paint calls: after more than 150 frames the text moves up
            // one pixel per frame until its bottom (5 + lineCount * (lineHeight + 1) +
            // scrollOffset) fits within screenHeight - 40, then moves back down to offset 0, and
            // each turn resets the counter. For example, with a line height of 16 and 20 lines the
            // bottom is at 345 against a limit of 280, so it scrolls to offset -65.
            this.tickCounter++;
            if (this.tickCounter > 150) {
                if (this.scrollDown) {
                    if (this.scrollOffset < 0) {
                        this.scrollOffset++;
                    } else {
                        this.scrollDown = false;
                        this.tickCounter = 0;
                    }
                } else if (5 + this.lineCount * (UiMetrics.lineHeight + 1) + this.scrollOffset > this.screenHeight - 40) {
                    this.scrollOffset--;
                } else {
                    this.scrollDown = true;
                    this.tickCounter = 0;
                }
            }
        }

        if (this.subState < 1) {
            int midX = this.screenWidth / 2;
            int footY = this.screenHeight - 5;
            graphics.setColor(255, 255, 255);
            // The counter is shifted by the three hidden types: selected 3 shows 1, and with all
            // items enabled the total shows 12 - 3 = 9.
            String idxStr = String.valueOf(this.selected + 1 - 3);
            // The BOTTOM | RIGHT anchor makes the position end at midX, and the slash and total are
            // left-aligned from midX, so the digits sit either side of the slash.
            graphics.drawString(idxStr, midX, footY, Graphics.BOTTOM | Graphics.RIGHT);
            graphics.drawString("/", midX, footY, Graphics.BOTTOM | Graphics.LEFT);
            idxStr = String.valueOf(activeTitles.length - 3);
            graphics.drawString(idxStr, midX + UiMetrics.font.stringWidth("/"), footY, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    private void paintPaymentFailed(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.drawString("支付失败", this.screenWidth / 2, this.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("确定", this.screenWidth - 5, this.screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
    }

    private void paintPaymentCancelled(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.drawString("支付取消", this.screenWidth / 2, this.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("确定", this.screenWidth - 5, this.screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
    }

    private void paintInfoFetchError(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.drawString("获取信息错误！", this.screenWidth / 2, this.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("确定", this.screenWidth - 5, this.screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * The text is raised by one line height to sit just above the centre used by the other message
     * screens.
     */
    private void paintProcessing(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.drawString("支付中", this.screenWidth / 2, this.screenHeight / 2 - UiMetrics.lineHeight, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Shown after a successful payment. While the item can still be bought, it repeats the price
     * offer with a confirm label; otherwise it shows the purchase-complete text and only the back
     * label. The text is built once per messageLines reset, and scrollOffset goes back to 0 at
     * that point.
     */
    private void paintPurchaseInfo(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(68, 69, 71);
        graphics.fillRect(0, this.screenHeight - 30, this.screenWidth, 15);
        graphics.setColor(24, 25, 27);
        graphics.fillRect(0, this.screenHeight - 15, this.screenWidth, 15);
        graphics.setColor(255, 255, 255);

        if (this.messageLines == null) {
            if (GameContext.instance.purchases.canBuy(this.selected)) {
                this.price = GameContext.instance.purchases.itemData[GameContext.instance.purchases.priceOffset + this.selected];
                this.messageLines = TextWrapper.wrap(
                    "您将" + activeDescriptions[this.selected] + "，只需支付" + this.price + "元，点击：确定进入支付页面",
                    UiMetrics.font, this.screenWidth - 10, "~");
            } else {
                this.messageLines = TextWrapper.wrap("您好，您已经购买成功，可以继续游戏，祝您游戏愉快！",
                    UiMetrics.font, this.screenWidth - 10, " ");
            }
            this.scrollOffset = 0;
            this.lineCount = this.messageLines.size();
        }

        // The confirm label is shown exactly when handlePurchaseInfoKeys accepts key -6.
        if (GameContext.instance.purchases.canBuy(this.selected)) {
            graphics.drawString("确定", 5, this.screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
        }
        graphics.drawString("返回", this.screenWidth - 5, this.screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);

        graphics.setClip(0, 0, this.screenWidth, this.screenHeight - 40);
        for (int i = 0; i < this.lineCount; i++) {
            graphics.drawString((String) this.messageLines.elementAt(i),
                5, 5 + i * (UiMetrics.lineHeight + 1) + this.scrollOffset, Graphics.TOP | Graphics.LEFT);
        }
        // Same pause-and-scroll cycle as the confirmation text in paintShopMenu.
        this.tickCounter++;
        if (this.tickCounter > 150) {
            if (this.scrollDown) {
                if (this.scrollOffset < 0) {
                    this.scrollOffset++;
                } else {
                    this.scrollDown = false;
                    this.tickCounter = 0;
                }
            } else if (5 + this.lineCount * (UiMetrics.lineHeight + 1) + this.scrollOffset > this.screenHeight - 40) {
                this.scrollOffset--;
            } else {
                this.scrollDown = true;
                this.tickCounter = 0;
            }
        }
    }

    /**
     * Does nothing; all timing, including the text scroll, advances inside paint.
     */
    public final void update() {
    }

    /**
     * Index into the active arrays, starting at 3; it also indexes purchases.itemData and canBuy
     * directly.
     */
    public int selected;
    /**
     * 0 shows the item list and 1 shows the confirmation text; it only has an effect while state
     * is 1.
     */
    public int subState;

    /**
     * Static and replaced by each constructor, so all ShopScreen instances share the latest build.
     */
    private static int[] activeTypes;
    private static String[] activeTitles;
    private static String[] activeDescriptions;

    /**
     * Row of the highlight inside the visible window, from 0 to visibleRows - 1.
     */
    private int cursorRow;
    /**
     * Active-array index drawn in the first visible row.
     */
    private int topRow;
    private int visibleRows;
    /**
     * Amount added to the purchase count on each successful payment; the constructor sets it to 1
     * and nothing shown changes it.
     */
    private int step;
    private boolean dialogOpen;
    private int price;
    private int lineCount;
    /**
     * Vertical text offset in pixels, 0 or negative; it moves one pixel per frame once the pause
     * ends.
     */
    private int scrollOffset;
    private boolean scrollDown;
    /**
     * Frames since the last scroll turn; scrolling waits until it passes 150.
     */
    private int tickCounter;
    private int screenWidth;
    private int screenHeight;
    /**
     * Holds 1 for the menu, 0 while paying, 2, 27 and 29 for messages, and 30 for the post-payment
     * info.
     */
    private byte state;
    /**
     * Cached wrapped lines; null means rebuild on the next paint, and lineCount is taken from its
     * size at that time.
     */
    private Vector messageLines;

    /**
     * Writes every itemData int, then the nine flags, skill points, the attack table and the
     * building-unlock table, row by row. Any reader of record 2 must use this exact order and the
     * same array sizes. Exceptions are printed and dropped, so a failed save leaves the game
     * running with the old record.
     */
    private static void saveProgress() {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);

            for (int i = 0; i < GameContext.instance.purchases.itemData.length; i++) {
                dataStream.writeInt(GameContext.instance.purchases.itemData[i]);
            }

            dataStream.writeBoolean(GameContext.instance.purchases.fullVersion);
            dataStream.writeBoolean(GameContext.instance.purchases.levelsUnlocked);
            dataStream.writeBoolean(GameContext.instance.purchases.swordsmanBoosted);
            dataStream.writeBoolean(GameContext.instance.purchases.archerBoosted);
            dataStream.writeBoolean(GameContext.instance.purchases.mageBoosted);
            dataStream.writeBoolean(GameContext.instance.purchases.drumBoosted);
            dataStream.writeBoolean(GameContext.instance.purchases.catapultBoosted);
            dataStream.writeBoolean(GameContext.instance.purchases.doubleRewards);
            dataStream.writeBoolean(GameContext.instance.purchases.buildingsUnlocked);
            dataStream.writeInt(GameContext.instance.battle.stats.skillPoints);

            for (int i = 0; i < GameContext.instance.battle.stats.attack.length; i++) {
                for (int j = 0; j < GameContext.instance.battle.stats.attack[i].length; j++) {
                    dataStream.writeInt(GameContext.instance.battle.stats.attack[i][j]);
                }
            }
            for (int i = 0; i < GameContext.instance.battle.stats.buildingUnlocks.length; i++) {
                for (int j = 0; j < GameContext.instance.battle.stats.buildingUnlocks[i].length; j++) {
                    for (int k = 0; k < GameContext.instance.battle.stats.buildingUnlocks[i][j].length; k++) {
                        dataStream.writeInt(GameContext.instance.battle.stats.buildingUnlocks[i][j][k]);
                    }
                }
            }

            // The buffer is copied out only after every field is written, so the record is stored
            // in one writeRecord call.
            byte[] data = byteStream.toByteArray();
            GameContext.instance.storage.writeRecord(2, data, 0, data.length);

            dataStream.close();
            byteStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static and given the screen explicitly, so it can run off the paint path; it sets the
     * screen's fields directly. It charges through SmsPayment, then either shows the failure state
     * 27 or records the purchase and shows state 30.
     */
    static void startPurchase(ShopScreen self) {
        self.state = 0;
        // SmsPayment.pay receives this price times 10.
        self.price = GameContext.instance.purchases.itemData[GameContext.instance.purchases.priceOffset + self.selected];

        boolean paid = SmsPayment.pay(GameContext.instance.midlet, GameContext.instance.display,
            "您将" + activeDescriptions[self.selected] + "，只需支付" + self.price + "元",
            "221", "03",
            self.selected < 9 ? "0" + (self.selected + 1)
                : String.valueOf(self.selected + 1),
            "01", self.price * 10);

        if (paid) {
            SmsPayment.report(
                self.selected < 9 ? "0" + (self.selected + 1)
                    : String.valueOf(self.selected + 1),
                0);
        }

        // The payment result becomes 0 or 2 here, and the switch below handles 2 as failure and
        // every other value as success.
        int result;
        if (paid) {
            result = 0;
        } else {
            result = 2;
        }

        switch (result) {
            case 2:
                self.messageLines = null;
                self.state = 27;
                break;
            default:
                self.state = 30;
                // The purchase count rises first, and the effect below runs only when canBuy
                // reports false for the item after the increase.
                GameContext.instance.purchases.itemData[self.selected] += self.step;

                if (!GameContext.instance.purchases.canBuy(self.selected)) {
                    switch (activeTypes[self.selected]) {
                        case 0:
                            GameContext.instance.purchases.fullVersion = true;
                            break;
                        case 1:
                            GameContext.instance.purchases.levelsUnlocked = true;
                            break;
                        case 2:
                            // Revive clears the game-over state and timers and resets troops to a
                            // fixed 4 by 3 table.
                            GameContext.instance.battle.gameOver = false;
                            GameContext.instance.battle.stats.deathTimer = 0;
                            GameContext.instance.battle.stats.troops = new int[][] {
                                {10, 15, 15}, {20, 20, 20}, {15, 15, 15}, {20, 20, 20}
                            };

                            // When upgrades[0] is 1, each troop entry gets 10 more, and so does
                            // the matching troopCaps entry.
                            if (GameContext.instance.battle.stats.upgrades[0] == 1) {
                                for (int i = 0; i < GameContext.instance.battle.stats.troops.length; i++) {
                                    for (int j = 0; j < GameContext.instance.battle.stats.troops[i].length; j++) {
                                        GameContext.instance.battle.stats.troops[i][j] += 10;
                                        GameContext.instance.battle.stats.troopCaps[i][j] += 10;
                                    }
                                }
                            }
                            GameContext.instance.battle.gameOverTicks = 0;
                            break;
                        case 3:
                            GameContext.instance.purchases.swordsmanBoosted = true;
                            GameContext.instance.battle.stats.attack[0][0] = 999;
                            GameContext.instance.battle.stats.attack[0][1] = 999;
                            GameContext.instance.battle.stats.attack[0][2] = 999;
                            break;
                        case 4:
                            GameContext.instance.purchases.archerBoosted = true;
                            GameContext.instance.battle.stats.attack[1][0] = 999;
                            GameContext.instance.battle.stats.attack[1][1] = 999;
                            GameContext.instance.battle.stats.attack[1][2] = 999;
                            break;
                        case 5:
                            GameContext.instance.purchases.mageBoosted = true;
                            GameContext.instance.battle.stats.attack[2][0] = 999;
                            GameContext.instance.battle.stats.attack[2][1] = 999;
                            GameContext.instance.battle.stats.attack[2][2] = 999;
                            break;
                        case 6:
                            GameContext.instance.purchases.drumBoosted = true;
                            // The drum item changes range rather than attack, setting row 3 to 150
                            // for all three levels.
                            GameContext.instance.battle.stats.range[3][0] = 150;
                            GameContext.instance.battle.stats.range[3][1] = 150;
                            GameContext.instance.battle.stats.range[3][2] = 150;
                            break;
                        case 7:
                            GameContext.instance.purchases.catapultBoosted = true;
                            GameContext.instance.battle.stats.attack[4][0] = 999;
                            GameContext.instance.battle.stats.attack[4][1] = 999;
                            GameContext.instance.battle.stats.attack[4][2] = 999;
                            break;
                        case 8:
                            GameContext.instance.battle.stats.gold += 1000;
                            break;
                        case 9:
                            GameContext.instance.battle.stats.skillPoints += 200;
                            // Clamped so that skill points never exceed 999; for example 900 + 200
                            // = 1100 becomes 999. The menu refuses this item at the cap.
                            if (GameContext.instance.battle.stats.skillPoints >= 999) {
                                GameContext.instance.battle.stats.skillPoints = 999;
                            }
                            break;
                        case 10:
                            GameContext.instance.purchases.doubleRewards = true;
                            GameContext.instance.battle.stats.rewardMultiplier = 2;
                            break;
                        case 11:
                            GameContext.instance.purchases.buildingsUnlocked = true;
                            // Every cell of the three-level unlock table is set to 1, so all
                            // buildings open at once.
                            for (int i = 0; i < GameContext.instance.battle.stats.buildingUnlocks.length; i++) {
                                for (int j = 0; j < GameContext.instance.battle.stats.buildingUnlocks[i].length; j++) {
                                    for (int k = 0; k < GameContext.instance.battle.stats.buildingUnlocks[i][j].length; k++) {
                                        GameContext.instance.battle.stats.buildingUnlocks[i][j][k] = 1;
                                    }
                                }
                            }
                            break;
                    }
                }

                // Progress is saved after every successful payment, even when no effect was
                // applied, so the raised count is kept.
                saveProgress();
                // Clearing the text makes paintPurchaseInfo rebuild it for the new purchase state.
                self.messageLines = null;
                break;
        }
    }
}
