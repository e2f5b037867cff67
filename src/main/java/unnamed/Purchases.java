/*
 * Holds the purchase flags and per-item counters that the shop reads and saves, plus a one-message
 * confirmation dialog. itemData packs three 12-entry tables into one array so they can be saved
 * and restored as one run of ints.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** What the player has bought in the shop, and the shop's dialog. */
public final class Purchases {
    /**
     * For each of the 12 list positions: its purchase count at [position], the number of payments
     * the item takes at [12 + position], and its price in yuan at [priceOffset + position].
     */
    public int[] itemData = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        1, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1,
        6, 4, 2, 2, 4, 4, 4, 4, 2, 2, 4, 4
    };
    /**
     * The base index of the price table, so the prices for positions 0 to 11 sit at indexes 24 to
     * 35.
     */
    public final int priceOffset = 24;

    public boolean fullVersion;
    public boolean levelsUnlocked;
    public boolean swordsmanBoosted;
    public boolean archerBoosted;
    public boolean mageBoosted;
    public boolean drumBoosted;
    public boolean catapultBoosted;
    public boolean doubleRewards;
    public boolean buildingsUnlocked;

    /** 0 while a dialog is shown; the shop sets it to 1 when the dialog is closed. */
    public int dialogState;
    private String dialogMessage;

    /** True while a purchase at position is part-paid: its count is not a whole multiple of its payments. */
    public boolean canBuy(int position) {
        // For example, position 3 takes 2 payments: a count of 1 gives 1 % 2 = 1, which is
        // part-paid, while counts 0 and 2 give 0.
        return itemData[position] % itemData[12 + position] != 0;
    }

    /** Dialog 18: the item is already owned; dialog 19: skill points are full. */
    public void showDialog(int id) {
        // Any id other than 18 shows the skill-points-full message.
        dialogMessage = id == 18 ? "您已经拥有该物品" : "技能点已满";
        dialogState = 0;
    }

    public void paintDialog(Graphics graphics) {
        graphics.setColor(0);
        // Clears a fixed 240 by 320 area, the same size as the display the tests configure.
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(255, 255, 255);
        graphics.drawRect(10, 110, 219, 99);
        graphics.drawString(dialogMessage, 120, 140, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("确定", 5, 315, Graphics.BOTTOM | Graphics.LEFT);
    }
}
