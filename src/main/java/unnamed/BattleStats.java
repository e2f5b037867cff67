/*
 * Holds the unit tables, indexed [unit row][level], as public arrays that the shop and the saved
 * progress change in place.
 */
package unnamed;

/** The player's battle numbers. Unit rows: swordsman, archer, mage, drum, catapult; three levels each. */
public final class BattleStats {
    public int skillPoints;
    public int gold;
    public int rewardMultiplier = 1;
    public int deathTimer;
    /**
     * loadProgress restores only attack, skillPoints and buildingUnlocks from the save record, so
     * range, troops and the other values start from these literals on every launch.
     */
    public int[][] attack = {{10, 15, 20}, {8, 12, 16}, {12, 18, 24}, {0, 0, 0}, {20, 30, 40}};
    public int[][] range = {{20, 20, 20}, {80, 90, 100}, {60, 70, 80}, {50, 60, 70}, {100, 110, 120}};
    public int[][] troops = {{10, 15, 15}, {20, 20, 20}, {15, 15, 15}, {20, 20, 20}};
    public int[][] troopCaps = {{10, 15, 15}, {20, 20, 20}, {15, 15, 15}, {20, 20, 20}};
    public int[] upgrades = new int[4];
    /**
     * Shaped [4][3][2], so it holds 24 ints; they stay zero until loadProgress reads them from
     * record 2.
     */
    public int[][][] buildingUnlocks = new int[4][3][2];
}
